/*
 * Builds a yes/no question row on the rating-question layout: two buttons labelled "YES" and "NO"
 * take the place of the numeric scale, and no tooltips are added. A click clears all selections,
 * selects the clicked button and stores "true" or "false" as the answer. setAnswer maps those
 * strings back to the labels to restore the selection. The comments area is always shown when
 * comments are required and is otherwise toggled by a button; getComments reads its text.
 */
package com.jalrimex.jalrimex.activities.wellness;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.jalrimex.jalrimex.R;
import com.jalrimex.jalrimex.common.model.dao.Question;

import java.util.ArrayList;
import java.util.List;

public class WellnessYesNoQuestionLayout extends QuestionLayout {

  private Question question;

  private Button addAdditionalCommentsButton;
  /**
   * Holds the two buttons; both the click handler and setAnswer walk it to reset selection.
   */
  private List<Button> ratingButtons = new ArrayList<>();
  private EditText moreCommentsEditText;
  private LinearLayout additionalCommentsContainer;
  private TextInputLayout textInputLayout;
  /**
   * "true" or "false" after a click, or whatever string setAnswer received; null until either
   * happens.
   */
  private String answer;

  public WellnessYesNoQuestionLayout(Context context, Question question) {
    super(context);
    this.question = question;
    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // Reuses the rating-question layout, so the same view ids are looked up below.
    inflater.inflate(R.layout.wellness_rating_question, this, true);

    TextView questionTextView = findViewById(R.id.question_text_view);
    TextView charLimitTextView = findViewById(R.id.char_limit_text_view);
    addAdditionalCommentsButton = findViewById(R.id.button_add_additional_comments);
    moreCommentsEditText = findViewById(R.id.text_area_additional_comments);
    additionalCommentsContainer = findViewById(R.id.additional_comments_container);
    textInputLayout = findViewById(R.id.text_container);

    String questionText = question.getIsRequired() ? question.getQuestion() + " *" : question.getQuestion();

    // No disabled-comments flag is checked here, so either the comments area or its toggle button
    // is always visible.
    if (question.getIsAdditionalCommentsRequired()) {
      // show text area when additional comments are required
      this.additionalCommentsContainer.setVisibility(VISIBLE);
      addAdditionalCommentsButton.setVisibility(GONE);
      moreCommentsEditText.setHint("Add comment*");
    } else {
      // hide text area when additional comments are optional
      this.additionalCommentsContainer.setVisibility(GONE);
      addAdditionalCommentsButton.setVisibility(VISIBLE);
    }

    questionTextView.setText(questionText);

    LinearLayout responsesLayout = findViewById(R.id.responses_layout);
    LinearLayout tooltipsLayout = findViewById(R.id.response_tooltips_layout);
    responsesLayout.removeAllViews();
    // The tooltip row is cleared and left empty for this question type.
    tooltipsLayout.removeAllViews();

    // "YES" is added first, so it sits before "NO" in the row.
    addRatingButtonToLayout("YES", responsesLayout);
    addRatingButtonToLayout("NO", responsesLayout);

    addAdditionalCommentsButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View view) {
        // hide or show textarea for additional comments
        if (additionalCommentsContainer.getVisibility() == View.GONE) {
          additionalCommentsContainer.setVisibility(View.VISIBLE);
        } else {
          additionalCommentsContainer.setVisibility(View.GONE);
        }
      }
    });

    // Same rule as the rating layout: min 5 and max 50 show "(5 - 50 characters)" with a counter
    // capped at 50.
    if (question.getAdditionalCommentsMinCharCount() > 0 || question.getAdditionalCommentsMaxCharCount() > 0) {
      String charLimitText = "(" + question.getAdditionalCommentsMinCharCount() + " - " +
              question.getAdditionalCommentsMaxCharCount() + " characters)";
      charLimitTextView.setText(charLimitText);
      textInputLayout.setCounterEnabled(true);
      textInputLayout.setCounterMaxLength(question.getAdditionalCommentsMaxCharCount());
    } else {
      charLimitTextView.setVisibility(GONE);
      textInputLayout.setCounterEnabled(false);
    }
  }

  private void addRatingButtonToLayout(String buttonText, LinearLayout layout) {
    Button button = new Button(getContext());
    button.setText(buttonText);
    button.setBackgroundResource(R.drawable.questionnaire_response_selector);
    button.setLayoutParams(new LinearLayout.LayoutParams(
            (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45,
                    getResources().getDisplayMetrics()),
            (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45,
                    getResources().getDisplayMetrics())));
    button.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View view) {
        for (Button button : ratingButtons) {
          button.setSelected(false);
        }
        // The clicked button was just cleared by the loop, so it always ends up selected.
        view.setSelected(!view.isSelected());
        // The label "YES" is stored as "true", and any other label, that is "NO", as "false".
        answer = ((Button)view).getText().toString().equals("YES") ? "true" : "false";
      }
    });
    ratingButtons.add(button);

    LinearLayout wrapperLayout = new LinearLayout(getContext());
    wrapperLayout.setLayoutParams(new LinearLayout.LayoutParams(
            0,
            LinearLayout.LayoutParams.WRAP_CONTENT,
            1));
    wrapperLayout.setGravity(Gravity.CENTER);
    wrapperLayout.setClipChildren(false);
    wrapperLayout.setClipToPadding(false);
    wrapperLayout.addView(button);
    layout.addView(wrapperLayout);
  }

  @Override
  public String getAnswer() {
    return answer;
  }

  @Override
  public String getComments() {
    return moreCommentsEditText.getText().toString();
  }

  @Override
  public Question getQuestion() {
    return question;
  }

  @Override
  public void setAnswer(String answer) {
    this.answer = answer;
    // Reverse mapping: "true" gives "YES", "false" gives "NO", and anything else gives "", which
    // matches neither button. Because equals is called on the argument, the answer must not be
    // null.
    String answerLabel = answer.equals("true") ? "YES" : (answer.equals("false") ? "NO" : "");
    for (Button button : ratingButtons) {
      if (button.getText().equals(answerLabel)) {
        button.setSelected(true);
      } else {
        button.setSelected(false);
      }
    }
  }

  @Override
  public void setComments(String comments) {
    this.moreCommentsEditText.setText(comments);
    // Only non-empty comments reveal the area, so a saved comment stays visible even when comments
    // are optional.
    if (comments != null && !comments.isEmpty()) {
      this.additionalCommentsContainer.setVisibility(VISIBLE);
    }
  }

  @Override
  public void setQuestion(Question question) {
    this.question = question;
  }
}
