/*
 * Records one penalty-shootout kick for one team of a match: the wearer picks a player from a
 * list, then taps goal or miss to store the kick. The match id and home/away choice arrive as
 * fragment arguments and are resolved into match and team in onCreateView, and the list adapter
 * reads these two fields when it is built. Both buttons set isGoal and then call shouldFinish,
 * which checks the adapter's current selection, saves the kick, sends the match's event data to
 * the phone and tells the optional listener. The data-layer link is created in onActivityCreated,
 * connected in onStart and stopped in onStop.
 */
package com.jalrimex.jalrimex.activities.record;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrimex.jalrimex.R;
import com.jalrimex.jalrimex.activities.RLWearFragment;
import com.jalrimex.jalrimex.activities.WearableDataLayerActivity;
import com.jalrimex.jalrimex.common.activities.TeamType;
import com.jalrimex.jalrimex.common.model.MatchEventManager;
import com.jalrimex.jalrimex.common.model.PlayerManager;
import com.jalrimex.jalrimex.common.model.dao.Match;
import com.jalrimex.jalrimex.common.model.dao.MatchPlayer;
import com.jalrimex.jalrimex.common.model.dao.Player;
import com.jalrimex.jalrimex.common.model.dao.Team;
import com.jalrimex.jalrimex.helpers.RecordPenaltyShootoutListener;
import com.jalrimex.jalrimex.helpers.WearableDataLayer;
import com.jalrimex.jalrimex.helpers.WearableDataLayerListener;

import java.util.List;

public class RecordPenaltyShootoutFragment extends RLWearFragment implements WearableDataLayerListener {

    /**
     * Bundle keys shared by newFragment, which writes the arguments, and onCreateView, which reads
     * them back.
     */
    private static final String TEAM_TYPE_FRAGMENT_ARG = "team_type";
    private static final String MATCH_ID_FRAGMENT_ARG = "match_id";

    private WearableDataLayer wearableDataLayer;
    private RecordPenaltyShootoutListener listener;

    /**
     * Both are left null when onCreateView finds no match id, and are set before the adapter is
     * built, because its constructor reads them.
     */
    protected Match match;
    protected Team team;

    /**
     * Set by the goal or miss button just before shouldFinish runs, so it always holds the outcome
     * of the button just tapped.
     */
    private boolean isGoal;

    private RecyclerViewAdapter playerRecyclerViewAdapter;

    public RecordPenaltyShootoutFragment() {
        // Required empty public constructor
    }

    public static RecordPenaltyShootoutFragment newFragment(TeamType teamType, long matchId) {
        RecordPenaltyShootoutFragment fragment = new RecordPenaltyShootoutFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(TEAM_TYPE_FRAGMENT_ARG, teamType);
        // The long is boxed to a Long and stored as a Serializable, and onCreateView reads it back
        // with getLong, which falls back to -1 if the key is absent.
        bundle.putSerializable(MATCH_ID_FRAGMENT_ARG, matchId);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Holds the player list for this match and team, plus a single selectedPlayer shared by every
     * row, so at most one player is ticked at a time.
     */
    private class RecyclerViewAdapter extends RecyclerView.Adapter<PlayerViewHolder> {
        private Player selectedPlayer;

        private final List<MatchPlayer> players;

        public RecyclerViewAdapter() {
            players = PlayerManager.findMatchPlayers(match, team);
        }

        @Override
        public int getItemCount() {
            return players.size();
        }

        @Override
        public void onBindViewHolder(final PlayerViewHolder holder, int position) {
            final Player player = players.get(position).getPlayer();
            // Reloads the player's fields through its DAO before the jersey number is read for
            // display.
            Player.getDao().refresh(player);

            holder.onBind(player, selectedPlayer, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedPlayer = player;

                    // Every row is rebound, so the old row's tick is cleared and the new row's
                    // tick is shown.
                    notifyAllRecyclerViews();
                }
            });
        }

