/*
 * Abstract base for a view that shows one Question and returns its entered answer and comments as
 * strings. setAnswer and setComments do nothing unless a subclass overrides them.
 */
package com.jalrimex.jalrimex.activities.wellness;

import android.content.Context;
import android.widget.LinearLayout;

import com.jalrimex.jalrimex.common.model.dao.Question;

public abstract class QuestionLayout extends LinearLayout {

    public QuestionLayout(Context context) {
        super(context);
    }

    public abstract Question getQuestion();
    public abstract void setQuestion(Question question);

    public abstract String getAnswer();

    public void setAnswer(String answer) {
    }

    public abstract String getComments();

    public void setComments(String comments) {
    }

}
