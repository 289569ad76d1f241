/*
 * Represents a questionnaire as an ORMLite row that owns an ordered list of Question rows and a
 * set of links to assessed referees. Static helpers find active, specific or default
 * questionnaires. Three static lists of grades, genders and clubs are held once for the whole
 * class rather than per row, and their setters replace them wholesale. The questionnaire type is
 * stored as an ordinal and read back as QuestionnaireTypeEnum.
 */
package com.jalrimex.jalrimex.common.model.dao;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.jalrimex.jalrimex.common.model.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@DatabaseTable(tableName = "questionnaires")
public class Questionnaire {

    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true, columnName = "_id")
    private long id;

    @DatabaseField
    private String leagueName;

    @DatabaseField
    private String shortTitle;

    @DatabaseField
    private String title;

    @DatabaseField
    private Long serverId;
    
    @DatabaseField
    private Integer questionnaireType;

    @DatabaseField
    private Boolean isActive;

    /**
     * ORMLite supplies this from the Question rows whose questionnaire points here, sorted by
     * their order column; transient keeps it out of Java serialization.
     */
    @ForeignCollectionField(orderColumnName = "order")
    private transient ForeignCollection<Question> questions;

    /**
     * Comes from the QuestionnaireAssessedReferee join rows that reference this questionnaire.
     */
    @ForeignCollectionField
    private transient ForeignCollection<QuestionnaireAssessedReferee> questionnaireAssessedReferees;

    /**
     * Static state shared by every Questionnaire and not stored in the database; each list starts
     * empty until a setter replaces it.
     */
    static List<String> availableGrades = new ArrayList<>();
    static List<String> availableGenders = new ArrayList<>();
    static List<Map<String,String>> availableClubs = new ArrayList<>();

    public Questionnaire() {
    }

    public static RuntimeExceptionDao<Questionnaire, Long> getDao(){
        return DatabaseHelper.getInstance().getQuestionnaireDao();
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getLeagueName() {
        return leagueName;
    }

    public void setLeagueName(String leagueName) {
        this.leagueName = leagueName;
    }

    public ForeignCollection<QuestionnaireAssessedReferee> getQuestionnaireAssessedReferees() {
        return questionnaireAssessedReferees;
    }

    public String getShortTitle() {
        return shortTitle;
    }

    public void setShortTitle(String shortTitle) {
        this.shortTitle = shortTitle;
    }

    public Integer getQuestionnaireType() {
        return questionnaireType;
    }

    public void setQuestionnaireType(Integer questionnaireType) {
        this.questionnaireType = questionnaireType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * questionnaireType stores these ordinals, so each constant must keep its position.
     */
    public enum QuestionnaireTypeEnum {
        REFEREE_POST_MATCH,
        ASSESSOR_REPORT,
        REFEREE_PRE_MATCH,
        REFEREE_PRE_SEASON,
        ASSESSOR_REPORT_JUNIOR,
        ASSESSOR_REPORT_AR,
        ASSESSOR_REPORT_AR_JUNIOR;

        public int getValue() {
            return this.ordinal();
        }
    };

    /**
     * A null type defaults to REFEREE_POST_MATCH. A stored value outside 0 to 6 has no fallback
     * and throws ArrayIndexOutOfBoundsException.
     */
    public QuestionnaireTypeEnum getQuestionnaireTypeEnum() {
        if (questionnaireType == null) {
            return QuestionnaireTypeEnum.REFEREE_POST_MATCH;
        } else {
            return QuestionnaireTypeEnum.values()[questionnaireType];
        }
    }

    public Long getServerId() {
        return serverId;
    }

    public void setServerId(Long serverId) {
        this.serverId = serverId;
    }

    public ForeignCollection<Question> getQuestions() {
        return questions;
    }

    public Boolean getIsActive() {
        return isActive;
    }

    public void setIsActive(Boolean isActive) {
        this.isActive = isActive;
    }

    public static List<String> getAvailableGrades() {
        return availableGrades;
    }

    public static void setAvailableGrades(List<String> availableGrades) {
        // Stores the given list itself, not a copy, so later changes to that list show through
        // getAvailableGrades.
        Questionnaire.availableGrades = availableGrades;
    }

    public static List<String> getAvailableGenders() {
        return availableGenders;
    }

    public static void setAvailableGenders(List<String> availableGenders) {
        Questionnaire.availableGenders = availableGenders;
    }

    public static List<Map<String, String>> getAvailableClubs() {
        return availableClubs;
    }

    public static void setAvailableClubs(List<Map<String, String>> availableClubs) {
        Questionnaire.availableClubs = availableClubs;
    }

    public static List<Questionnaire> getActiveQuestionnaires() {
       // Matches rows whose isActive column is true; rows with a null flag are not returned.
       return getDao().queryForEq("isActive", true);
    }

    public static Questionnaire getQuestionnaireWithId(Long qid) {
        // Returns null when no row has that id.
        return getDao().queryForId(qid);
    }
    
    public static Questionnaire getDefaultQuestionnaire() {
        // Loads every questionnaire and takes the first in the order the query returns them; an
        // empty table gives null.
        List<Questionnaire> questionnaires = Questionnaire.getDao().queryForAll();
        if (questionnaires.isEmpty()) {
            return null;
        } else {
            return questionnaires.get(0);
        }
    }
}
