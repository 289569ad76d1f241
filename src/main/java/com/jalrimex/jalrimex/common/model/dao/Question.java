/*
 * Describes one item of a questionnaire as an ORMLite row. It holds the item's text and type code,
 * its response kind, limits on answer and comment length, rating scale bounds and answer choices.
 * Each row belongs to a Questionnaire, which lists its questions by the order column. The getters
 * for the optional limits and flags turn a missing value into 0 or false, so callers get
 * primitives or non-null Booleans without checking for null. The response kind is stored as an
 * ordinal and read back through getResponseTypeEnum.
 */
package com.jalrimex.jalrimex.common.model.dao;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.jalrimex.jalrimex.common.model.DatabaseHelper;

@DatabaseTable(tableName = "questions")
public class Question {

    /**
     * Fixed questionType codes that callers can compare with getQuestionType.
     */
    public static final int QUESTION_TYPE_TITLE = 36;
    public static final int QUESTION_TYPE_HEADING = 37;
    public static final int QUESTION_TYPE_SUBHEADING = 38;

    /**
     * Local row id generated by ORMLite, kept separate from serverId.
     */
    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true, columnName = "_id")
    private long id;

    /**
     * A plain integer code; the three constants above are the only codes named in this class.
     */
    @DatabaseField
    private Integer questionType;

    @DatabaseField
    private Long serverId;

    @DatabaseField
    private String question;

    @DatabaseField
    private String details;

    @DatabaseField
    private String additionalCommentsTitle;

    /**
     * A null limit reads as 0 through its getter, and the same holds for all four character
     * counts. For example, a question with no stored maximum reports a maximum of 0, which cannot
     * be told apart from a stored 0.
     */
    @DatabaseField
    private Integer additionalCommentsMinCharCount;

    @DatabaseField
    private Integer additionalCommentsMaxCharCount;

    @DatabaseField
    private Integer answerMinCharCount;

    @DatabaseField
    private Integer answerMaxCharCount;

    @DatabaseField
    private Boolean isRequired;

    @DatabaseField
    private Boolean isAdditionalCommentsRequired;

    @DatabaseField
    private Boolean isAdditionalCommentsDisabled;

    /**
     * Rating scale bounds are returned as stored, so unlike the character counts they can be null.
     */
    @DatabaseField
    private Integer minRatingScale;

    @DatabaseField
    private Integer maxRatingScale;

    @DatabaseField
    private String ratingTooltips;

    /**
     * The value is a ResponseTypeEnum ordinal, which getResponseTypeEnum reads back.
     */
    @DatabaseField
    private Integer responseType; //Enum

    @DatabaseField
    private String answerChoices;

    @DatabaseField
    private Boolean hasNA;

    /**
     * Every question must belong to a questionnaire, because this foreign column cannot be null.
     */
    @DatabaseField(canBeNull=false,foreign=true)
    private Questionnaire questionnaire;

    /**
     * Sort key that Questionnaire's question collection orders by.
     */
    @DatabaseField
    private Integer order;

    public Question() { //Needed for ORMLite
    }

    /**
     * Question rows are queried and saved through this DAO, which the DatabaseHelper instance
     * holds.
     */
    public static RuntimeExceptionDao<Question, Long> getDao(){
        return DatabaseHelper.getInstance().getQuestionDao();
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Long getServerId() {
        return serverId;
    }

    public void setServerId(Long serverId) {
        this.serverId = serverId;
    }

    public Questionnaire getQuestionnaire() {
        return questionnaire;
    }

    public void setQuestionnaire(Questionnaire questionnaire) {
        this.questionnaire = questionnaire;
    }

    public Integer getOrder() {
        return order;
    }

    public void setOrder(Integer order) {
        this.order = order;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public Integer getQuestionType() {
        return questionType;
    }

    public void setQuestionType(Integer questionType) {
        this.questionType = questionType;
    }

    public Integer getResponseType() {
        return responseType;
    }

    public void setResponseType(Integer responseType) {
        this.responseType = responseType;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public String getAdditionalCommentsTitle() {
        return additionalCommentsTitle;
    }

    public void setAdditionalCommentsTitle(String additionalCommentsTitle) {
        this.additionalCommentsTitle = additionalCommentsTitle;
    }

    /**
     * Returns a primitive, so a null column becomes 0 instead of failing on unboxing.
     */
    public int getAdditionalCommentsMinCharCount() {
        if (additionalCommentsMinCharCount == null) return 0;
        return additionalCommentsMinCharCount;
    }

    public void setAdditionalCommentsMinCharCount(Integer additionalCommentsMinCharCount) {
        this.additionalCommentsMinCharCount = additionalCommentsMinCharCount;
    }

    public int getAdditionalCommentsMaxCharCount() {
        if (additionalCommentsMaxCharCount == null) return 0;
        return additionalCommentsMaxCharCount;
    }

    public void setAdditionalCommentsMaxCharCount(Integer additionalCommentsMaxCharCount) {
        this.additionalCommentsMaxCharCount = additionalCommentsMaxCharCount;
    }

    public int getAnswerMinCharCount() {
        if (answerMinCharCount == null) return 0;
        return answerMinCharCount;
    }

    public void setAnswerMinCharCount(Integer answerMinCharCount) {
        this.answerMinCharCount = answerMinCharCount;
    }

    public int getAnswerMaxCharCount() {
        if (answerMaxCharCount == null) return 0;
        return answerMaxCharCount;
    }

    public void setAnswerMaxCharCount(Integer answerMaxCharCount) {
        this.answerMaxCharCount = answerMaxCharCount;
    }

    /**
     * Returns a Boolean that is never null: an unset flag reads as false, like the other three
     * flags and hasNA.
     */
    public Boolean getIsRequired() {
        if (isRequired == null) return false;
        return isRequired;
    }

    public void setIsRequired(Boolean isRequired) {
        this.isRequired = isRequired;
    }

    public Boolean getIsAdditionalCommentsRequired() {
        if (isAdditionalCommentsRequired == null) return false;
        return isAdditionalCommentsRequired;
    }

    public void setIsAdditionalCommentsRequired(Boolean isAdditionalCommentsRequired) {
        this.isAdditionalCommentsRequired = isAdditionalCommentsRequired;
    }

    public Boolean getIsAdditionalCommentsDisabled() {
        if (isAdditionalCommentsDisabled == null) return false;
        return isAdditionalCommentsDisabled;
    }

    public void setIsAdditionalCommentsDisabled(Boolean isAdditionalCommentsDisabled) {
        this.isAdditionalCommentsDisabled = isAdditionalCommentsDisabled;
    }

    public Integer getMinRatingScale() {
        return minRatingScale;
    }

    public void setMinRatingScale(Integer minRatingScale) {
        this.minRatingScale = minRatingScale;
    }

    public Integer getMaxRatingScale() {
        return maxRatingScale;
    }

    public void setMaxRatingScale(Integer maxRatingScale) {
        this.maxRatingScale = maxRatingScale;
    }

    public String getRatingTooltips() {
        return ratingTooltips;
    }

    public void setRatingTooltips(String ratingTooltips) {
        this.ratingTooltips = ratingTooltips;
    }

    public String getAnswerChoices() {
        return answerChoices;
    }

    public void setAnswerChoices(String answerChoices) {
        this.answerChoices = answerChoices;
    }

    public Boolean getHasNA() {
        if (hasNA == null) return false;
        return hasNA;
    }

    public void setHasNA(Boolean hasNA) {
        this.hasNA = hasNA;
    }

    /**
     * responseType stores these ordinals, so each constant must keep its position. Inserting a
     * constant in the middle would remap every stored value after it.
     */
    public enum ResponseTypeEnum {
        DISCRETE_SCALE,
        CONTINUOUS_SCALE,
        LONG_TEXT,
        SHORT_TEXT,
        MULTI_CHOICE_SINGLE_ANSWER,
        MULTI_CHOICE_MULTI_ANSWER,
        NO_RESPONSE,
        KEY_MATCH_DECISIONS_CAPITAL_FOOTBALL,
        YES_NO;

        public int getValue() {
            return this.ordinal();
        }
    }

    /**
     * A missing value, or any stored value past the last constant, falls back to NO_RESPONSE. With
     * nine constants (0 to 8), a stored 9 or higher reads as NO_RESPONSE.
     */
    public ResponseTypeEnum getResponseTypeEnum() {
        if (responseType != null && ResponseTypeEnum.values().length > responseType) {
            return ResponseTypeEnum.values()[responseType];
        } else {
            return ResponseTypeEnum.NO_RESPONSE;
        }
    }
}
