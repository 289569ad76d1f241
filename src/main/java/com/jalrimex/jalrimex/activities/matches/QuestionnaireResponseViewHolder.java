/*
 * Binds a pending questionnaire response row: the questionnaire's title on the first line and the
 * response's formatted date on the second, with the assessed referee's full name in parentheses
 * when one can be found.
 */
package com.jalrimex.jalrimex.activities.matches;

import android.view.View;
import android.widget.TextView;

import com.jalrimex.jalrimex.common.model.dao.AssessedReferee;
import com.jalrimex.jalrimex.common.model.dao.Questionnaire;
import com.jalrimex.jalrimex.common.model.dao.QuestionnaireResponse;

class QuestionnaireResponseViewHolder extends AbstractMatchViewHolder {

    private final TextView textView;
    private final TextView detailsTextView;

    public QuestionnaireResponseViewHolder(View itemView) {
        super(itemView);
        textView = itemView.findViewById(android.R.id.text1);
        detailsTextView = itemView.findViewById(android.R.id.text2);
    }

    @Override
    public void onBind(QuestionnaireResponse questionnaireResponse, View.OnClickListener onClickListener, View.OnLongClickListener onLongClickListener) {
        // Listeners go on both text views, not the row itself, so a tap or long press on either
        // line reaches the adapter's handlers.
        textView.setOnClickListener(onClickListener);
        detailsTextView.setOnClickListener(onClickListener);
        textView.setOnLongClickListener(onLongClickListener);
        detailsTextView.setOnLongClickListener(onLongClickListener);

        Questionnaire questionnaire = questionnaireResponse.getQuestionnaire();
        Questionnaire.getDao().refresh(questionnaire);
        textView.setText(questionnaire.getTitle());

        // Example: a date text D and referee R give "D (R)"; with no referee id, or no local
        // referee for it, the date alone is shown.
        String text = questionnaireResponse.getFormattedDate();
        if (questionnaireResponse.getAssessedRefereeId() != null) {
            AssessedReferee assessedReferee = AssessedReferee.refereeWithServerId(questionnaireResponse.getAssessedRefereeId());
            if (assessedReferee != null) {
                AssessedReferee.getDao().refresh(assessedReferee);
                text = String.format("%s (%s)", text, assessedReferee.getFullName());
            }
        }
        detailsTextView.setText(text);
    }
}
