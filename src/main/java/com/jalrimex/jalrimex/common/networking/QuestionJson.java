/*
 * Flat carrier for the server's question definition: wording, details, rating scale bounds,
 * character limits for answers and comments, and flags for required, disabled and N/A handling,
 * all read by QuestionJsonAdapter.
 */
package com.jalrimex.jalrimex.common.networking;

import com.squareup.moshi.Json;

// Intermediary class used to represent Question in JSON format
public class QuestionJson {
    @Json(name = "id")
    Long id;
    @Json(name = "question")
    String question;
    @Json(name = "details")
    String details;
    @Json(name = "additional_comments_title")
    String additionalCommentsTitle;
    /**
     * Tooltips arrive as a single string and are passed to the entity unchanged.
     */
    @Json(name = "rating_tooltips")
    String ratingTooltips;
    /**
     * These Boolean and Integer fields are boxed, so a key missing from the JSON leaves null
     * rather than false or 0, and that null reaches the entity setters.
     */
    @Json(name = "is_additional_comments_required")
    Boolean isAdditionalCommentsRequired;
    @Json(name = "is_additional_comments_disabled")
    Boolean isAdditionalCommentsDisabled;
    @Json(name = "is_required")
    Boolean isRequired;
    @Json(name = "max_rating_scale")
    Integer maxRatingScale;
    @Json(name = "min_rating_scale")
    Integer minRatingScale;
    @Json(name = "response_type")
    Integer responseType;
    @Json(name = "order")
    Integer order;
    @Json(name = "answer_min_char_count")
    Integer answerMinCharCount;
    @Json(name = "answer_max_char_count")
    Integer answerMaxCharCount;
    @Json(name = "additional_comments_min_char_count")
    Integer additionalCommentsMinCharCount;
    @Json(name = "additional_comments_max_char_count")
    Integer additionalCommentsMaxCharCount;
    /**
     * Answer choices are a single string here, not a list, and the adapter copies the string as it
     * is.
     */
    @Json(name = "answer_choices")
    String answerChoices;
    @Json(name = "has_NA")
    Boolean hasNA;
    /**
     * Only the numeric id of the question type is carried, and it goes to setQuestionType as a
     * plain Integer.
     */
    @Json(name = "question_type_id")
    Integer questionTypeId;
}
