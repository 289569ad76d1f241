/*
 * Links one Questionnaire to one AssessedReferee as an ORMLite join row. Questionnaire reads its
 * referees through a foreign collection built from these rows.
 */
package com.jalrimex.jalrimex.common.model.dao;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.jalrimex.jalrimex.common.model.DatabaseHelper;

@DatabaseTable(tableName = "questionnaire_assessed_referees")
public class QuestionnaireAssessedReferee {

    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true, columnName = "_id")
    private long id;

    /**
     * uniqueCombo on both fields makes each questionnaire-and-referee pair unique, so the same
     * link cannot be stored twice; either column may still be null.
     */
    @DatabaseField(foreign = true,uniqueCombo = true)
    private Questionnaire questionnaire;

    @DatabaseField(foreign = true,uniqueCombo = true)
    private AssessedReferee assessedReferee;

    public static RuntimeExceptionDao<QuestionnaireAssessedReferee, Long> getDao(){
        return DatabaseHelper.getInstance().getQuestionnaireAssessedRefereeDao();
    }

    public AssessedReferee getAssessedReferee() {
        return assessedReferee;
    }

    public void setAssessedReferee(AssessedReferee assessedReferee) {
        this.assessedReferee = assessedReferee;
    }

    public Questionnaire getQuestionnaire() {
        return questionnaire;
    }

    public void setQuestionnaire(Questionnaire questionnaire) {
        this.questionnaire = questionnaire;
    }
}
