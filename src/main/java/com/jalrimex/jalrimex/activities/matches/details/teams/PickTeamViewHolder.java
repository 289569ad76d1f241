/*
 * Binds one team row in the shared circle cell. The circle shows the first letter of the
 * upper-cased short name, and the label joins the names, e.g. full name Rovers with short name rov
 * gives "Rovers (ROV)". The details line is hidden, and only the select button receives the click
 * listener.
 */
package com.jalrimex.jalrimex.activities.matches.details.teams;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalrimex.jalrimex.R;
import com.jalrimex.jalrimex.common.model.dao.Team;

public class PickTeamViewHolder extends RecyclerView.ViewHolder {
    private final TextView circleTextView, textView;
    private final Button selectButton;

    public PickTeamViewHolder(View itemView) {
        super(itemView);

        circleTextView = itemView.findViewById(R.id.circle_text_view);
        textView = itemView.findViewById(R.id.label_text_view);

        TextView detailsTextView = itemView.findViewById(R.id.details_text_view);

        detailsTextView.setVisibility(View.GONE);

        selectButton = itemView.findViewById(R.id.select_button);
    }

    public void onBind(Team team, View.OnClickListener listener) {
        String shortName = team.getShortName().toUpperCase();

        // substring(0, 1) needs a short name of at least one character; CreateTeamActivity rejects
        // empty names.
        circleTextView.setText(shortName.substring(0, 1));
        textView.setText(String.format("%s (%s)", team.getFullName(), shortName));

        selectButton.setOnClickListener(listener);
    }
}
