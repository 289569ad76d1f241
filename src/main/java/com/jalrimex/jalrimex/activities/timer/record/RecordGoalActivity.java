/*
 * Shows one team's players who are currently playing in a match, and records a goal when one of
 * them is tapped. The intent carries the match, scoring team and opposing team ids, and onCreate
 * shows an error dialog that finishes the activity if any of them cannot be loaded. Two switches
 * mark the goal as a penalty or an own goal and turn each other off. The own-goal switch also
 * changes which team's players the list shows. The list is filled in onResume, and a tap records
 * the event, sends event data to the watch and finishes with a result.
 */
package com.jalrimex.jalrimex.activities.timer.record;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrimex.jalrimex.R;
import com.jalrimex.jalrimex.activities.timer.TimerRecordFragment;
import com.jalrimex.jalrimex.common.model.MatchEventManager;
import com.jalrimex.jalrimex.common.model.PlayerManager;
import com.jalrimex.jalrimex.common.model.dao.Player;
import com.jalrimex.jalrimex.common.model.dao.Team;

import java.util.ArrayList;
import java.util.List;

public class RecordGoalActivity
        extends AbstractTimerRecordActivity
{
    /**
     * Team whose players the list shows: the scoring team normally, and the opposing team while
     * the own-goal switch is on.
     */
    private Team                selectedTeam;
    private Team                opposingTeam;
    private SwitchCompat        penaltySwitch;
    private SwitchCompat        ownGoalSwitch;
    private RecyclerViewAdapter recyclerViewAdapter;

    /**
     * Builds the launch intent. onCreate reads the opposing team id back with -1 as its default,
     * so a caller that leaves it out gets the error dialog.
     */
    public static Intent newIntent(Activity activity,
                                   long matchId,
                                   long teamId,
                                   long opposingTeamId)
    {
        Intent intent = new Intent(activity, RecordGoalActivity.class);
        intent.putExtra(MATCH_ID_INTENT_PARAM, matchId);
        intent.putExtra(TEAM_ID_INTENT_PARAM, teamId);
        intent.putExtra(OPPOSING_TEAM_ID_INTENT_PARAM, opposingTeamId);
        return intent;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_record_goal);

        setupToolbar();

        // The adapter starts with an empty list, so no rows show until reloadFromDatabase runs in
        // onResume, which comes after onCreate has set selectedTeam.
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerViewAdapter = new RecyclerViewAdapter();
        recyclerView.setAdapter(recyclerViewAdapter);

        final TextView selectPlayerTextView = findViewById(R.id.select_player_text_view);

        penaltySwitch = findViewById(R.id.penalty_switch);
        // Turning penalty on clears own goal, and the own-goal listener then restores the scoring
        // team's players; turning penalty off changes nothing else.
        penaltySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked)
            {
                if (isChecked) {
                    if (ownGoalSwitch.isChecked()) {
                        ownGoalSwitch.setChecked(false);
                    }
                }
            }
        });

        ownGoalSwitch = findViewById(R.id.own_goal_switch);
        ownGoalSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked)
            {
                // While own goal is on, the player is picked from the opposing team, so the prompt
                // names that team and the list is reloaded from it.
                selectedTeam = isChecked ? opposingTeam : team;

                if (isChecked) {
                    selectPlayerTextView
                            .setText(String.format("Select player (from %s)", opposingTeam.getFullName()));
                } else {
                    selectPlayerTextView.setText("Select player");
                }
                recyclerViewAdapter.reloadFromDatabase();

                // The two flags are kept exclusive; for example, checking own goal while penalty
                // is on shows the opposing players and then turns penalty off.
                if (isChecked && penaltySwitch.isChecked()) {
                    penaltySwitch.setChecked(false);
                }
            }
        });

        setTeamAndMatch();
        // -1 is the default when the extra is missing. The dialog's OK button finishes the
        // activity, and the early return leaves selectedTeam and the title unset.
        long opposingTeamId = getIntent().getLongExtra(OPPOSING_TEAM_ID_INTENT_PARAM, -1);
        if (opposingTeamId == -1) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Error loading data");
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(final DialogInterface dialog, final int which)
                {
                    finish();
                }
            });
            builder.show();
            return;
        }
        opposingTeam = Team.getDao().queryForId(opposingTeamId);

        // After setTeamAndMatch, any of the three records that could not be loaded ends setup the
        // same way as a missing id.
        if (match == null || team == null || opposingTeam == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Error loading data");
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(final DialogInterface dialog, final int which)
                {
                    finish();
                }
            });
            builder.show();
            return;
        }
        // The list starts with the scoring team's players, and the own-goal listener switches this
        // when the switch is toggled.
        selectedTeam = team;
        setTitle("Record goal (" + team.getShortName().toUpperCase() + ")");
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Reloading on every resume refreshes who is currently playing whenever the activity comes
        // back to the foreground.
        recyclerViewAdapter.reloadFromDatabase();
    }

    private class RecyclerViewAdapter
            extends RecyclerView.Adapter<RecordPlayerViewHolder>
    {
        /**
         * Replaced as a whole on each reload rather than edited in place, and empty before the
         * first reload.
         */
        private List<Player> players = new ArrayList<>(); ///< the players

        @Override
        public int getItemCount()
        {
            return players.size();
        }

        public void reloadFromDatabase()
        {
            // Takes the players PlayerManager reports as currently playing for selectedTeam in
            // this match, then redraws every row.
            players = PlayerManager.findCurrentlyPlaying(match, selectedTeam);
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(final RecordPlayerViewHolder holder, final int position)
        {
            final Player player = players.get(position);
            // No selected player is passed, so no row shows a tick, and a single tap records the
            // goal straight away.
            holder.onBind(player, null, new View.OnClickListener()
            {
                @Override
                public void onClick(final View v)
                {
                    // The goal is recorded against the activity's team with the tapped player and
                    // both switch states, whichever team the list was drawn from.
                    MatchEventManager
                            .recordGoal(match, team, player, penaltySwitch.isChecked(), ownGoalSwitch.isChecked());
                    sendAllEventDataToWatch(match);

                    Intent intent = new Intent();
                    // The result returns RESULT_OK with the event-recorded flag under the key that
                    // TimerRecordFragment defines.
                    intent.putExtra(TimerRecordFragment.MATCH_EVENT_RECORDED_INTENT_RESULT, true);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            });
        }

        @Override
        public RecordPlayerViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType)
        {
            View view =
                    getLayoutInflater().inflate(R.layout.cell_circle_subtitle, parent, false);
            return new RecordPlayerViewHolder(view);
        }
    }
}
