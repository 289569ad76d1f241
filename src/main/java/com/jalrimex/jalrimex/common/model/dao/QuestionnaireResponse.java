/*
 * Stores one filled-in questionnaire for a match as a row in questionnaire_responses through
 * OrmLite, with the match details (teams, clubs, league, date, assessed referee) as columns and
 * the answers as a foreign collection of QuestionResponse rows. A null serverId marks a response
 * not yet sent, so the two static queries split the stored rows into sent and pending on that
 * column, both newest match first. All static access goes through getDao, which takes the DAO from
 * the DatabaseHelper singleton. The display helpers format the date and the team names, and
 * getSortedQuestionResponses puts the answers in their questions' order.
 */
package com.jalrimex.jalrimex.common.model.dao;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.jalrimex.jalrimex.common.model.DatabaseHelper;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

@DatabaseTable(tableName = "questionnaire_responses")
public class QuestionnaireResponse {

    @DatabaseField
    private Long assessedRefereeId;
    @DatabaseField
    private Long awayClubId;
    @DatabaseField
    private String awayTeamName;

    @DatabaseField
    private Long homeClubId;
    @DatabaseField
    private String homeTeamName;
    /**
     * Generated by the database on insert; allowGeneratedIdInsert means an id set to a non-zero
     * value before create is written as given instead.
     */
    @DatabaseField(columnName = "_id", allowGeneratedIdInsert = true, generatedId = true)
    private long id;
    @DatabaseField
    private String leagueGender;
    @DatabaseField
    private String leagueGrade;
    /**
     * Kept as a date string column; both list queries order on this column, not on the id.
     */
    @DatabaseField(dataType = DataType.DATE_STRING)
    private Date matchDate;
    /**
     * Filled by OrmLite with the QuestionResponse rows that point back at this response; transient
     * keeps it out of Java serialization.
     */
    @ForeignCollectionField
    private transient ForeignCollection<QuestionResponse> questionResponses;
    @DatabaseField(foreign = true)
    private Questionnaire questionnaire;
    /**
     * Stays null until the response has been sent; allResponses and pendingResponses decide
     * membership only by whether this column is set.
     */
    @DatabaseField
    private Long serverId;

    /**
     * @return A list of all responses that have been saved on the server
     */
    public static List<QuestionnaireResponse> allResponses() {
        // A query failure returns an empty list instead of throwing, so an empty result may also
        // mean the read failed.
        try {
            // orderBy with false sorts descending, so the latest match comes first, and only rows
            // that have a serverId are kept.
            return getDao().queryBuilder()
                    .orderBy("matchDate", false)
                    .where()
                    .isNotNull("serverId").query();
        } catch (SQLException e) {
            return new ArrayList<QuestionnaireResponse>();
        }
    }

    /**
     * Shortcut for getting the DAO for a questionnaire response.
     *
     * @return RuntimeExceptionDao
     */
    public static RuntimeExceptionDao<QuestionnaireResponse, Long> getDao() {
        return DatabaseHelper.getInstance().getQuestionnaireResponseDao();
    }

    /**
     * Get a questionnaire response with a given ID
     *
     * @param id The ID of the response
     * @return The QuestionnaireResponse with the ID
     */
    public static QuestionnaireResponse getQuestionnaireResponseWithId(Long id) {
        // RuntimeExceptionDao wraps any SQLException in an unchecked exception; an id with no row
        // gives null.
        return getDao().queryForId(id);
    }

    /**
     * @return A list of all responses that have NOT been sent to the server
     */
    public static List<QuestionnaireResponse> pendingResponses() {
        try {
            // Same query as allResponses with the filter inverted: only rows whose serverId is
            // null, latest match first.
            return getDao().queryBuilder()
                    .orderBy("matchDate", false)
                    .where()
                    .isNull("serverId").query();
        } catch (SQLException e) {
            return new ArrayList<QuestionnaireResponse>();
        }
    }

    public Long getAssessedRefereeId() {
        return assessedRefereeId;
    }

