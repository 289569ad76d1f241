/*
 * Holds one answer, with optional comments, given to a Question within a QuestionnaireResponse,
 * and stored by ORMLite. getQuestionResponse finds the existing row for a given question and
 * questionnaire-response pair.
 */
package com.jalrimex.jalrimex.common.model.dao;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.jalrimex.jalrimex.common.model.DatabaseHelper;

import java.sql.SQLException;

@DatabaseTable(tableName = "question_responses")
public class QuestionResponse
{
    /**
     * Local id; serverId stays null until it is set.
     */
    @DatabaseField(columnName = "_id", generatedId = true, allowGeneratedIdInsert = true)
    private long id;

    @DatabaseField()
    private Long serverId;

    /**
     * The answer is kept as a single string.
     */
    @DatabaseField
    private String answer;

    @DatabaseField
    private String comments;

    /**
     * Both foreign links are required, so a response cannot be saved without its question and its
     * questionnaire response.
     */
    @DatabaseField(canBeNull=false,foreign=true)
    private Question question;

    @DatabaseField(canBeNull=false,foreign=true)
    private QuestionnaireResponse questionnaireResponse;

    public QuestionResponse() {
    }

    public static RuntimeExceptionDao<QuestionResponse, Long> getDao(){
        return DatabaseHelper.getInstance().getQuestionResponseDao();
    }

    /**
     * Filters on the foreign id columns, which ORMLite names after the field with an "_id" suffix.
     * Returns the first matching row, or null when no row matches or the query throws
     * SQLException, so null covers both cases.
     */
    public static QuestionResponse getQuestionResponse(long questionId, long questionnaireResponseId) {
        try {
            return getDao().queryBuilder().where().eq("question_id", questionId).and().eq("questionnaireResponse_id", questionnaireResponseId).queryForFirst();
        } catch (SQLException ignored) {
            return null;
        }
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Question getQuestion() {
        return question;
    }

    public void setQuestion(Question question) {
        this.question = question;
    }

    public Long getServerId() {
        return serverId;
    }

    public void setServerId(Long serverId) {
        this.serverId = serverId;
    }

    public QuestionnaireResponse getQuestionnaireResponse() {
        return questionnaireResponse;
    }

    public void setQuestionnaireResponse(QuestionnaireResponse questionnaireResponse) {
        this.questionnaireResponse = questionnaireResponse;
    }
}
