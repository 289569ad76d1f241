/*
 * Holds one row of the answers list, built on the platform two-line list item. text1 shows the
 * match team names; text2 shows the questionnaire title and the formatted date. onBind reloads the
 * questionnaire before reading its title.
 */
package com.jalrimex.jalrimex.activities.wellness;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalrimex.jalrimex.common.model.dao.Questionnaire;
import com.jalrimex.jalrimex.common.model.dao.QuestionnaireResponse;

public class WellnessAnswerViewHolder extends RecyclerView.ViewHolder {

    private final TextView titleView;
    private final TextView subtitleView;


    public WellnessAnswerViewHolder(View itemView) {
        super(itemView);
        this.titleView = itemView.findViewById(android.R.id.text1);
        this.subtitleView = itemView.findViewById(android.R.id.text2);
    }

    /**
     * Empty body: the title and greyedOut arguments have no effect on the row.
     */
    public void setTitle(String title, boolean greyedOut) {
    }

    public void onBind(QuestionnaireResponse qr, View.OnClickListener listener, View.OnLongClickListener longClickListener) {
        titleView.setText(qr.getMatchTeamNames());
        Questionnaire questionnaire = qr.getQuestionnaire();
        String subtitle = "";
        if (questionnaire != null) {
            Questionnaire.getDao().refresh(questionnaire);
            subtitle = questionnaire.getTitle();
            if (subtitle == null) {
                subtitle = "";
            }
        }
        // Example: the title "Weekly" gives "Weekly - " followed by the date. With no
        // questionnaire or a null title, the subtitle starts with " - ".
        subtitle += " - " + qr.getFormattedDate();
        subtitleView.setText(subtitle);

        // Only the click listener is attached to the row; the long-click listener passed in is not
        // used.
        itemView.setOnClickListener(listener);
    }
}
