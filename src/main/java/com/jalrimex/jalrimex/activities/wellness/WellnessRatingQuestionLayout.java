/*
 * Builds one questionnaire row for a numeric rating question. The constructor inflates the layout
 * and labels the question, adding " *" when it is required. It then creates one 45dp button per
 * scale value, preceded by a "0" button when N/A is allowed, and a row of tooltips split from a
 * comma-separated string. Clicking a button clears every selection in ratingButtons, selects the
 * clicked one and stores its text as the answer; setAnswer restores selection by matching button
 * text against the stored value. The question's comment flags decide whether the comments area is
 * hidden, always shown, or toggled by a button, and getComments reads its text back.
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

public class WellnessRatingQuestionLayout extends QuestionLayout {

  private Question question;

  private Button addAdditionalCommentsButton;
  /**
   * Holds each rating button in creation order; the click handler and setAnswer both walk it so
   * that only the button matching the answer stays selected.
   */
  private List<Button> ratingButtons = new ArrayList<>();
  private EditText moreCommentsEditText;
  private LinearLayout additionalCommentsContainer;
  private TextInputLayout textInputLayout;
  /**
   * The text of the last clicked button, or whatever setAnswer received; null until either
   * happens.
   */
  private String answer;

  public WellnessRatingQuestionLayout(Context context, Question question) {
    super(context);
    this.question = question;
    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    inflater.inflate(R.layout.wellness_rating_question, this, true);

    TextView questionTextView = findViewById(R.id.question_text_view);
    TextView charLimitTextView = findViewById(R.id.char_limit_text_view);
    addAdditionalCommentsButton = findViewById(R.id.button_add_additional_comments);
    moreCommentsEditText = findViewById(R.id.text_area_additional_comments);
    additionalCommentsContainer = findViewById(R.id.additional_comments_container);
    textInputLayout = findViewById(R.id.text_container);

    // For example, a required question "Sleep quality" is shown as "Sleep quality *".
    String questionText = question.getIsRequired() ? question.getQuestion() + " *" : question.getQuestion();

    // The disabled flag is checked first, so it wins when comments are both disabled and required.
    if (question.getIsAdditionalCommentsDisabled()) {
      // hide text area when additional comments are disabled
      this.additionalCommentsContainer.setVisibility(GONE);
      addAdditionalCommentsButton.setVisibility(GONE);
    } else if (question.getIsAdditionalCommentsRequired()) {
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
    // Clearing both rows first leaves them holding only the buttons and tooltips built below.
    responsesLayout.removeAllViews();
    tooltipsLayout.removeAllViews();

    // rating buttons and tooltips are only added when the scale is defined
    if (question.getMinRatingScale() != null && question.getMaxRatingScale() != null) {
      if (question.getHasNA()) {
        // N/A is represented by a button labelled "0" placed before the scale, so choosing N/A
        // stores the answer "0".
        addRatingButtonToLayout("0", responsesLayout);
      }
      // The range is inclusive: min 1 and max 5 give buttons "1" to "5", or "0" to "5" with N/A;
      // if min exceeds max, no scale buttons are added.
      for (int i = question.getMinRatingScale(); i <= question.getMaxRatingScale(); i++) {
        addRatingButtonToLayout(Integer.toString(i), responsesLayout);
      }

      if (question.getRatingTooltips() != null && !question.getRatingTooltips().isEmpty()) {
        if (question.getHasNA()) {
          // add N/A as the first tooltip
          addTooltipToLayout("N/A", tooltipsLayout);
        }

        // "Poor,OK,Good" yields three labels; their count is not checked against the buttons, so
        // labels line up with buttons only when the counts match.
        String[] ratingTooltips = question.getRatingTooltips().split(",");
        for (String tooltipText : ratingTooltips) {
          addTooltipToLayout(tooltipText, tooltipsLayout);
        }
      }
    }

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

    // Either positive limit turns the counter on: min 10 and max 200 show "(10 - 200 characters)"
    // with a counter capped at 200; with only a minimum set, the cap passed is 0.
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

  /**
   * Each button is registered in ratingButtons and wrapped in a weight-1 LinearLayout with zero
   * width, so every button gets an equal, centred share of the row.
   */
  private void addRatingButtonToLayout(String buttonText, LinearLayout layout) {
    Button button = new Button(getContext());
    button.setText(buttonText);
    button.setBackgroundResource(R.drawable.questionnaire_response_selector);
    // 45dp is converted to pixels for both sides, giving a square button whatever the screen
    // density.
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
        // The loop has already deselected the clicked button, so this toggle always ends with it
        // selected.
        view.setSelected(!view.isSelected());
        // Stores the label itself, for example "4".
        answer = ((Button)view).getText().toString();
      }
    });
    ratingButtons.add(button);

    LinearLayout wrapperLayout = new LinearLayout(getContext());
    wrapperLayout.setLayoutParams(new LinearLayout.LayoutParams(
      0,
      LinearLayout.LayoutParams.WRAP_CONTENT,
      1));
    wrapperLayout.setGravity(Gravity.CENTER);
    // Turning clipping off lets the button draw beyond the wrapper's bounds.
    wrapperLayout.setClipChildren(false);
    wrapperLayout.setClipToPadding(false);
    wrapperLayout.addView(button);
    layout.addView(wrapperLayout);
  }

  /**
   * Uses the same weight-1 wrapper as the buttons, so each tooltip sits in an equal-width column.
   */
  private void addTooltipToLayout(String tooltipText, LinearLayout layout) {
    TextView textView = new TextView(getContext());
    textView.setText(tooltipText);
    // getDimension already returns pixels, so the PX unit keeps the size from being scaled a
    // second time.
    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.question_tooltip_text_size));
    textView.setGravity(Gravity.CENTER);
    textView.setLayoutParams(new LinearLayout.LayoutParams(
      LinearLayout.LayoutParams.WRAP_CONTENT,
      LinearLayout.LayoutParams.WRAP_CONTENT
    ));

    LinearLayout wrapperLayout = new LinearLayout(getContext());
    wrapperLayout.setLayoutParams(new LinearLayout.LayoutParams(
      0,
      LinearLayout.LayoutParams.WRAP_CONTENT,
      1));
    wrapperLayout.setGravity(Gravity.CENTER);
    wrapperLayout.addView(textView);
    layout.addView(wrapperLayout);
  }

  @Override
  public String getAnswer() {
    return answer;
  }

  @Override
  public String getComments() {
    // Returns the typed text even while the comments container is hidden.
    return moreCommentsEditText.getText().toString();
  }

  @Override
  public Question getQuestion() {
    return question;
  }

  /**
   * A value with no matching label, null included, is still stored but leaves every button
   * unselected.
   */
  @Override
  public void setAnswer(String answer) {
    this.answer = answer;
    for (Button button : ratingButtons) {
      if (button.getText().equals(answer)) {
        button.setSelected(true);
      } else {
        button.setSelected(false);
      }
    }
  }

  @Override
  public void setComments(String comments) {
    this.moreCommentsEditText.setText(comments);
    // Only non-empty comments reveal the area; null or empty leaves the visibility the constructor
    // chose.
    if (comments != null && !comments.isEmpty()) {
      this.additionalCommentsContainer.setVisibility(VISIBLE);
    }
  }

  @Override
  public void setQuestion(Question question) {
    this.question = question;
  }
}
