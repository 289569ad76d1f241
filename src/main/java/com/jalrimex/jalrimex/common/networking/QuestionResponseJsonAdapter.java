/*
 * Maps a single answer between JSON and the QuestionResponse entity. Decoding looks up the stored
 * answer by serverId, overwrites its fields and saves it at once with createOrUpdate. Encoding
 * writes the id, answer text, comments and a refreshed copy of the question.
 */
package com.jalrimex.jalrimex.common.networking;

import com.jalrimex.jalrimex.common.model.dao.Question;
import com.jalrimex.jalrimex.common.model.dao.QuestionResponse;
import com.squareup.moshi.FromJson;
import com.squareup.moshi.ToJson;

import java.sql.SQLException;
import java.util.List;

public class QuestionResponseJsonAdapter {
    @FromJson
    QuestionResponse questionResponseFromJson(final QuestionResponseJson questionResponseJson) {
        QuestionResponse questionResponse;
        Long serverId = questionResponseJson.id;
        try {
            // Find Question Response that has same id
            List<QuestionResponse> questionResponses = QuestionResponse.getDao()
                    .queryBuilder()
                    .where()
                    .eq("serverId", serverId)
                    .query();
            // Example: incoming id 88 with an existing row updates that row in place; without one,
            // the new entity is inserted by the save below.
            if (questionResponses.isEmpty()) {
                // If not in database, create new question response
                questionResponse = new QuestionResponse();
            } else {
                questionResponse = questionResponses.get(0);
            }
        } catch (SQLException sqlException) {
            // A lookup error is handled like no match, so the save below inserts the answer as a
            // new row.
            questionResponse = new QuestionResponse();
        }

        // Update all attributes
        questionResponse.setServerId(questionResponseJson.id);
        questionResponse.setAnswer(questionResponseJson.answer);
        questionResponse.setComments(questionResponseJson.comments);
        // The question and the parent response arrive already decoded as entities, so they are
        // attached directly without a separate lookup.
        questionResponse.setQuestion(questionResponseJson.question);
        questionResponse.setQuestionnaireResponse(questionResponseJson.questionnaireResponse);

        // createOrUpdate updates the row when the entity already has a stored id and inserts it
        // otherwise, so both lookup outcomes end up persisted.
        QuestionResponse.getDao().createOrUpdate(questionResponse);

        return questionResponse;
    }

    @ToJson
    QuestionResponseJson questionResponseToJson(final QuestionResponse questionResponse) {
        QuestionResponseJson questionResponseJson = new QuestionResponseJson();

        questionResponseJson.id = questionResponse.getServerId();
        questionResponseJson.answer = questionResponse.getAnswer();
        questionResponseJson.comments = questionResponse.getComments();
        // The stored question may hold only its key, so refresh reloads its columns from the
        // database and the nested question serializes with its text and settings.
        Question.getDao().refresh(questionResponse.getQuestion());
        questionResponseJson.question = questionResponse.getQuestion();

        return questionResponseJson;
    }
}
