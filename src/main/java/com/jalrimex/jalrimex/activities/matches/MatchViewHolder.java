/*
 * Fills a match row from a Match: two-letter initials in the circle, the teams' full names as the
 * label, and the start time as details when one is set; the click and long-click handlers go on
 * the select button only.
 */
package com.jalrimex.jalrimex.activities.matches;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jalrimex.jalrimex.R;
import com.jalrimex.jalrimex.common.model.dao.Match;
import com.jalrimex.jalrimex.common.model.dao.Team;

import java.text.SimpleDateFormat;

public class MatchViewHolder extends AbstractMatchViewHolder {

    private final TextView circleTextView;
    private final TextView textView;
    private final TextView detailsTextView;
    private final Button selectButton;

    public MatchViewHolder(View itemView) {
        super(itemView);
        this.circleTextView = itemView.findViewById(R.id.circle_text_view);
        this.textView = itemView.findViewById(R.id.label_text_view);
        this.detailsTextView = itemView.findViewById(R.id.details_text_view);
        this.selectButton = itemView.findViewById(R.id.select_button);
    }

    @Override
    public void onBind(Match match, View.OnClickListener onClickListener, View.OnLongClickListener onLongClickListener) {
        // A null match leaves the row and its listeners as they were.
        if (match == null) { return; }
        selectButton.setOnClickListener(onClickListener);
        selectButton.setOnLongClickListener(onLongClickListener);

        Team homeTeam = match.getHomeTeam();
        Team awayTeam = match.getAwayTeam();
        if (homeTeam == null || awayTeam == null) {
            // A recycled row shows nothing of the match it showed before.
            circleTextView.setText("");
            detailsTextView.setVisibility(View.GONE);
            textView.setText("Un-configured match");
        } else {
            // Both teams are refreshed through their DAO before their names are read below.
            Team.getDao().refresh(homeTeam);
            Team.getDao().refresh(awayTeam);

            // First character of each short name, upper-cased and joined, e.g. home "abc" and away
            // "xyz" give "AX".
            circleTextView.setText(homeTeam.getShortName().toUpperCase().substring(0, 1) + awayTeam.getShortName().toUpperCase().substring(0, 1));
            textView.setText(homeTeam.getFullName() + " vs " + awayTeam.getFullName());

            if (match.getStartedAt() != null) {
                detailsTextView.setVisibility(View.VISIBLE);
                // Day/month/two-digit year, then 12-hour time with an AM/PM marker; the details
                // line is hidden when no start time is set, so a recycled row drops the old one.
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yy, h:mm aa");
                detailsTextView.setText(dateFormat.format(match.getStartedAt()));
            } else {
                detailsTextView.setVisibility(View.GONE);
            }
        }
    }
}
