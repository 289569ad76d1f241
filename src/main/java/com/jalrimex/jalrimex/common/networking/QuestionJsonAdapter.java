/*
 * Converts between the server's question JSON and the Question entity. On reading, the stored
 * question with the same serverId is found or a new one is created, and every field of the parsed
 * QuestionJson is then copied over. Nothing is saved here. On writing, a subset of the entity's
 * fields fills a new QuestionJson for Moshi to serialize.
 */
package com.jalrimex.jalrimex.common.networking;

import com.jalrimex.jalrimex.common.model.dao.Question;
import com.squareup.moshi.FromJson;
import com.squareup.moshi.ToJson;

import java.sql.SQLException;
import java.util.List;

public class QuestionJsonAdapter {
    @FromJson
    Question questionFromJson(final QuestionJson questionJson) {
        Question question;
        Long serverId = questionJson.id;
        try {
            // Find Question that has same id
            List<Question> questions = Question.getDao()
                    .queryBuilder()
                    .where()
                    .eq("serverId", serverId)
                    .query();
            // Matching on serverId lets a re-downloaded question overwrite its local copy instead
            // of adding a second one; for example, id 15 fetched twice resolves to the same stored
            // row the second time.
            if (questions.isEmpty()) {
                // If not in database, create new question
                question = new Question();
            } else {
                question = questions.get(0);
            }
        } catch (SQLException sqlException) {
            // A database error is handled like no match, so a fresh question is returned and
            // decoding does not fail.
            question = new Question();
        }

        // Update all attributes
        question.setServerId(questionJson.id);
        question.setQuestion(questionJson.question);
        question.setDetails(questionJson.details);
        question.setAdditionalCommentsTitle(questionJson.additionalCommentsTitle);
        question.setRatingTooltips(questionJson.ratingTooltips);
        question.setIsAdditionalCommentsRequired(questionJson.isAdditionalCommentsRequired);
        question.setIsAdditionalCommentsDisabled(questionJson.isAdditionalCommentsDisabled);
        question.setIsRequired(questionJson.isRequired);
        question.setMaxRatingScale(questionJson.maxRatingScale);
        question.setMinRatingScale(questionJson.minRatingScale);
        question.setResponseType(questionJson.responseType);
        question.setOrder(questionJson.order);
        question.setAnswerMinCharCount(questionJson.answerMinCharCount);
        question.setAnswerMaxCharCount(questionJson.answerMaxCharCount);
        question.setAdditionalCommentsMinCharCount(questionJson.additionalCommentsMinCharCount);
        question.setAdditionalCommentsMaxCharCount(questionJson.additionalCommentsMaxCharCount);
        question.setAnswerChoices(questionJson.answerChoices);
        question.setHasNA(questionJson.hasNA);
        // No question type entity is looked up; only the raw id is stored.
        question.setQuestionType(questionJson.questionTypeId);

        // Returned unsaved. QuestionnaireJsonAdapter links each decoded question to its
        // questionnaire and then saves it.
        return question;
    }

    @ToJson
    QuestionJson questionToJson(final Question question) {
        // Only the id, wording, details, comments title, tooltips, the comments-required and
        // required flags, both scale bounds, response type and order are filled in; every other
        // field of the new QuestionJson stays null.
        QuestionJson questionJson = new QuestionJson();

        questionJson.id = question.getServerId();
        questionJson.question = question.getQuestion();
        questionJson.details = question.getDetails();
        questionJson.additionalCommentsTitle = question.getAdditionalCommentsTitle();
        questionJson.ratingTooltips = question.getRatingTooltips();
        questionJson.isAdditionalCommentsRequired = question.getIsAdditionalCommentsRequired();
        questionJson.isRequired = question.getIsRequired();
        questionJson.maxRatingScale = question.getMaxRatingScale();
        questionJson.minRatingScale = question.getMinRatingScale();
        questionJson.responseType = question.getResponseType();
        questionJson.order = question.getOrder();

        return questionJson;
    }
}
