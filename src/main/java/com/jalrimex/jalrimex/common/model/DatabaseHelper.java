/*
 * Owns the app's single SQLite database through OrmLite. configure builds one process-wide helper
 * and getInstance fetches it. Each entity's DAO is created on its first request and cached in a
 * field. On a fresh install onCreate builds all seventeen tables and seeds the default foul codes.
 * On an existing install onUpgrade walks a chain of version steps from the stored version up to
 * the current one, using the same DAO getters to run raw ALTER statements.
 */
package com.jalrimex.jalrimex.common.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.jalrimex.jalrimex.common.model.dao.AssessedReferee;
import com.jalrimex.jalrimex.common.model.dao.Card;
import com.jalrimex.jalrimex.common.model.dao.FoulCode;
import com.jalrimex.jalrimex.common.model.dao.Goal;
import com.jalrimex.jalrimex.common.model.dao.Match;
import com.jalrimex.jalrimex.common.model.dao.MatchPlayer;
import com.jalrimex.jalrimex.common.model.dao.PenaltyShootout;
import com.jalrimex.jalrimex.common.model.dao.Player;
import com.jalrimex.jalrimex.common.model.dao.Question;
import com.jalrimex.jalrimex.common.model.dao.QuestionResponse;
import com.jalrimex.jalrimex.common.model.dao.Questionnaire;
import com.jalrimex.jalrimex.common.model.dao.QuestionnaireAssessedReferee;
import com.jalrimex.jalrimex.common.model.dao.QuestionnaireResponse;
import com.jalrimex.jalrimex.common.model.dao.RLLocation;
import com.jalrimex.jalrimex.common.model.dao.SportType;
import com.jalrimex.jalrimex.common.model.dao.Substitution;
import com.jalrimex.jalrimex.common.model.dao.Team;

