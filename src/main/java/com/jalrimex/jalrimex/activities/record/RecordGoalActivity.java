/*
 * Records a goal for a chosen player in the match. onCreate binds a player list and two switches,
 * penalty and own goal, that clear each other so at most one stays on; switching own goal on or
 * off also moves the list between the opposing team's players and this team's. The match, team and
 * opposing team are loaded from intent ids. onResume fills the list with the players currently
 * playing for selectedTeam. Tapping a player saves the goal through MatchEventManager with both
 * switch states, sets a result carrying MATCH_EVENT_RECORDED_INTENT_RESULT and finishes.
 */
package com.jalrimex.jalrimex.activities.record;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrimex.jalrimex.R;
import com.jalrimex.jalrimex.activities.TimerRecordFragment;
import com.jalrimex.jalrimex.common.model.MatchEventManager;
import com.jalrimex.jalrimex.common.model.PlayerManager;
import com.jalrimex.jalrimex.common.model.dao.Player;
import com.jalrimex.jalrimex.common.model.dao.Team;

import java.util.ArrayList;
import java.util.List;

public class RecordGoalActivity extends AbstractTimerRecordActivity {
    private SwitchCompat penaltySwitch;
    private SwitchCompat ownGoalSwitch;
    /**
     * Loaded in onCreate from the extra that newIntent adds on top of the base class's ids.
     */
    private Team opposingTeam;
    /**
     * The team whose players are listed: team by default and opposingTeam while the own goal
     * switch is on.
     */
    private Team selectedTeam;
    private RecyclerViewAdapter recyclerViewAdapter;

    public static Intent newIntent(Activity context, long matchId, long teamId, long opposingTeamId) {
        Intent intent = new Intent(context, RecordGoalActivity.class);
        intent.putExtra(MATCH_ID_INTENT_PARAM, matchId);
        intent.putExtra(TEAM_ID_INTENT_PARAM, teamId);
        intent.putExtra(OPPOSING_TEAM_ID_INTENT_PARAM, opposingTeamId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_goal);

        RecyclerView recyclerView = findViewById(R.id.list_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        this.recyclerViewAdapter = new RecyclerViewAdapter();
        recyclerView.setAdapter(this.recyclerViewAdapter);
        penaltySwitch = findViewById(R.id.penalty_switch);
        // Setting the own goal switch off from here fires its listener, which moves the list back
        // to this team's players.
        penaltySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked && ownGoalSwitch.isChecked())
                    ownGoalSwitch.setChecked(false);
            }
        });
        ownGoalSwitch = findViewById(R.id.own_goal_switch);
        ownGoalSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // For example, switching own goal on lists the opposing team's current players,
                // and switching it off lists this team's again.
                selectedTeam = isChecked ? opposingTeam : team;
                recyclerViewAdapter.reloadFromDatabase();
                if (isChecked && penaltySwitch.isChecked()) {
                    penaltySwitch.setChecked(false);
                }
            }
        });

        // The switch listeners are attached above, but they only fire when a switch changes state,
        // which happens after this load.
        setTeamAndMatch();
        long opposingTeamId = getIntent().getLongExtra(OPPOSING_TEAM_ID_INTENT_PARAM, -1);
        // The base class checks only the match and team ids, so the opposing id gets its own check
        // for the -1 default.
        if (opposingTeamId == -1) {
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
        this.opposingTeam = Team.getDao().queryForId(opposingTeamId);

        if ((this.match == null) || (this.team == null) || (this.opposingTeam == null)) {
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

        // Set only after every check passes; onResume, which runs after onCreate, then loads the
        // players for it.
        this.selectedTeam = this.team;
    }

    @Override
    protected void onResume() {
        super.onResume();

        recyclerViewAdapter.reloadFromDatabase();
    }

    private class RecyclerViewAdapter extends RecyclerView.Adapter<PlayerViewHolder> {
        /**
         * Starts as an empty list so getItemCount works before the first reload.
         */
        private List<Player> players = new ArrayList<>();

        @Override
        public int getItemCount() {
            return this.players.size();
        }

        /**
         * Replaces the whole list with the players currently playing for selectedTeam and redraws
         * it. Called from onResume and from the own goal switch.
         */
        public void reloadFromDatabase() {
            this.players = PlayerManager.findCurrentlyPlaying(RecordGoalActivity.this.match, RecordGoalActivity.this.selectedTeam);
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(PlayerViewHolder holder, int position) {
            holder.onBind(this.players.get(position));
        }

        @Override
        public PlayerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = getLayoutInflater().inflate(R.layout.cell_circle_tick, parent, false);
            return new PlayerViewHolder(itemView);
        }
    }

    /**
     * Has no tick view, because a single tap records the goal and closes the activity.
     */
    private class PlayerViewHolder extends RecyclerView.ViewHolder {
        private final TextView textView;
        private final Button selectButton;

        public PlayerViewHolder(View itemView) {
            super(itemView);
            this.textView = itemView.findViewById(R.id.circle_text_view);
            this.selectButton = itemView.findViewById(R.id.select_button);
        }

        public void onBind(final Player player) {
            this.textView.setText(player.getJerseyNumber() + "");
            selectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the launching team even when the tapped player is listed from the
                    // opposing team because own goal is on, along with both switch states as read
                    // at tap time.
                    MatchEventManager.recordGoal(RecordGoalActivity.this.match, RecordGoalActivity.this.team, player, RecordGoalActivity.this.penaltySwitch.isChecked(), RecordGoalActivity.this.ownGoalSwitch.isChecked());
                    Intent data = new Intent();
                    data.putExtra(TimerRecordFragment.MATCH_EVENT_RECORDED_INTENT_RESULT, true);
                    setResult(RESULT_OK, data);
                    RecordGoalActivity.this.finish();
                }
            });
        }
    }
}