    public Long getAwayClubId() {
        return awayClubId;
    }

    public String getAwayTeamName() {
        return awayTeamName;
    }

    /**
     * @return The match date, formatted for display
     */
    public String getFormattedDate() {
        // A missing date gives an empty label instead of passing null to the formatter.
        if (getMatchDate() == null) {
            return "";
        } else {
            // Gives the full weekday name, then day/month/two-digit year, in the default locale; a
            // new formatter is built on each call.
            return new SimpleDateFormat("EEEE, dd/MM/yy").format(getMatchDate());
        }
    }

    public Long getHomeClubId() {
        return homeClubId;
    }

    public String getHomeTeamName() {
        return homeTeamName;
    }

    public long getId() {
        return id;
    }

    public String getLeagueGender() {
        return leagueGender;
    }

    public String getLeagueGrade() {
        return leagueGrade;
    }

    public Date getMatchDate() {
        return matchDate;
    }

    /**
     * @return The match name to display to the user (Home Team v Away Team)
     */
    public String getMatchTeamNames() {
        // A null team name prints as the text "null", so a missing away team gives "Home v null".
        return String.format("%s v %s", getHomeTeamName(), getAwayTeamName());
    }

    public ForeignCollection<QuestionResponse> getQuestionResponses() {
        return questionResponses;
    }

    public Questionnaire getQuestionnaire() {
        return questionnaire;
    }

    public Long getServerId() {
        return serverId;
    }

    public ArrayList<QuestionResponse> getSortedQuestionResponses() {
        // Copying iterates the foreign collection, which reads the answers from the database; a
        // response built with new and never read through the DAO has a null collection, and the
        // copy throws.
        ArrayList<QuestionResponse> sortedResponses = new ArrayList<QuestionResponse>(questionResponses);
        // Answers follow their questions' order, as the questionnaire shows them. The questions
        // hold only their ids until refreshed, so each is read once before sorting.
        for (QuestionResponse response : sortedResponses) {
            // One query per answer; the refresh updates the same Question objects the comparator
            // reads below.
            Question.getDao().refresh(response.getQuestion());
        }
        Collections.sort(sortedResponses, new Comparator<QuestionResponse>() {
            @Override
            public int compare(QuestionResponse lhs, QuestionResponse rhs) {
                // A missing order counts as 0.
                int lhsOrder = (lhs.getQuestion().getOrder() == null) ? 0 : lhs.getQuestion().getOrder();
                int rhsOrder = (rhs.getQuestion().getOrder() == null) ? 0 : rhs.getQuestion().getOrder();
                // Integer.compare avoids subtraction overflow, and Collections.sort is stable, so
                // equal orders keep their collection order; orders 3, null, 1 sort as null (0), 1,
                // 3.
                return Integer.compare(lhsOrder, rhsOrder);
            }
        });
        // A new list, so reordering or editing it leaves the foreign collection untouched.
        return sortedResponses;
    }

    public void setAssessedRefereeId(Long assessedRefereeId) {
        this.assessedRefereeId = assessedRefereeId;
    }

    public void setAwayClubId(Long awayClubId) {
        this.awayClubId = awayClubId;
    }

    public void setAwayTeamName(String awayTeamName) {
        this.awayTeamName = awayTeamName;
    }

    public void setHomeClubId(Long homeClubId) {
        this.homeClubId = homeClubId;
    }

    public void setHomeTeamName(String homeTeamName) {
        this.homeTeamName = homeTeamName;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setLeagueGender(String leagueGender) {
        this.leagueGender = leagueGender;
    }

    public void setLeagueGrade(String leagueGrade) {
        this.leagueGrade = leagueGrade;
    }

    public void setMatchDate(Date matchDate) {
        this.matchDate = matchDate;
    }

    public void setQuestionnaire(Questionnaire questionnaire) {
        this.questionnaire = questionnaire;
    }

    public void setServerId(Long serverId) {
        this.serverId = serverId;
    }
}
