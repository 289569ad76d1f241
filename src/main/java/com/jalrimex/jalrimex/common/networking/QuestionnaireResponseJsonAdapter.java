/*
 * Converts a questionnaire response between JSON and its entity. Decoding finds the stored
 * response by serverId or starts a new one, copies the id, team names, match date and
 * questionnaire, and saves it. Encoding fills in the match details and the answers from the
 * entity.
 */
package com.jalrimex.jalrimex.common.networking;

import com.jalrimex.jalrimex.common.model.dao.QuestionnaireResponse;
import com.squareup.moshi.FromJson;
import com.squareup.moshi.ToJson;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class QuestionnaireResponseJsonAdapter {
    @FromJson
    QuestionnaireResponse questionnaireResponseFromJson(final QuestionnaireResponseJson questionnaireResponseJson) {
        QuestionnaireResponse questionnaireResponse;
        Long serverId = questionnaireResponseJson.id;
        try {
            // Find Questionnaire Response that has same id
            List<QuestionnaireResponse> questionnaireResponses = QuestionnaireResponse.getDao()
                    .queryBuilder()
                    .where()
                    .eq("serverId", serverId)
                    .query();
            // Example: for id 120 already stored, that row is updated rather than a second
            // response being created.
            if (questionnaireResponses.isEmpty()) {
                // If not in database, create new questionnaire response
                questionnaireResponse = new QuestionnaireResponse();
            } else {
                questionnaireResponse = questionnaireResponses.get(0);
            }
        } catch (SQLException sqlException) {
            // On a query error a new response is used, and the save below inserts it as a new row.
            questionnaireResponse = new QuestionnaireResponse();
        }

        // Update all attributes
        questionnaireResponse.setServerId(questionnaireResponseJson.id);
        questionnaireResponse.setHomeTeamName(questionnaireResponseJson.homeTeamName);
        questionnaireResponse.setAwayTeamName(questionnaireResponseJson.awayTeamName);
        questionnaireResponse.setMatchDate(questionnaireResponseJson.matchDate);
        // The questionnaire arrives already decoded as an entity, so it is linked directly.
        questionnaireResponse.setQuestionnaire(questionnaireResponseJson.questionnaire);

        // Saved here, so the returned response already has a stored id that answers decoded after
        // it can point to.
        QuestionnaireResponse.getDao().createOrUpdate(questionnaireResponse);

        return questionnaireResponse;
    }

    @ToJson
    QuestionnaireResponseJson questionnaireResponseToJson(final QuestionnaireResponse questionnaireResponse) {
        QuestionnaireResponseJson questionnaireResponseJson = new QuestionnaireResponseJson();

        // Club ids, referee id, league grade and gender are read from the entity here, while
        // decoding leaves those entity fields as they were.
        questionnaireResponseJson.id = questionnaireResponse.getServerId();
        questionnaireResponseJson.homeTeamName = questionnaireResponse.getHomeTeamName();
        questionnaireResponseJson.awayTeamName = questionnaireResponse.getAwayTeamName();
        questionnaireResponseJson.homeClubId = questionnaireResponse.getHomeClubId();
        questionnaireResponseJson.awayClubId = questionnaireResponse.getAwayClubId();
        questionnaireResponseJson.assessedRefereeId = questionnaireResponse.getAssessedRefereeId();
        questionnaireResponseJson.leagueGrade = questionnaireResponse.getLeagueGrade();
        questionnaireResponseJson.leagueGender = questionnaireResponse.getLeagueGender();
        questionnaireResponseJson.matchDate = questionnaireResponse.getMatchDate();
        // The entity's answer collection is copied into a new ArrayList so Moshi receives a plain
        // List; each element is then encoded by the adapter registered for QuestionResponse.
        questionnaireResponseJson.answers = new ArrayList<>(questionnaireResponse.getQuestionResponses());

        return questionnaireResponseJson;
    }
}
