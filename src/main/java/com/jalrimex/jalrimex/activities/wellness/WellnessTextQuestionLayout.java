/*
 * Builds a free-text question row: it labels the question, adding " *" when required, shrinks the
 * edit box to 40dp for short-text questions, and shows a character range with a counter when
 * either limit is set. The answer is read and written directly through the edit text. This layout
 * has no comments field, so getComments returns null.
 */
package com.jalrimex.jalrimex.activities.wellness;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.jalrimex.jalrimex.R;
import com.jalrimex.jalrimex.common.model.dao.Question;

public class WellnessTextQuestionLayout extends QuestionLayout {

  private Question question;

  private EditText answerEditText;
  private TextInputLayout textInputLayout;

  public WellnessTextQuestionLayout(Context context, Question question) {
    super(context);
    this.question = question;
    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    inflater.inflate(R.layout.wellness_text_question, this, true);

    TextView questionTextView = findViewById(R.id.question_text_view);
    TextView charLimitTextView = findViewById(R.id.char_limit_text_view);
    answerEditText = findViewById(R.id.answer_text_area);
    textInputLayout = findViewById(R.id.text_container);

    String questionText = question.getIsRequired() ? question.getQuestion() + " *" : question.getQuestion();
    questionTextView.setText(questionText);

    // Other response types keep the height set in the layout file.
    if (question.getResponseTypeEnum() == Question.ResponseTypeEnum.SHORT_TEXT) {
      // shrink the edit text for short text answers
      ViewGroup.LayoutParams editTextLayoutParams = answerEditText.getLayoutParams();
      editTextLayoutParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
                                                                    getResources().getDisplayMetrics());
      answerEditText.setLayoutParams(editTextLayoutParams);
    }

    // With min 0 and max 100 the label reads "(0 - 100 characters)" and the counter is capped at
    // 100; when both limits are 0, the label and counter are hidden.
    if (question.getAnswerMinCharCount() > 0 || question.getAnswerMaxCharCount() > 0) {
      String charLimitText = "(" + question.getAnswerMinCharCount() + " - " +
                             question.getAnswerMaxCharCount() + " characters)";
      charLimitTextView.setText(charLimitText);
      textInputLayout.setCounterEnabled(true);
      textInputLayout.setCounterMaxLength(question.getAnswerMaxCharCount());
    } else {
      charLimitTextView.setVisibility(GONE);
      textInputLayout.setCounterEnabled(false);
    }
  }

  @Override
  public String getAnswer() {
    // Returns an empty string, not null, when nothing has been typed.
    return answerEditText.getText().toString();
  }

  @Override
  public String getComments() {
    // Always null, since this question type has no comments area.
    return null;
  }

  @Override
  public Question getQuestion() {
    return question;
  }

  @Override
  public void setAnswer(String answer) {
    answerEditText.setText(answer);
  }

  @Override
  public void setQuestion(Question question) {
    this.question = question;
  }
}
