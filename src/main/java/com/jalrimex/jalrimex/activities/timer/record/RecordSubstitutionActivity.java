/*
 * Records a substitution for one team in a match by letting the user pick a player who is
 * currently playing and a player available to come on. onCreate loads the match and team from the
 * intent and, if both load, builds two lists that each load their players once. Each tap stores
 * that list's selection and calls shouldFinish. shouldFinish records the substitution only when
 * both lists have a selection, then sends event data to the watch and finishes with a result. If
 * the match or team cannot be loaded, a dialog finishes the activity instead.
 */
package com.jalrimex.jalrimex.activities.timer.record;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrimex.jalrimex.R;
import com.jalrimex.jalrimex.activities.timer.TimerRecordFragment;
import com.jalrimex.jalrimex.common.model.MatchEventManager;
import com.jalrimex.jalrimex.common.model.PlayerManager;
import com.jalrimex.jalrimex.common.model.dao.Player;

import java.util.List;

public class RecordSubstitutionActivity extends AbstractTimerRecordActivity
{
    /**
     * One adapter per list, each with its own selectedPlayer, which shouldFinish combines.
     */
    private RecyclerViewAdapter startingPlayersRecyclerViewAdapter;
    private RecyclerViewAdapter substitutePlayersRecyclerViewAdapter;

    public static Intent newIntent(Activity activity, long matchId, long teamId)
    {
        Intent intent = new Intent(activity, RecordSubstitutionActivity.class);
        intent.putExtra(MATCH_ID_INTENT_PARAM, matchId);
        intent.putExtra(TEAM_ID_INTENT_PARAM, teamId);
        return intent;
    }

    /**
     * Once both an outgoing and an incoming player have been selected, record the
     * substitution, return the result and finish the activity.
     */
    private void shouldFinish()
    {
        // handle no selected starting or substitute players
        if (startingPlayersRecyclerViewAdapter.selectedPlayer == null ||
            substitutePlayersRecyclerViewAdapter.selectedPlayer == null) {
            // For example, tapping an outgoing player first returns here because no substitute is
            // chosen yet. The later substitute tap records the event and finishes.
            return;
        }

        // record the substitution
        MatchEventManager.recordSubstitution(match, team,
            substitutePlayersRecyclerViewAdapter.selectedPlayer,
            startingPlayersRecyclerViewAdapter.selectedPlayer);

        // recordSubstitution receives the substitute before the player being replaced, and only
        // after it returns does the watch get the updated event data.
        sendAllEventDataToWatch(match);

        // return the result and finish the activity
        Intent intent = new Intent();
        intent.putExtra(TimerRecordFragment.MATCH_EVENT_RECORDED_INTENT_RESULT, true);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_record_substitution);

        setupToolbar();

        setTeamAndMatch();
        // If setTeamAndMatch left either record null, the early return skips building the lists,
        // so only the dialog shows.
        if (match == null || team == null) {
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

        setTitle("Record substitution (" + team.getShortName().toUpperCase() + ")");

        RecyclerView startingPlayersRecyclerView = findViewById(R.id.starting_players_recycler_view);
        startingPlayersRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapters are built after the check because their constructors query players using
        // match and team.
        startingPlayersRecyclerViewAdapter = new RecyclerViewAdapter(false);
        startingPlayersRecyclerView.setAdapter(startingPlayersRecyclerViewAdapter);

        RecyclerView substitutePlayersRecyclerView = findViewById(R.id.substitute_players_recycler_view);
        substitutePlayersRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        substitutePlayersRecyclerViewAdapter = new RecyclerViewAdapter(true);
        substitutePlayersRecyclerView.setAdapter(substitutePlayersRecyclerViewAdapter);

        // if there are no substitutions available, display a no subs label
        if (substitutePlayersRecyclerViewAdapter.players.size() == 0) {
            TextView offEmptyTextView = findViewById(R.id.off_empty_text_view);
            substitutePlayersRecyclerView.setVisibility(View.GONE);
            offEmptyTextView.setVisibility(View.VISIBLE);
        }
    }

    private class RecyclerViewAdapter
            extends RecyclerView.Adapter<RecordSubstitutionViewHolder>
    {
        /**
         * Loaded once in the constructor and never reloaded, so it holds the players as they were
         * when the screen opened.
         */
        private final List<Player> players;
        /**
         * Null until a row in this list is tapped; a later tap in the same list replaces it.
         */
        private Player selectedPlayer;

        public RecyclerViewAdapter(boolean isSubstitute)
        {
            if (isSubstitute) {
                players = PlayerManager.findCurrentlyAvailableForSubstitution(match, team);
            } else {
                players = PlayerManager.findCurrentlyPlaying(match, team);
            }
        }

        @Override
        public int getItemCount()
        {
            return players.size();
        }

        @Override
        public void onBindViewHolder(final RecordSubstitutionViewHolder holder, final int position)
        {
            final Player player = players.get(position);
            holder.onBind(player, selectedPlayer, new View.OnClickListener()
            {
                @Override
                public void onClick(final View v)
                {
                    selectedPlayer = player;
                    // Redraws only this list so its marker moves to the tapped player before
                    // shouldFinish may record the substitution and close the screen.
                    notifyDataSetChanged();

                    // determine if the match event has been fully recorded
                    shouldFinish();
                }
            });
        }

        @Override
        public RecordSubstitutionViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType)
        {
            View view =
                    getLayoutInflater().inflate(R.layout.cell_circle_tick, parent, false);
            return new RecordSubstitutionViewHolder(view);
        }
    }
}
