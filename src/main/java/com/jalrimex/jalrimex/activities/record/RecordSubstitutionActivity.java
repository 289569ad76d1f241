/*
 * Records a substitution for one team in a match, using two lists: players currently playing and
 * players available to come on. Each list has its own adapter with its own selection. Every tap on
 * a row calls shouldFinish, which only refreshes both lists until both sides have a pick, then
 * records the substitution and returns RESULT_OK with a recorded flag to the caller. The match and
 * team are loaded by the superclass through setTeamAndMatch, and the lists are built only after
 * both are found.
 */
package com.jalrimex.jalrimex.activities.record;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrimex.jalrimex.R;
import com.jalrimex.jalrimex.activities.TimerRecordFragment;
import com.jalrimex.jalrimex.common.model.MatchEventManager;
import com.jalrimex.jalrimex.common.model.PlayerManager;
import com.jalrimex.jalrimex.common.model.dao.Player;

import java.util.List;

public class RecordSubstitutionActivity extends AbstractTimerRecordActivity {

    /**
     * Built with false and true in onCreate, so one adapter lists players now playing and the
     * other lists players available for substitution.
     */
    private RecyclerViewAdapter startPlayersRecyclerViewAdapter;
    private RecyclerViewAdapter substitutePlayersRecyclerViewAdapter;

    /**
     * Puts the ids under the superclass's extra keys, which setTeamAndMatch then reads back in
     * onCreate.
     */
    public static Intent newIntent(Activity activity, long matchId, long teamId) {
        Intent intent = new Intent(activity, RecordSubstitutionActivity.class);
        intent.putExtra(MATCH_ID_INTENT_PARAM, matchId);
        intent.putExtra(TEAM_ID_INTENT_PARAM, teamId);
        return intent;
    }

    private class RecyclerViewAdapter extends RecyclerView.Adapter<PlayerViewHolder> {
        private Player selectedPlayer;

        private final List<Player> players;

        /**
         * Picks which list this adapter shows. The list is loaded once here and never reloaded
         * while the screen is open.
         */
        public RecyclerViewAdapter(boolean isSubstitute) {
            if (isSubstitute) {
                players = PlayerManager.findCurrentlyAvailableForSubstitution(match, team);
            }
            else {
                players = PlayerManager.findCurrentlyPlaying(match, team);
            }
        }

        @Override
        public int getItemCount() {
            return players.size();
        }

        @Override
        public void onBindViewHolder(final PlayerViewHolder holder, int position) {
            final Player player = players.get(position);

            holder.onBind(player, selectedPlayer, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedPlayer = player;

                    // A tap both selects and tries to finish, so a pick in one list followed by a
                    // pick in the other records the substitution at once.
                    shouldFinish();
                }
            });
        }

        @Override
        public PlayerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = getLayoutInflater();
            View view = inflater.inflate(R.layout.cell_circle_tick, parent, false);
            return new PlayerViewHolder(view);
        }
    }

    private class PlayerViewHolder extends RecyclerView.ViewHolder {

        private final TextView textView;
        private final ImageView selectedImageView;
        private final Button selectButton;

        public PlayerViewHolder(View itemView) {
            super(itemView);

            textView = itemView.findViewById(R.id.circle_text_view);
            selectedImageView = itemView.findViewById(R.id.selected_image_view);
            selectButton = itemView.findViewById(R.id.select_button);
        }

        public void onBind(Player player, Player selectedPlayer, View.OnClickListener onClickListener) {
            textView.setText("" + player.getJerseyNumber());
            selectButton.setOnClickListener(onClickListener);

            // Both branches set visibility, because recycled rows would otherwise keep the tick
            // from an earlier binding.
            if (selectedPlayer != null && player.getId() == selectedPlayer.getId()) {
                selectedImageView.setVisibility(View.VISIBLE);
            }
            else {
                selectedImageView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * If either list has no pick, both lists are only rebound so the tick for the single pick
     * shows. For example, tapping a playing player and then a substitute records on the second
     * tap.
     */
    private void shouldFinish() {
        if (startPlayersRecyclerViewAdapter.selectedPlayer == null ||
                substitutePlayersRecyclerViewAdapter.selectedPlayer == null) {

            startPlayersRecyclerViewAdapter.notifyDataSetChanged();
            substitutePlayersRecyclerViewAdapter.notifyDataSetChanged();

            return;
        }

        // The substitute-list pick is passed before the playing-list pick.
        MatchEventManager.recordSubstitution(match, team,
                substitutePlayersRecyclerViewAdapter.selectedPlayer,
                startPlayersRecyclerViewAdapter.selectedPlayer);

        Intent intent = new Intent();
        // The boolean extra lets the caller tell that an event was actually stored.
        intent.putExtra(TimerRecordFragment.MATCH_EVENT_RECORDED_INTENT_RESULT, true);

        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_substitution);

        setTeamAndMatch();

        // On a failed load the lists are never built, and the dialog's OK button closes the
        // activity.
        if (match == null || team == null) {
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

        RecyclerView startingRecyclerView = findViewById(R.id.starting_players_list_view);
        startingRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        startPlayersRecyclerViewAdapter = new RecyclerViewAdapter(false);
        startingRecyclerView.setAdapter(startPlayersRecyclerViewAdapter);

        RecyclerView substituteRecyclerView = findViewById(R.id.substitute_players_list_view);
        substituteRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        substitutePlayersRecyclerViewAdapter = new RecyclerViewAdapter(true);
        substituteRecyclerView.setAdapter(substitutePlayersRecyclerViewAdapter);

        // With no one available to come on, the substitute list is swapped for an empty-state
        // message. In that case no substitute can be picked, so shouldFinish never records.
        if (substitutePlayersRecyclerViewAdapter.players.size() == 0) {
            TextView offEmpty = findViewById(R.id.off_empty_text_view);
            substituteRecyclerView.setVisibility(View.GONE);
            offEmpty.setVisibility(View.VISIBLE);
        }
    }
}
