/*
 * Carries one answer as JSON: its text and comments, plus the question and the parent
 * questionnaire response, which Moshi decodes through whatever adapters are registered for those
 * entity types.
 */
package com.jalrimex.jalrimex.common.networking;

import com.jalrimex.jalrimex.common.model.dao.Question;
import com.jalrimex.jalrimex.common.model.dao.QuestionnaireResponse;
import com.squareup.moshi.Json;

public class QuestionResponseJson {
    @Json(name = "id")
    Long id;
    @Json(name = "answer")
    String answer;
    @Json(name = "comments")
    String comments;
    @Json(name = "question")
    Question question;
    @Json(name = "questionnaire_response")
    QuestionnaireResponse questionnaireResponse;
}