import java.sql.SQLException;
import java.util.List;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String TAG = DatabaseHelper.class.getName();
    private static final String DATABASE_NAME = "jalrimex.db";
    /**
     * SQLiteOpenHelper compares this with the version stored in the file; it matches the highest
     * step in onUpgrade (oldVersion < 14), so raising it needs a new block there.
     */
    private static final int DATABASE_VERSION = 14;

    /**
     * Set once by configure and never reset, not even by close, so getInstance returns the same
     * helper for the life of the process.
     */
    private static DatabaseHelper instance = null;

    /**
     * Cached DAOs, one per entity. Each stays null until its getter first runs, and the getters
     * below are the only place they are assigned.
     */
    private RuntimeExceptionDao<Team, Long> teamDao = null;
    private RuntimeExceptionDao<Player, Long> playerDao = null;
    private RuntimeExceptionDao<Goal, Long> goalDao = null;
    private RuntimeExceptionDao<Match, Long> matchDao = null;
    private RuntimeExceptionDao<FoulCode, Long> foulCodeDao = null;
    private RuntimeExceptionDao<Card, Long> cardDao = null;
    private RuntimeExceptionDao<Substitution, Long> substitutionDao = null;
    private RuntimeExceptionDao<MatchPlayer, Long> matchPlayerDao = null;
    private RuntimeExceptionDao<RLLocation, Long> locationDao = null;
    private RuntimeExceptionDao<PenaltyShootout, Long> penaltyShootoutDao = null;
    private RuntimeExceptionDao<Question, Long> questionDao = null;
    private RuntimeExceptionDao<Questionnaire, Long> questionnaireDao = null;
    private RuntimeExceptionDao<QuestionResponse, Long> questionResponseDao = null;
    private RuntimeExceptionDao<QuestionnaireResponse, Long> questionnaireResponseDao = null;
    private RuntimeExceptionDao<AssessedReferee, Long> assessedRefereeDao = null;
    private RuntimeExceptionDao<QuestionnaireAssessedReferee, Long> questionnaireAssessedRefereeDao = null;
    private RuntimeExceptionDao<SportType, Long> sportTypeDao = null;

    /**
     * Private, so configure is the only way to build one and the process keeps a single helper.
     */
    private DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Must run before any getInstance call. Later calls are ignored and keep the helper, and the
     * context, from the first call.
     */
    public synchronized static void configure(Context context) {
        if (instance == null) {
            instance = new DatabaseHelper(context);
        }
    }

    /**
     * Throws rather than building lazily because no Context is available here, so a missing
     * configure call fails at the first database access.
     */
    public static DatabaseHelper getInstance() {
        if (instance == null) {
            throw new RuntimeException("Database manager not configured");
        }
        return instance;
    }

    /**
     * Closes the underlying connection but leaves instance and the cached DAO fields set.
     */
    public void close() {
        super.close();
    }

    /**
     * Every getter below follows this pattern. The first call asks OrmLite for a
     * RuntimeExceptionDao, which rethrows SQLException as an unchecked exception. Later calls
     * return the cached DAO.
     */
    public RuntimeExceptionDao<FoulCode, Long> getFoulCodeDao() {
        if (foulCodeDao == null) {
            foulCodeDao = getRuntimeExceptionDao(FoulCode.class);
        }
        return foulCodeDao;
    }

    public RuntimeExceptionDao<Card, Long> getCardDao() {
        if (cardDao == null) {
            cardDao = getRuntimeExceptionDao(Card.class);
        }
        return cardDao;
    }

    public RuntimeExceptionDao<Goal, Long> getGoalDao() {
        if (goalDao == null) {
            goalDao = getRuntimeExceptionDao(Goal.class);
        }
        return goalDao;
    }

    public RuntimeExceptionDao<RLLocation, Long> getLocationDao() {
        if (locationDao == null) {
            locationDao = getRuntimeExceptionDao(RLLocation.class);
        }
        return locationDao;
    }

    public RuntimeExceptionDao<Match, Long> getMatchDao() {
        if (matchDao == null) {
            matchDao = getRuntimeExceptionDao(Match.class);
        }
        return matchDao;
    }

    public RuntimeExceptionDao<MatchPlayer, Long> getMatchPlayerDao() {
        if (matchPlayerDao == null) {
            matchPlayerDao = getRuntimeExceptionDao(MatchPlayer.class);
        }
        return matchPlayerDao;
    }

    public RuntimeExceptionDao<PenaltyShootout, Long> getPenaltyShootoutDao() {
        if (penaltyShootoutDao == null) {
            penaltyShootoutDao = getRuntimeExceptionDao(PenaltyShootout.class);
        }
        return penaltyShootoutDao;
    }

    public RuntimeExceptionDao<Player, Long> getPlayerDao() {
        if (playerDao == null) {
            playerDao = getRuntimeExceptionDao(Player.class);
        }
        return playerDao;
    }

    public RuntimeExceptionDao<Question, Long> getQuestionDao() {
        if (questionDao == null) questionDao = getRuntimeExceptionDao(Question.class);
        return questionDao;
    }

    public RuntimeExceptionDao<QuestionResponse, Long> getQuestionResponseDao() {
        if (questionResponseDao == null) questionResponseDao = getRuntimeExceptionDao(QuestionResponse.class);
        return questionResponseDao;
    }

    public RuntimeExceptionDao<QuestionnaireAssessedReferee, Long> getQuestionnaireAssessedRefereeDao() {
        if (questionnaireAssessedRefereeDao == null) questionnaireAssessedRefereeDao = getRuntimeExceptionDao(QuestionnaireAssessedReferee.class);
        return questionnaireAssessedRefereeDao;
    }

    public RuntimeExceptionDao<Questionnaire, Long> getQuestionnaireDao() {
        if (questionnaireDao == null) questionnaireDao = getRuntimeExceptionDao(Questionnaire.class);
        return questionnaireDao;
    }

    public RuntimeExceptionDao<QuestionnaireResponse, Long> getQuestionnaireResponseDao() {
        if (questionnaireResponseDao == null) questionnaireResponseDao = getRuntimeExceptionDao(QuestionnaireResponse.class);
        return questionnaireResponseDao;
    }

    public RuntimeExceptionDao<SportType, Long> getSportTypeDao() {
        if (sportTypeDao == null) sportTypeDao = getRuntimeExceptionDao(SportType.class);
        return sportTypeDao;
    }

    public RuntimeExceptionDao<Substitution, Long> getSubstitutionDao() {
        if (substitutionDao == null) {
            substitutionDao = getRuntimeExceptionDao(Substitution.class);
        }
        return substitutionDao;
    }

    public RuntimeExceptionDao<Team, Long> getTeamDao() {
        if (teamDao == null) {
            teamDao = getRuntimeExceptionDao(Team.class);
        }
        return teamDao;
    }

    public RuntimeExceptionDao<AssessedReferee, Long> getAssessedRefereeDao() {
        if (assessedRefereeDao == null) assessedRefereeDao = getRuntimeExceptionDao(AssessedReferee.class);
        return assessedRefereeDao;
    }

    /**
     * Runs only when the database file has no stored version. Any SQLException is logged and
     * rethrown unchecked, so opening the database fails rather than leaving a partial schema
     * unnoticed.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, Team.class);
            TableUtils.createTable(connectionSource, Player.class);
            TableUtils.createTable(connectionSource, RLLocation.class);
            TableUtils.createTable(connectionSource, FoulCode.class);
            TableUtils.createTable(connectionSource, Match.class);
            TableUtils.createTable(connectionSource, MatchPlayer.class);
            TableUtils.createTable(connectionSource, Goal.class);
            TableUtils.createTable(connectionSource, Card.class);
            TableUtils.createTable(connectionSource, Substitution.class);
            TableUtils.createTable(connectionSource, PenaltyShootout.class);
            TableUtils.createTable(connectionSource, Question.class);
            TableUtils.createTable(connectionSource, Questionnaire.class);
            TableUtils.createTable(connectionSource, QuestionResponse.class);
            TableUtils.createTable(connectionSource, QuestionnaireResponse.class);
            TableUtils.createTable(connectionSource, AssessedReferee.class);
            TableUtils.createTable(connectionSource, QuestionnaireAssessedReferee.class);
            TableUtils.createTable(connectionSource, SportType.class);

            // Comes after all table creation because it inserts rows into the FoulCode table
            // created above, through FoulCode's own DAO.
            FoulCodeManager.createDefaultFoulCodes();
        } catch (SQLException e) {
            Log.e(TAG, "Can't create database", e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Steps are cumulative: each `if (oldVersion < N)` block takes the schema from N-1 to N, and
     * every block above the stored version runs in ascending order. For example, oldVersion 7 runs
     * the blocks for 8 through 14, while oldVersion 1 runs all thirteen; newVersion is not
     * consulted. Unguarded ALTERs in steps 2 to 4 and the table creations in steps 2, 6 and 14
     * abort the upgrade on failure. The other failures are logged and the next step still runs.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        if (oldVersion < 2) {
            // executeRaw on a RuntimeExceptionDao raises an unchecked exception on failure, and
            // nothing in this block catches it.
            getMatchDao().executeRaw("ALTER TABLE `matches` ADD COLUMN timerStyle INTEGER;");
            getMatchDao().executeRaw("ALTER TABLE `matches` ADD COLUMN extraTimeFirstHalfStartedAt VARCHAR;");
            getMatchDao().executeRaw("ALTER TABLE `matches` ADD COLUMN extraTimeFirstHalfCompletedAt VARCHAR;");
            getMatchDao().executeRaw("ALTER TABLE `matches` ADD COLUMN extraTimeSecondHalfStartedAt VARCHAR;");
            getMatchDao().executeRaw("ALTER TABLE `matches` ADD COLUMN extraTimeSecondHalfCompletedAt VARCHAR;");
            getMatchDao().executeRaw("ALTER TABLE `matches` ADD COLUMN extraTimeHalfLength INTEGER;");
            getMatchDao().executeRaw("ALTER TABLE `matches` ADD COLUMN recordPenaltyShootout SMALLINT;");
            try {
                // Built from the current PenaltyShootout class, so the new table has today's
                // columns rather than the version-2 set; step 3 relies on this.
                TableUtils.createTable(connectionSource, PenaltyShootout.class);
            } catch (SQLException e) {
                Log.e(TAG, "Can't create penalty_shootouts table", e);
                throw new RuntimeException(e);
            }
        }

        if (oldVersion < 3) {
            // getMatchDao only supplies a connection here; the raw SQL names its own table.
            getMatchDao().executeRaw("ALTER TABLE `goals` ADD COLUMN segment INTEGER;");
            getMatchDao().executeRaw("ALTER TABLE `cards` ADD COLUMN segment INTEGER;");
            getMatchDao().executeRaw("ALTER TABLE `substitutions` ADD COLUMN segment INTEGER;");
            // A penalty_shootouts table created by step 2 in this same pass already has segment,
            // so it is altered only when it existed before, as with oldVersion 2.
            if (oldVersion >= 2) {
                getMatchDao().executeRaw("ALTER TABLE `penalty_shootouts` ADD COLUMN segment INTEGER;");
            }
        }

        if (oldVersion < 4) {
            // No default is given, so existing rows read NULL in the new column; the loop below
            // rewrites each one as false.
            getTeamDao().executeRaw("ALTER TABLE `teams` ADD COLUMN deleted SMALLINT;");
            try {
                // If this query fails it is only logged, leaving the NULLs in place, and the later
                // steps still run.
                List<Team> teams = getTeamDao().queryBuilder().where().isNull("deleted").query();
                for (Team team : teams) {
                    team.setDeleted(false);
                    getTeamDao().update(team);
                }
            } catch (SQLException e) {
                Log.e(TAG, "Can't query teams", e);
            }
        }

        if (oldVersion < 5) {
            try {
                // DEFAULT 0 fills existing rows, so no backfill loop is needed as in step 4.
                getGoalDao().executeRaw("ALTER TABLE `goals` ADD COLUMN deleted SMALLINT DEFAULT 0;");
                getCardDao().executeRaw("ALTER TABLE `cards` ADD COLUMN deleted SMALLINT DEFAULT 0;");
                getSubstitutionDao().executeRaw("ALTER TABLE `substitutions` ADD COLUMN deleted SMALLINT DEFAULT 0;");
                getPenaltyShootoutDao().executeRaw("ALTER TABLE `penalty_shootouts` ADD COLUMN deleted SMALLINT DEFAULT 0;");
            } catch (RuntimeException e) {
                Log.e(TAG, "Can't add isRollingSubsOn to matches table", e);
            }
        }

        if (oldVersion < 6) {
            try {
                TableUtils.createTable(connectionSource, Question.class);
                TableUtils.createTable(connectionSource, Questionnaire.class);
                TableUtils.createTable(connectionSource, QuestionResponse.class);
                TableUtils.createTable(connectionSource, QuestionnaireResponse.class);
            } catch (SQLException e) {
                Log.e(TAG, "Can't create questionnaire related tables", e);
                throw new RuntimeException(e);
            }
        }

        if (oldVersion < 7) {
            try {
                getMatchDao().executeRaw("ALTER TABLE `matches` ADD COLUMN isRollingSubsOn SMALLINT DEFAULT 0;");
            } catch (RuntimeException e) {
                Log.e(TAG, "Can't add isRollingSubsOn to matches table", e);
            }
        }

        if (oldVersion < 8) {
            try {
                // Drops with ignoreErrors set to true, then recreates from the current classes, so
                // any rows already stored in these four tables are discarded.
                TableUtils.dropTable(connectionSource, Question.class, true);
                TableUtils.dropTable(connectionSource, Questionnaire.class, true);
                TableUtils.dropTable(connectionSource, QuestionResponse.class, true);
                TableUtils.dropTable(connectionSource, QuestionnaireResponse.class, true);

                TableUtils.createTable(connectionSource, Question.class);
                TableUtils.createTable(connectionSource, Questionnaire.class);
                TableUtils.createTable(connectionSource, QuestionResponse.class);
                TableUtils.createTable(connectionSource, QuestionnaireResponse.class);
            } catch (SQLException e) {
                // A failure is only logged and the upgrade goes on with step 9.
                Log.e(TAG, "Can't re-create questionnaire related tables", e);
            }
        }

        if (oldVersion < 9) {
            try {
                // AssessedReferee is new in this step, so it is created for every database below
                // version 9.
                TableUtils.createTable(connectionSource, AssessedReferee.class);
                // Tables rebuilt by step 8 in this same pass already have these columns.
                if (oldVersion >= 8) {
                    // Example: oldVersion 8 skips step 8 and gets these five question columns and
                    // isActive here, while oldVersion 6 rebuilds the tables in step 8 and skips
                    // these ALTERs.
                    getQuestionDao().executeRaw("ALTER TABLE `questions` ADD COLUMN answerMinCharCount INTEGER;");
                    getQuestionDao().executeRaw("ALTER TABLE `questions` ADD COLUMN answerMaxCharCount INTEGER;");
                    getQuestionDao().executeRaw("ALTER TABLE `questions` ADD COLUMN additionalCommentsMinCharCount INTEGER;");
                    getQuestionDao().executeRaw("ALTER TABLE `questions` ADD COLUMN additionalCommentsMaxCharCount INTEGER;");
                    getQuestionDao().executeRaw("ALTER TABLE `questions` ADD COLUMN answerChoices VARCHAR;");

                    getQuestionnaireDao().executeRaw("ALTER TABLE `questionnaires` ADD COLUMN isActive SMALLINT DEFAULT 0;");
                }
            } catch (SQLException e) {
                Log.e(TAG, "Can't upgrade questions tables", e);
            }
        }

        if (oldVersion < 10) {
            try {
                // Steps 10, 11 and 13 add columns with raw SQL and log a failure without stopping
                // the later steps.
                getQuestionDao().executeRaw("ALTER TABLE `questions` ADD COLUMN hasNA SMALLINT DEFAULT 0;");
            } catch (RuntimeException e) {
                Log.e(TAG, "Can't add hasNA to questions table", e);
            }
        }

        if (oldVersion < 11) {
            try {
                getQuestionDao().executeRaw("ALTER TABLE `questions` ADD COLUMN isAdditionalCommentsDisabled SMALLINT DEFAULT 0;");
            } catch (RuntimeException e) {
                Log.e(TAG, "Can't add isAdditionalCommentsDisabled to questions table", e);
            }
        }

        if (oldVersion < 12) {
            try {
                TableUtils.createTable(connectionSource, QuestionnaireAssessedReferee.class);
            } catch (SQLException e) {
                Log.e(TAG, "Unable to create QuestionnaireAssessedReferee table", e);
            }
        }

        if (oldVersion < 13) {
            try {
                // These columns have no default, so rows stored before this step read NULL for all
                // five fields.
                getQuestionnaireResponseDao().executeRaw("ALTER TABLE `questionnaire_responses` ADD COLUMN homeClubId BIGINT;");
                getQuestionnaireResponseDao().executeRaw("ALTER TABLE `questionnaire_responses` ADD COLUMN awayClubId BIGINT;");
                getQuestionnaireResponseDao().executeRaw("ALTER TABLE `questionnaire_responses` ADD COLUMN assessedRefereeId BIGINT;");
                getQuestionnaireResponseDao().executeRaw("ALTER TABLE `questionnaire_responses` ADD COLUMN leagueGrade VARCHAR;");
                getQuestionnaireResponseDao().executeRaw("ALTER TABLE `questionnaire_responses` ADD COLUMN leagueGender VARCHAR;");
            } catch (RuntimeException e) {
                Log.e(TAG, "Can't add new fields to questionnaire_responses table", e);
            }
        }

        if (oldVersion < 14) {
            try {
                // Unlike the table creations in steps 9 and 12, a failure here is rethrown and
                // aborts the upgrade.
                TableUtils.createTable(connectionSource, SportType.class);
            } catch (SQLException e) {
                Log.e(TAG, "Can't create sport type table", e);
                throw new RuntimeException(e);
            }
        }
    }
}
