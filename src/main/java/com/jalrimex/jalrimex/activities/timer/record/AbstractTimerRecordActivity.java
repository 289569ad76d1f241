/*
 * Base for record activities. It reads a match id and a team id from the launching intent and
 * loads both records through their DAOs into protected fields for subclasses. If either extra is
 * absent, it shows an error dialog whose OK button finishes the activity, and match and team stay
 * null.
 */
package com.jalrimex.jalrimex.activities.timer.record;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.jalrimex.jalrimex.activities.WearableDataLayerActivity;
import com.jalrimex.jalrimex.common.model.dao.Match;
import com.jalrimex.jalrimex.common.model.dao.Team;

public class AbstractTimerRecordActivity extends WearableDataLayerActivity {
    protected static final String MATCH_ID_INTENT_PARAM = "match_id";
    protected static final String TEAM_ID_INTENT_PARAM = "team_id";
    protected static final String OPPOSING_TEAM_ID_INTENT_PARAM = "opposing_team_id";
    protected Match match;
    protected Team team;

    protected void setTeamAndMatch() {
        long matchId = getIntent().getLongExtra(MATCH_ID_INTENT_PARAM, -1);
        long teamId = getIntent().getLongExtra(TEAM_ID_INTENT_PARAM, -1);

        // An absent extra comes back as the default -1, so -1 in either id marks missing launch
        // data.
        boolean failure = (matchId == -1 || teamId == -1);

        if (!failure) {
            team = Team.getDao().queryForId(teamId);
            match = Match.getDao().queryForId(matchId);
        } else {
            DialogInterface.OnClickListener action = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) { finish(); }
            };

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Error loading data");
            builder.setPositiveButton("OK", action);
            builder.show();
        }
    }
}
