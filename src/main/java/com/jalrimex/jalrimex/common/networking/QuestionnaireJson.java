/*
 * Holds a questionnaire as the server sends it, including its question list and its referee list,
 * whose elements are decoded into entities before QuestionnaireJsonAdapter receives them.
 */
package com.jalrimex.jalrimex.common.networking;

import com.jalrimex.jalrimex.common.model.dao.AssessedReferee;
import com.jalrimex.jalrimex.common.model.dao.Question;
import com.squareup.moshi.Json;

import java.util.List;

public class QuestionnaireJson {
    @Json(name = "id")
    Long id;
    @Json(name = "title")
    String title;
    @Json(name = "short_title")
    String shortTitle;
    @Json(name = "league_name")
    String leagueName;
    @Json(name = "questionnaire_type")
    Integer questionnaireType;
    @Json(name = "questions")
    List<Question> questions;
    @Json(name = "referees")
    List<AssessedReferee> assessedReferees;
}
