/*
 * Shows a question as a single-choice spinner and reports the raw text of the chosen option. The
 * constructor splits answerChoices on commas and installs one MultiSelectAdapter that feeds the
 * spinner and, as its listener, stores the selection. getAnswer reads that stored text. setAnswer
 * restores a saved answer by storing it in the adapter and moving the spinner to the matching
 * position. Position 0 is a gray prompt, so choice k sits at position k + 1.
 */
package com.jalrimex.jalrimex.activities.wellness;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalrimex.jalrimex.R;
import com.jalrimex.jalrimex.common.model.dao.Question;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class WellnessMultiSelectSingleAnswerQuestionLayout extends QuestionLayout {
    private Spinner multiSelectSpinner;
    private Question question;
    private Context context;
    private List<String> answerChoicesArray = new ArrayList<String>();

    public WellnessMultiSelectSingleAnswerQuestionLayout(Context context, Question question) {
        super(context);

        this.context = context;
        this.question = question;

        // Choices are kept raw here. The "<comma/>" replacement goes only into answerMap and the
        // row labels, so answers and setAnswer matching use the unreplaced text.
        answerChoicesArray = Arrays.asList(question.getAnswerChoices().split(","));

        Map<String, Boolean> answerMap = new LinkedHashMap<>();

        for (int i = 0; i < answerChoicesArray.size(); i++) {
            answerMap.put(answerChoicesArray.get(i).replace("<comma/>", ","), false);
        }

        LayoutInflater inflater = (LayoutInflater)context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.wellness_multi_select_single_answer_question, this, true);

        TextView questionTextView = findViewById(R.id.question_text_view);

        multiSelectSpinner = findViewById(R.id.multi_select_spinner);

        if (question.getIsRequired()) {
            questionTextView.setText(question.getQuestion() + " *");
        } else {
            questionTextView.setText(question.getQuestion());
        }

        MultiSelectAdapter adapter = new MultiSelectAdapter(context, question);
        multiSelectSpinner.setAdapter(adapter);
        multiSelectSpinner.setOnItemSelectedListener(adapter);
    }

    @Override
    public String getAnswer() {
        // Null until a real choice is picked or setAnswer stores one. Moving back to the prompt
        // does not clear it.
        return ((MultiSelectAdapter)multiSelectSpinner.getAdapter()).getSelectedAnswer();
    }

    @Override
    public Question getQuestion() {
        return question;
    }

    @Override
    public void setAnswer(String answer) {
        // A null or empty answer leaves both the spinner position and the stored answer unchanged.
        if (answer == null || answer.isEmpty()) {
            return;
        }

        ((MultiSelectAdapter)multiSelectSpinner.getAdapter()).setSelectedAnswer(answer);

        // The answer is stored before this search, so it is kept even when no choice matches. The
        // first equal choice at index i selects position i + 1; for example, an answer equal to
        // the second choice selects position 2.
        for (int i = 0; i < answerChoicesArray.size(); i++) {
            if (answerChoicesArray.get(i).equals(answer)) {
                multiSelectSpinner.setSelection(i + 1);
                return;
            }
        }
    }


    @Override
    public void setQuestion(Question question) {
        this.question = question;
    }

    @Override
    public String getComments() {
        return null;
    }

    /**
     * Row source and selection listener for the single spinner. It reads the outer
     * answerChoicesArray directly, so the rows always match what setAnswer searches.
     */
    class MultiSelectAdapter extends BaseAdapter implements AdapterView.OnItemSelectedListener {
        private String selectedAnswer;
        private final Context context;
        private Question question;

        public  MultiSelectAdapter(Context context, Question question) {
            this.context = context;
            this.question = question;
        }


        @Override
        public int getCount() {
            // Adds one for the prompt row, so three choices give a count of 4.
            return answerChoicesArray.size() + 1;
        }

        @Override
        public Object getItem(int i) {
            return answerChoicesArray.get(i - 1);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public boolean isEnabled(int position) {
            // The prompt row cannot be picked from the dropdown.
            return position != 0;
        }

        public String getSelectedAnswer() {
            return selectedAnswer;
        }

        public void setSelectedAnswer(String selectedAnswer) {
            this.selectedAnswer = selectedAnswer;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            LayoutInflater inflater = (LayoutInflater)context.getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);

            View row = inflater.inflate(android.R.layout.simple_list_item_1, viewGroup, false);
            TextView textView = row.findViewById(android.R.id.text1);

            // Long choices wrap to at most two lines.
            textView.setMaxLines(2);

            if (i == 0) {

                textView.setTextColor(Color.GRAY);

                // The prompt wording follows the question's response type: Select multiple for
                // MULTI_CHOICE_MULTI_ANSWER and Select one otherwise.
                if (this.question.getResponseTypeEnum() == Question.ResponseTypeEnum.MULTI_CHOICE_MULTI_ANSWER) {
                    textView.setText("Select multiple");
                } else {
                    textView.setText("Select one");
                }

            } else {
                textView.setTextColor(Color.BLACK);
                // Only the displayed label turns <comma/> into a comma; the stored selection keeps
                // the raw text.
                textView.setText(answerChoicesArray.get(i - 1).replace("<comma/>", ","));
            }

            return row;
        }

        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            // Position i stores choice i - 1 in raw form, and position 0 is ignored.
            if (i > 0) {
                selectedAnswer = answerChoicesArray.get(i - 1);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    }

}
