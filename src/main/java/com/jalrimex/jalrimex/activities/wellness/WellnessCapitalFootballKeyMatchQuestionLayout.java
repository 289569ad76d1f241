/*
 * Builds a form of three key-decision rows and turns it into one text answer. Each row has a
 * minute spinner, a decision-type spinner, a free-text field and an assessor-opinion spinner. Each
 * of the nine spinners gets its own MultiSelectAdapter, which supplies that spinner's rows and, as
 * its selection listener, records the chosen text. Row 0 of every adapter is a gray hint, so real
 * items sit one position later than their list index. getAnswer reads each adapter back through
 * its spinner, and getComments supplies nothing.
 */
package com.jalrimex.jalrimex.activities.wellness;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalrimex.jalrimex.R;
import com.jalrimex.jalrimex.common.model.dao.Question;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WellnessCapitalFootballKeyMatchQuestionLayout extends QuestionLayout {
    /**
     * Free-text on-field decision for rows 1 to 3. getAnswer reads each field only when the time
     * spinner of the same row has a selection.
     */
    private EditText onFieldDecisionEditText1;
    private EditText onFieldDecisionEditText2;
    private EditText onFieldDecisionEditText3;

    /**
     * Spinners for rows 1 to 3. Each holds its own MultiSelectAdapter, which getAnswer recovers
     * with getAdapter() and a cast.
     */
    private Spinner timeSpinner1;
    private Spinner timeSpinner2;
    private Spinner timeSpinner3;
    private Spinner decisionTypeSpinner1;
    private Spinner decisionTypeSpinner2;
    private Spinner decisionTypeSpinner3;

    private Spinner assessorOpinionSpinner1;
    private Spinner assessorOpinionSpinner2;
    private Spinner assessorOpinionSpinner3;


    private Question question;
    private Context context;

    /**
     * Picks which list a MultiSelectAdapter shows and which gray hint its row 0 shows.
     */
    private enum SpinnerType {TIME, DECISION_TYPE, ASSESSOR_OPINION};

    /**
     * Choice lists read by every adapter of the matching type through getItems. Each call copies
     * them into a new list, so the spinners show the order given here.
     */
    ArrayList<String> decisionTypes = new ArrayList<>(Arrays.asList(new String[]{"Red Card Decision", "Goal Allowed / Disallowed", "Penalty Area Decision", "Crucial Offside Situation", "Other"}));
    ArrayList<String> opinionTypes = new ArrayList<>(Arrays.asList(new String[]{"Agree", "Support", "Doubtful", "Disagree"}));


    public WellnessCapitalFootballKeyMatchQuestionLayout(Context context, Question question) {
        super(context);

        this.context = context;
        this.question = question;

        LayoutInflater inflater = (LayoutInflater)context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);

        // Inflating with attachToRoot set to true adds the layout as children of this view, which
        // is what lets the findViewById calls below find the spinners and fields.
        inflater.inflate(R.layout.wellness_capital_football_key_match_question, this, true);

        TextView questionTextView = findViewById(R.id.question_text_view);

        timeSpinner1 = findViewById(R.id.time_1);
        timeSpinner2 = findViewById(R.id.time_2);
        timeSpinner3 = findViewById(R.id.time_3);

        decisionTypeSpinner1 = findViewById(R.id.decision_type_1);
        decisionTypeSpinner2 = findViewById(R.id.decision_type_2);
        decisionTypeSpinner3 = findViewById(R.id.decision_type_3);

        assessorOpinionSpinner1 = findViewById(R.id.assessor_opinion_1);
        assessorOpinionSpinner2 = findViewById(R.id.assessor_opinion_2);
        assessorOpinionSpinner3 = findViewById(R.id.assessor_opinion_3);

        onFieldDecisionEditText1 = findViewById(R.id.on_field_decision_1);
        onFieldDecisionEditText2 = findViewById(R.id.on_field_decision_2);
        onFieldDecisionEditText3 = findViewById(R.id.on_field_decision_3);


        // A required question is marked by appending " *" to its text.
        if (question.getIsRequired()) {
            questionTextView.setText(question.getQuestion() + " *");
        } else {
            questionTextView.setText(question.getQuestion());
        }

        // Each spinner gets a separate adapter because the adapter stores that spinner's selected
        // text; a shared adapter would make rows overwrite each other's answer. Setting the same
        // object as the listener keeps the recorded selection tied to the rows it supplied.
        MultiSelectAdapter adapter1 = new MultiSelectAdapter(context, question, SpinnerType.TIME);
        timeSpinner1.setAdapter(adapter1);
        timeSpinner1.setOnItemSelectedListener(adapter1);

        MultiSelectAdapter adapter2 = new MultiSelectAdapter(context, question, SpinnerType.TIME);
        timeSpinner2.setAdapter(adapter2);
        timeSpinner2.setOnItemSelectedListener(adapter2);

        MultiSelectAdapter adapter3 = new MultiSelectAdapter(context, question, SpinnerType.TIME);
        timeSpinner3.setAdapter(adapter3);
        timeSpinner3.setOnItemSelectedListener(adapter3);

        MultiSelectAdapter adapter4 = new MultiSelectAdapter(context, question, SpinnerType.DECISION_TYPE);
        decisionTypeSpinner1.setAdapter(adapter4);
        decisionTypeSpinner1.setOnItemSelectedListener(adapter4);

        MultiSelectAdapter adapter5 = new MultiSelectAdapter(context, question, SpinnerType.DECISION_TYPE);
        decisionTypeSpinner2.setAdapter(adapter5);
        decisionTypeSpinner2.setOnItemSelectedListener(adapter5);

        MultiSelectAdapter adapter6 = new MultiSelectAdapter(context, question, SpinnerType.DECISION_TYPE);
        decisionTypeSpinner3.setAdapter(adapter6);
        decisionTypeSpinner3.setOnItemSelectedListener(adapter6);

        MultiSelectAdapter adapter7 = new MultiSelectAdapter(context, question, SpinnerType.ASSESSOR_OPINION);
        assessorOpinionSpinner1.setAdapter(adapter7);
        assessorOpinionSpinner1.setOnItemSelectedListener(adapter7);

        MultiSelectAdapter adapter8 = new MultiSelectAdapter(context, question, SpinnerType.ASSESSOR_OPINION);
        assessorOpinionSpinner2.setAdapter(adapter8);
        assessorOpinionSpinner2.setOnItemSelectedListener(adapter8);

        MultiSelectAdapter adapter9 = new MultiSelectAdapter(context, question, SpinnerType.ASSESSOR_OPINION);
        assessorOpinionSpinner3.setAdapter(adapter9);
        assessorOpinionSpinner3.setOnItemSelectedListener(adapter9);
    }

    @Override
    public String getAnswer() {
        // Builds the answer row by row and skips any row whose time selection is empty. Each kept
        // row adds three lines and a blank line. For example, time 45", type Penalty Area
        // Decision, text Play on and opinion Agree give 45" Penalty Area Decision, then Play on,
        // then Agree. With no row timed, the result is the empty string.
        String ret = "";

        if (!((MultiSelectAdapter)timeSpinner1.getAdapter()).getSelectedAnswer().isEmpty()) {
            String timeAnswer = ((MultiSelectAdapter) timeSpinner1.getAdapter()).getSelectedAnswer();
            String decisionType = ((MultiSelectAdapter)decisionTypeSpinner1.getAdapter()).getSelectedAnswer();
            String decisionText = onFieldDecisionEditText1.getText().toString();
            String assessorOpinion = ((MultiSelectAdapter)assessorOpinionSpinner1.getAdapter()).getSelectedAnswer();
            ret += String.format("%s %s\n", timeAnswer, decisionType);
            ret += String.format("%s\n%s\n\n", decisionText, assessorOpinion);
        }

        // Row 2 uses the same rule and format, appended after row 1, so the row order in the
        // answer is always 1, 2, 3.
        if (!((MultiSelectAdapter)timeSpinner2.getAdapter()).getSelectedAnswer().isEmpty()) {
            String timeAnswer = ((MultiSelectAdapter) timeSpinner2.getAdapter()).getSelectedAnswer();
            String decisionType = ((MultiSelectAdapter)decisionTypeSpinner2.getAdapter()).getSelectedAnswer();
            String decisionText = onFieldDecisionEditText2.getText().toString();
            String assessorOpinion = ((MultiSelectAdapter)assessorOpinionSpinner2.getAdapter()).getSelectedAnswer();
            ret += String.format("%s %s\n", timeAnswer, decisionType);
            ret += String.format("%s\n%s\n\n", decisionText, assessorOpinion);
        }

        if (!((MultiSelectAdapter)timeSpinner3.getAdapter()).getSelectedAnswer().isEmpty()) {

            String timeAnswer = ((MultiSelectAdapter) timeSpinner3.getAdapter()).getSelectedAnswer();
            String decisionType = ((MultiSelectAdapter)decisionTypeSpinner3.getAdapter()).getSelectedAnswer();
            String decisionText = onFieldDecisionEditText3.getText().toString();
            String assessorOpinion = ((MultiSelectAdapter)assessorOpinionSpinner3.getAdapter()).getSelectedAnswer();
            ret += String.format("%s %s\n", timeAnswer, decisionType);
            ret += String.format("%s\n%s\n\n", decisionText, assessorOpinion);
        }

        return ret;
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
    public String getComments() {
        // This form has no comments field, so nothing is returned.
        return null;
    }

    /**
     * Supplies one spinner's rows and records its choice, with the same instance set as that
     * spinner's selection listener. Position 0 is the hint row, and positions 1 to n map to
     * getItems() index i - 1.
     */
    class MultiSelectAdapter extends BaseAdapter implements AdapterView.OnItemSelectedListener {
        /**
         * Null until the spinner first reports a selection. After that it holds the chosen text,
         * or an empty string when position 0 is reported.
         */
        private String selectedAnswer = null;
        private final Context context;
        private Question question;
        private SpinnerType spinnerType;

        public  MultiSelectAdapter(Context context, Question question, SpinnerType spinnerType) {
            this.context = context;
            this.question = question;
            this.spinnerType = spinnerType;
        }

        /**
         * Rebuilt on every call instead of cached. TIME gives 90 labels, 1" to 90", from i + 1
         * plus a double quote; for example, i = 44 gives 45".
         */
        private List<String> getItems() {
            List<String> list = new ArrayList<>();

            if (spinnerType == SpinnerType.TIME) {
                for (int i = 0; i < 90; i++) {
                    list.add(String.format("%d\"", i + 1));
                }
            } else if (spinnerType == SpinnerType.DECISION_TYPE) {
                list.addAll(decisionTypes);
            } else if (spinnerType == SpinnerType.ASSESSOR_OPINION) {
                list.addAll(opinionTypes);
            }

            return list;
        }

        @Override
        public int getCount() {
            // One extra entry for the hint row, giving 91 for TIME, 6 for DECISION_TYPE and 5 for
            // ASSESSOR_OPINION.
            return getItems().size() + 1;
        }

        @Override
        public Object getItem(int i) {
            // The hint row has no backing item, so position 0 gives null.
            if (i == 0) {
                return null;
            }

            return getItems().get(i - 1);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public boolean isEnabled(int position) {
            // Keeps the hint row from being picked in the dropdown, so it only appears as the
            // spinner's starting position.
            return position != 0;
        }

        public String getSelectedAnswer() {
            return selectedAnswer;
        }


        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            LayoutInflater inflater = (LayoutInflater)context.getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);

            View row = inflater.inflate(android.R.layout.simple_list_item_1, viewGroup, false);
            // The padding below converts 6dp to pixels, truncating after adding 0.5. At density
            // 2.0 that is 12.5, which becomes 12 px; at 1.5 it is 9.5, which becomes 9 px.
            TextView textView = row.findViewById(android.R.id.text1);

            // Add 6dp of right padding
            textView.setPadding(0, 0, (int) (6 * getResources().getDisplayMetrics().density + 0.5f), 0);
            textView.setGravity(Gravity.END);

            // The hint row is gray and labelled by spinner type; real items are black and show the
            // item text.
            if (i == 0) {

                textView.setTextColor(Color.GRAY);

                if (spinnerType == SpinnerType.TIME) {
                    textView.setText("Time");
                } else if (spinnerType == SpinnerType.DECISION_TYPE) {
                    textView.setText("Type of Decision");
                } else if (spinnerType == SpinnerType.ASSESSOR_OPINION) {
                    textView.setText("Assessor Opinion");
                } else {
                    // Reached only when spinnerType is null, since all three enum values are
                    // handled above.
                    textView.setText("Select one");
                }

            } else {
                textView.setTextColor(Color.BLACK);
                textView.setText(getItems().get(i - 1));
            }

            return row;
        }

        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            // Position i records item i - 1; for example, i = 3 on a DECISION_TYPE spinner records
            // Penalty Area Decision. Position 0 records an empty string, which getAnswer treats as
            // no time chosen.
            if (i > 0) {
                selectedAnswer = getItems().get(i - 1);
            } else {
                selectedAnswer  = "";
            }
        }

        /**
         * Leaves the last recorded answer as it is.
         */
        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    }
}
