/*
 * Read-only view of one saved QuestionResponse, filled once in the constructor from the
 * wellness_report_answer layout. For DISCRETE_SCALE questions the answer goes into the score view
 * and the comments into the comments view. For any other type, the answer goes into the comments
 * view and the score view is hidden. Swapping the response with setQuestionResponse afterwards
 * does not redraw these views.
 */
package com.jalrimex.jalrimex.activities.wellness;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrimex.jalrimex.R;
import com.jalrimex.jalrimex.common.model.dao.Question;
import com.jalrimex.jalrimex.common.model.dao.QuestionResponse;

public class WellnessAnswerLayout extends LinearLayout {

    private QuestionResponse questionResponse;

    public WellnessAnswerLayout(Context context, QuestionResponse questionResponse) {
        super(context);
        this.questionResponse = questionResponse;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.wellness_report_answer, this, true);

        TextView questionTextView = findViewById(R.id.question_text_view);
        TextView scoreTextView = findViewById(R.id.score_text_view);
        TextView commentsTextView = findViewById(R.id.comments_text_view);

        // The question is reloaded from its DAO before its text and response type are read.
        Question.getDao().refresh(questionResponse.getQuestion());
        questionTextView.setText(questionResponse.getQuestion().getQuestion());
        if (questionResponse.getQuestion().getResponseTypeEnum() == Question.ResponseTypeEnum.DISCRETE_SCALE) {
            scoreTextView.setText(questionResponse.getAnswer());
            commentsTextView.setText(questionResponse.getComments());
            scoreTextView.setVisibility(VISIBLE);
        } else {
            commentsTextView.setText(questionResponse.getAnswer());
            // The score is cleared as well as hidden, so a free-text answer never shows a number.
            scoreTextView.setText(null);
            scoreTextView.setVisibility(GONE);
        }
    }

    public QuestionResponse getQuestionResponse() {
        return questionResponse;
    }

    public void setQuestionResponse(QuestionResponse qr) {
        questionResponse = qr;
    }
}
