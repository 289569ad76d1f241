/*
 * Records a penalty shootout for one team of a match, one kick at a time. The arguments give the
 * match id and whether the home or away team is shooting, and onCreateView loads the match, picks
 * the team and lists that team's match players. Tapping a player selects them. The goal or miss
 * button then records the kick for that player, sends event data to the watch, clears the
 * selection and calls the listener, so the same fragment takes the next kicker. The wearable data
 * layer is created once the activity exists, connected in onStart and stopped in onStop.
 */
package com.jalrimex.jalrimex.activities.timer.record;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrimex.jalrimex.R;
import com.jalrimex.jalrimex.common.activities.TeamType;
import com.jalrimex.jalrimex.common.model.MatchEventManager;
import com.jalrimex.jalrimex.common.model.PlayerManager;
import com.jalrimex.jalrimex.common.model.dao.Match;
import com.jalrimex.jalrimex.common.model.dao.MatchPlayer;
import com.jalrimex.jalrimex.common.model.dao.Player;
import com.jalrimex.jalrimex.common.model.dao.Team;
import com.jalrimex.jalrimex.helpers.WearableDataLayer;
import com.jalrimex.jalrimex.helpers.WearableDataLayerListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A fragment which handles recording a penalty shootout.
 */
public class RecordPenaltyShootoutFragment
        extends Fragment
        implements WearableDataLayerListener
{
    /**
     * Argument keys written by newFragment and read in onCreateView.
     */
    private static final String TEAM_TYPE_FRAGMENT_ARG = "team_type";

    private static final String MATCH_ID_FRAGMENT_ARG = "match_id";

    private RecordPenaltyShootoutFragmentListener listener; ///< the listener

    private WearableDataLayer wearableDataLayer; ///< the wearable data layer

    protected Match match; ///< the match

    protected Team team; ///< the team

    private PlayerRecyclerViewAdapter playerRecyclerViewAdapter;

    /**
     * Outcome of the button pressed last, set just before shouldFinish reads it.
     */
    private boolean isGoal;

    /**
     * matchId is stored as a boxed Long through putSerializable, and getLong reads it back as a
     * long.
     */
    public static RecordPenaltyShootoutFragment newFragment(TeamType teamType, long matchId)
    {
        RecordPenaltyShootoutFragment fragment = new RecordPenaltyShootoutFragment();
        Bundle args = new Bundle();
        args.putSerializable(TEAM_TYPE_FRAGMENT_ARG, teamType);
        args.putSerializable(MATCH_ID_FRAGMENT_ARG, matchId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Reloads the player list from the database and redraws every row, so the tick follows
     * selectedPlayer.
     */
    private void notifyAllRecyclerViews()
    {
        playerRecyclerViewAdapter.loadData();
        playerRecyclerViewAdapter.notifyDataSetChanged();
    }

    public RecordPenaltyShootoutFragmentListener getListener()
    {
        return this.listener;
    }

    /**
     * Created here because it needs the host activity. This runs before onStart, which connects
     * it.
     */
    @Override
    public void onActivityCreated(final Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        wearableDataLayer = new WearableDataLayer(getActivity(), this);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Declares that the fragment takes part in the options menu, which is rebuilt once the
        // watch connection comes up.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState)
    {
        final View view = inflater.inflate(R.layout.fragment_record_penalty_shootout, container, false);

        long matchId = getArguments().getLong(MATCH_ID_FRAGMENT_ARG, -1);
        TeamType teamType = (TeamType) getArguments().getSerializable(TEAM_TYPE_FRAGMENT_ARG);

        // Without a match id, the bare layout is returned with no buttons wired and no adapter.
        if (matchId == -1) {
            return view;
        }

        match = Match.getDao().queryForId(matchId);
        // Any team type other than HOME selects the away team.
        team = (teamType == TeamType.HOME) ? match.getHomeTeam() : match.getAwayTeam();

        // set the goal button click listener
        ImageButton goalButton = view.findViewById(R.id.goal_button);
        goalButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                // The goal and miss buttons differ only in the outcome they store before
                // shouldFinish records it.
                isGoal = true;
                shouldFinish();
            }
        });

        ImageButton missButton = view.findViewById(R.id.miss_button);
        missButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                isGoal = false;
                shouldFinish();
            }
        });


        // set up the recycler view
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Must be created after match and team are set, because its constructor loads the team's
        // match players.
        playerRecyclerViewAdapter = new PlayerRecyclerViewAdapter();
        recyclerView.setAdapter(playerRecyclerViewAdapter);

        return view;
    }

    @Override
    public void onStart()
    {
        super.onStart();

        wearableDataLayer.connect();
    }

    @Override
    public void onStop()
    {
        super.onStop();

        wearableDataLayer.stop();
    }

    public void setListener(final RecordPenaltyShootoutFragmentListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void wearableDataLayerConnectedCallback()
    {
        // Rebuilds the options menu now that the watch connection is available.
        getActivity().invalidateOptionsMenu();
    }

    /**
     * Record the penalty shootout attempt for the selected player, otherwise
     * show an error. After recording call {@link
     * RecordPenaltyShootoutFragmentListener#penaltyShootoutFragmentRecordedCallback()}.
     */
    private void shouldFinish()
    {
        // handle no selected penalty_taker
        if (playerRecyclerViewAdapter.selectedPlayer == null) {
            // Nothing is recorded in this case. The list is refreshed and the dialog asks the user
            // to pick a player and press the button again.
            notifyAllRecyclerViews();

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("Unable to record");
            builder.setMessage("Please select a player first");
            builder.setPositiveButton("OK", null);
            builder.show();
            return;
        }


        // record the penalty shootout attempt
        MatchEventManager.recordPenaltyShootout(match, team, playerRecyclerViewAdapter.selectedPlayer, isGoal);

        // Pushes the match's full event data, including this kick, to the watch.
        wearableDataLayer.sendAllEventDataToWatch(match);


        // clear the selection for the next penalty_taker
        playerRecyclerViewAdapter.selectedPlayer = null;
        notifyAllRecyclerViews();

        // notify the listener
        if (listener != null) {
            // The listener is optional. With none set, the fragment simply waits for the next
            // kick.
            listener.penaltyShootoutFragmentRecordedCallback();
        }
    }

    private class PlayerRecyclerViewAdapter
            extends RecyclerView.Adapter<RecordPlayerViewHolder>
    {
        /**
         * A final list that loadData clears and refills in place.
         */
        private final List<MatchPlayer> players = new ArrayList<>(); ///< the players
        /**
         * Null until a row is tapped and again after each recorded kick; shouldFinish reads it.
         */
        private Player selectedPlayer;

        public PlayerRecyclerViewAdapter()
        {
            loadData();
        }

        @Override
        public int getItemCount()
        {
            return players.size();
        }

        public void loadData()
        {
            players.clear();
            players.addAll(PlayerManager.findMatchPlayers(match, team));
        }

        @Override
        public void onBindViewHolder(final RecordPlayerViewHolder holder, final int position)
        {
            final Player player = players.get(position).getPlayer();
            // The player's fields are reloaded from the database on every bind before the row is
            // drawn.
            Player.getDao().refresh(player);
            // Passing selectedPlayer lets the holder show the tick on the matching row.
            holder.onBind(player, selectedPlayer, new View.OnClickListener()
            {
                @Override
                public void onClick(final View v)
                {
                    // Only selects the player; nothing is recorded until goal or miss is pressed.
                    selectedPlayer = player;
                    notifyAllRecyclerViews();
                }
            });
        }

        @Override
        public RecordPlayerViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType)
        {
            View view =
                    getActivity().getLayoutInflater().inflate(R.layout.cell_circle_subtitle, parent, false);
            return new RecordPlayerViewHolder(view);
        }
    }
}