        @Override
        public PlayerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = getActivity().getLayoutInflater();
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
            // Concatenating with an empty string turns the number into text, so the TextView
            // overload that treats an int as a resource id is not used.
            textView.setText("" + player.getJerseyNumber());
            selectButton.setOnClickListener(onClickListener);

            // Rows are recycled, so both branches must set visibility. INVISIBLE keeps the tick's
            // space, so the row layout does not shift when the tick appears.
            if (selectedPlayer != null && player.getId() == selectedPlayer.getId()) {
                selectedImageView.setVisibility(View.VISIBLE);
            }
            else {
                selectedImageView.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void notifyAllRecyclerViews() {
        playerRecyclerViewAdapter.notifyDataSetChanged();
    }

    /**
     * With no player chosen it shows a dialog and records nothing. Otherwise, for example after
     * picking number 7 and tapping goal, it records the kick for number 7 with isGoal true, syncs,
     * clears the pick and calls back.
     */
    private void shouldFinish() {

        if (playerRecyclerViewAdapter.selectedPlayer == null) {
            notifyAllRecyclerViews();

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("Unable to record");
            builder.setMessage("Please select a player first");
            builder.setPositiveButton("OK", null);
            builder.show();

            return;
        }

        MatchEventManager.recordPenaltyShootout(match, team, playerRecyclerViewAdapter.selectedPlayer,
                isGoal);
        // Sends all of the match's event data, not just the new kick, once the kick has been
        // stored.
        wearableDataLayer.sendAllEventDataToPhone(match);

        // Clearing the pick means the next kick needs a fresh selection, so the same player is not
        // recorded twice by accident.
        playerRecyclerViewAdapter.selectedPlayer = null;
        notifyAllRecyclerViews();

        if (listener != null) {
            listener.penaltyShootoutRecordedCallback();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The host activity must be a WearableDataLayerActivity, or this cast throws a
        // ClassCastException. The layer built here is what onStart connects.
        WearableDataLayerActivity activity = (WearableDataLayerActivity) getActivity();
        wearableDataLayer = new WearableDataLayer(activity, this);
    }

    @Override
    public void wearableDataLayerConnectedCallback() {
        // Do nothing
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_record_penalty_shootout, container, false);

        long matchId = getArguments().getLong(MATCH_ID_FRAGMENT_ARG, -1);
        TeamType teamType = (TeamType) getArguments().getSerializable(TEAM_TYPE_FRAGMENT_ARG);
        // Without a match id the layout is returned bare: no match is loaded, no buttons are wired
        // and no adapter is created.
        if (matchId == -1) {
            return layout;
        }

        match = Match.getDao().queryForId(matchId);
        // HOME picks the home team. Any other value, including null, picks the away team.
        team = teamType == TeamType.HOME ? match.getHomeTeam() : match.getAwayTeam();

        ImageButton goalButton = layout.findViewById(R.id.goal_button);
        goalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isGoal = true;
                shouldFinish();
            }
        });

        ImageButton missButton = layout.findViewById(R.id.miss_button);
        missButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isGoal = false;
                shouldFinish();
            }
        });

        RecyclerView recyclerView = layout.findViewById(R.id.list_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        playerRecyclerViewAdapter = new RecyclerViewAdapter();
        recyclerView.setAdapter(playerRecyclerViewAdapter);

        return layout;
    }

    @Override
    public void onStart() {
        super.onStart();

        // onActivityCreated runs before onStart, so wearableDataLayer is already set here. It is
        // stopped again in onStop.
        wearableDataLayer.connect();
    }

    @Override
    public void onStop() {
        super.onStop();

        wearableDataLayer.stop();
    }

    public RecordPenaltyShootoutListener getListener() {
        return listener;
    }

    public void setListener(RecordPenaltyShootoutListener listener) {
        this.listener = listener;
    }
}
