/*
 * Shows a question's text as a label that takes no input, sized by its question type. getAnswer
 * and getComments both give null, and unlike the answerable layouts no " *" is added for required
 * questions.
 */
package com.jalrimex.jalrimex.activities.wellness;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.jalrimex.jalrimex.R;
import com.jalrimex.jalrimex.common.model.dao.Question;

public class WellnessLabelQuestionLayout extends QuestionLayout {
    /**
     * Kept only for getQuestion and setQuestion. The label text is set once in the constructor, so
     * setQuestion does not change what is displayed.
     */
    private Question question;

    public WellnessLabelQuestionLayout(Context context, Question question) {
        super(context);

        this.question = question;

        LayoutInflater inflater = (LayoutInflater)context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.wellness_label_question, this, true);

        TextView questionTextView = findViewById(R.id.question_text_view);

        questionTextView.setText(question.getQuestion());

        // A missing type is sized like a title. Titles, headings and subheadings get 32, 28 and 20
        // sp, and subheadings are also gray. Any other type keeps the size set in the layout.
        if (question.getQuestionType() == null || question.getQuestionType().intValue() == Question.QUESTION_TYPE_TITLE) {
            questionTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32.f);
        } else if (question.getQuestionType().intValue() == Question.QUESTION_TYPE_HEADING) {
            questionTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28.f);
        } else if (question.getQuestionType().intValue() == Question.QUESTION_TYPE_SUBHEADING) {
            questionTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20.f);
            questionTextView.setTextColor(getContext().getResources().getColor(R.color.gray));
        }
    }

    @Override
    public Question getQuestion() {
        return question;
    }

    @Override
    public void setQuestion(Question question) {
        this.question = question;
    }

    @Override
    public String getAnswer() {
        // A label collects no answer, so null is returned.
        return null;
    }

    @Override
    public String getComments() {
        // No comments are gathered for a label.
        return null;
    }
}
