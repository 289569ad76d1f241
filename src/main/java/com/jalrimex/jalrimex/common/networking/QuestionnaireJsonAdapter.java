/*
 * Builds or refreshes a Questionnaire from server JSON and persists it along with its questions,
 * its referees and the link rows that join referees to it. Encoding goes the other way for the
 * questionnaire's own fields only.
 */
package com.jalrimex.jalrimex.common.networking;

import com.jalrimex.jalrimex.common.model.dao.AssessedReferee;
import com.jalrimex.jalrimex.common.model.dao.Question;
import com.jalrimex.jalrimex.common.model.dao.Questionnaire;
import com.jalrimex.jalrimex.common.model.dao.QuestionnaireAssessedReferee;
import com.squareup.moshi.FromJson;
import com.squareup.moshi.ToJson;

import java.sql.SQLException;
import java.util.List;

public class QuestionnaireJsonAdapter {
    @FromJson
    Questionnaire questionnaireFromJson(final QuestionnaireJson questionnaireJson) {
        Questionnaire questionnaire;
        Long serverId = questionnaireJson.id;
        try {
            // Find questionnaire that has same id
            List<Questionnaire> questionnaires = Questionnaire.getDao()
                    .queryBuilder()
                    .where()
                    .eq("serverId", serverId)
                    .query();
            // If several rows share the serverId, the first one returned is reused.
            if (questionnaires.isEmpty()) {
                // If not in database, create new questionnaire
                questionnaire = new Questionnaire();
            } else {
                questionnaire = questionnaires.get(0);
            }
        } catch (SQLException sqlException) {
            // A lookup error is handled like no match, and the save below inserts the
            // questionnaire as a new row.
            questionnaire = new Questionnaire();
        }

        // Update all attributes
        questionnaire.setServerId(questionnaireJson.id);
        questionnaire.setTitle(questionnaireJson.title);
        questionnaire.setShortTitle(questionnaireJson.shortTitle);
        questionnaire.setLeagueName(questionnaireJson.leagueName);
        questionnaire.setQuestionnaireType(questionnaireJson.questionnaireType);

        // Saved before the loops below because the questions' foreign key and the link query both
        // need its stored id.
        Questionnaire.getDao().createOrUpdate(questionnaire);

        // Update all questions
        if (questionnaireJson.questions != null) {
            // A null list, as when the key is absent, skips this step and leaves questions already
            // stored untouched.
            for (Question question : questionnaireJson.questions) {
                // Each question, already resolved by serverId during decoding, is pointed at this
                // questionnaire before saving, so the foreign key is written with the row.
                question.setQuestionnaire(questionnaire);
                Question.getDao().createOrUpdate(question);
            }
        }
        // Create all assessed referees
        if (questionnaireJson.assessedReferees != null) {
            for (AssessedReferee assessedReferee : questionnaireJson.assessedReferees) {
                // The referee is saved first so that it has a stored id for the link query and for
                // the new link row.
                AssessedReferee.getDao().createOrUpdate(assessedReferee);
                // If this lookup throws, the referee gets no new link and the loop moves on to the
                // next referee.
                try {
                    // Find existing relation
                    List<QuestionnaireAssessedReferee> relations = QuestionnaireAssessedReferee.getDao()
                            .queryBuilder()
                            .where()
                            .eq("questionnaire_id", questionnaire.getId())
                            .and()
                            .eq("assessedReferee_id", assessedReferee.getId())
                            .query();

                    // A link is created only when the pair is missing, so decoding the same
                    // questionnaire again adds no duplicate. Example: if questionnaire 3 is
                    // already linked to referee 7, the query finds one row and creation is
                    // skipped.
                    if (relations.isEmpty()) {
                        // If not found, create new relation
                        QuestionnaireAssessedReferee questionnaireAssessedReferee = new QuestionnaireAssessedReferee();
                        questionnaireAssessedReferee.setQuestionnaire(questionnaire);
                        questionnaireAssessedReferee.setAssessedReferee(assessedReferee);
                        QuestionnaireAssessedReferee.getDao().createOrUpdate(questionnaireAssessedReferee);
                    }
                } catch (SQLException sqlException) {

                }
            }
        }

        // Returned after all saves, with its questions and referee links already written.
        return questionnaire;
    }

    @ToJson
    QuestionnaireJson questionnaireToJson(final Questionnaire questionnaire) {
        // Questions and referees are left out, so the outgoing JSON carries only the id, titles,
        // league name and type.
        QuestionnaireJson questionnaireJson = new QuestionnaireJson();

        questionnaireJson.id = questionnaire.getServerId();
        questionnaireJson.title = questionnaire.getTitle();
        questionnaireJson.shortTitle = questionnaire.getShortTitle();
        questionnaireJson.leagueName = questionnaire.getLeagueName();
        questionnaireJson.questionnaireType = questionnaire.getQuestionnaireType();

        return questionnaireJson;
    }
}
