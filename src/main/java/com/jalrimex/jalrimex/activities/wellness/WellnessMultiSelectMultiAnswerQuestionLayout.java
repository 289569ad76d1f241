/*
 * Shows a question with a searchable multi-select spinner and keeps the chosen options as one
 * comma-separated answer. The constructor splits answerChoices on commas, gives the spinner each
 * piece with <comma/> shown as a comma, and registers a listener. Each time the spinner reports
 * its items, the listener rebuilds selectedAnswer from scratch, and getAnswer returns that latest
 * string.
 */
package com.jalrimex.jalrimex.activities.wellness;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.androidbuts.multispinnerfilter.KeyPairBoolData;
import com.androidbuts.multispinnerfilter.MultiSpinnerListener;
import com.androidbuts.multispinnerfilter.MultiSpinnerSearch;
import com.jalrimex.jalrimex.R;
import com.jalrimex.jalrimex.common.model.dao.Question;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class WellnessMultiSelectMultiAnswerQuestionLayout extends QuestionLayout {
    private MultiSpinnerSearch multiSelectSpinner;
    /**
     * Null until the spinner's listener first fires. After that it holds the selected choices
     * joined by ", ", or an empty string when none are selected.
     */
    private String selectedAnswer;
    private Question question;
    private Context context;
    private List<String> answerChoicesArray = new ArrayList<String>();

    public WellnessMultiSelectMultiAnswerQuestionLayout(Context context, Question question) {
        super(context);

        this.context = context;
        this.question = question;

        // Plain commas separate choices, so a comma inside a choice is written as <comma/>. The
        // list keeps that raw text, and the answer built below carries <comma/> even where the
        // spinner displays a comma.
        answerChoicesArray = Arrays.asList(question.getAnswerChoices().split(","));

        Map<String, Boolean> answerMap = new LinkedHashMap<>();

        ArrayList<KeyPairBoolData> listArray0 = new ArrayList<KeyPairBoolData>();

        for (int i = 0; i < answerChoicesArray.size(); i++) {
            String answerText = answerChoicesArray.get(i).replace("<comma/>", ",");
            answerMap.put(answerText, false);

            KeyPairBoolData data = new KeyPairBoolData();
            data.setName(answerText);
            listArray0.add(data);
        }

        LayoutInflater inflater = (LayoutInflater)context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.wellness_multi_select_multi_answer_question, this, true);

        TextView questionTextView = findViewById(R.id.question_text_view);

        multiSelectSpinner = findViewById(R.id.multi_select_spinner);

        if (question.getIsRequired()) {
            questionTextView.setText(question.getQuestion() + " *");
        } else {
            questionTextView.setText(question.getQuestion());
        }

        multiSelectSpinner.setItems(listArray0, new MultiSpinnerListener() {

            @Override
            public void onItemsSelected(List<KeyPairBoolData> items) {
                // Rebuild the answer from the full current selection
                selectedAnswer = "";
                for (int i = 0; i < items.size(); i++) {
                    if (items.get(i).isSelected()) {
                        if (!selectedAnswer.equals("")) {
                            selectedAnswer += ", ";
                        }
                        // Index i picks the raw choice, which relies on items keeping the order in
                        // which they were given to setItems. For example, with choices
                        // a,b<comma/>c,d and the last two selected, the answer is b<comma/>c, d.
                        selectedAnswer += answerChoicesArray.get(i);
                    }
                }
            }
        });

    }

    @Override
    public String getAnswer() {
        // Returns whatever the listener built most recently.
        return selectedAnswer;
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
        return null;
    }

}
