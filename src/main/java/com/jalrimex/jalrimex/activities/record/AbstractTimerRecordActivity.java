/*
 * Base for the record activities: it reads the match and team ids from the launching intent and
 * loads both rows from the local database into protected fields for the subclasses.
 */
package com.jalrimex.jalrimex.activities.record;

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

    /**
     * Missing extras come back as the default of -1. If either id is missing, an error dialog that
     * finishes the activity on OK is shown and both fields stay null, so callers still null-check
     * match and team afterwards.
     */
    protected void setTeamAndMatch() {
        long matchId = getIntent().getLongExtra(MATCH_ID_INTENT_PARAM, -1);
        long teamId = getIntent().getLongExtra(TEAM_ID_INTENT_PARAM, -1);
        if ((matchId == -1) || (teamId == -1)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Error loading data");
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            builder.show();
            return;
        }
        this.team = Team.getDao().queryForId(teamId);
        this.match = Match.getDao().queryForId(matchId);
    }
}
