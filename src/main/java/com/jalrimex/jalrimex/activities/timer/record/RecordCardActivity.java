/*
 * Records a yellow or red card for one team's player in a match. The screen shows two foul-code
 * lists and a player list. The player list is filled only once a foul code is chosen, and then
 * holds only the players able to receive that card type. Each tap stores the choice and calls
 * shouldFinish, which refreshes the lists until both a player and a code are chosen; it then
 * records the card, sends all events to the watch and finishes with an OK result flagging that an
 * event was recorded. newIntent supplies the two id extras that setTeamAndMatch needs.
 */
package com.jalrimex.jalrimex.activities.timer.record;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrimex.jalrimex.R;
import com.jalrimex.jalrimex.activities.timer.TimerRecordFragment;
import com.jalrimex.jalrimex.common.model.FoulCodeManager;
import com.jalrimex.jalrimex.common.model.MatchEventManager;
import com.jalrimex.jalrimex.common.model.PlayerManager;
import com.jalrimex.jalrimex.common.model.dao.FoulCode;
import com.jalrimex.jalrimex.common.model.dao.FoulCodeType;
import com.jalrimex.jalrimex.common.model.dao.Player;

import java.util.ArrayList;
import java.util.List;

public class RecordCardActivity extends AbstractTimerRecordActivity {
    private PlayerRecyclerViewAdapter playerRecyclerViewAdapter;
    private FoulCodeRecyclerViewAdapter yellowCardRecyclerViewAdapter;
    private FoulCodeRecyclerViewAdapter redCardRecyclerViewAdapter;

    private FoulCode selectedFoulCode;

    public static Intent newIntent(Activity activity, long matchId, long teamId) {
        Intent intent = new Intent(activity, RecordCardActivity.class);

        intent.putExtra(MATCH_ID_INTENT_PARAM, matchId);
        intent.putExtra(TEAM_ID_INTENT_PARAM, teamId);

        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_record_card);

        setupToolbar();
        // Fills match and team from the intent. Both are checked right after, because a missing
        // extra or a failed lookup leaves them null.
        setTeamAndMatch();

        if (match != null && team != null) {
            // Set context-specific activity title (with team short name)
            setTitle("Record card (" + team.getShortName().toUpperCase() + ")");

            RecyclerView yellowCardView = findViewById(R.id.yellow_card_recycler_view);
            yellowCardView.setLayoutManager(new LinearLayoutManager(this));
            // The card adapters are built before the player adapter on purpose. When there is a
            // single yellow code, it is auto-selected here, so the player adapter's constructor
            // already loads the players able to receive a yellow card.
            yellowCardRecyclerViewAdapter = new FoulCodeRecyclerViewAdapter(FoulCodeType.YELLOW_CARD);
            yellowCardView.setAdapter(yellowCardRecyclerViewAdapter);

            RecyclerView redCardView = findViewById(R.id.red_card_recycler_view);
            redCardView.setLayoutManager(new LinearLayoutManager(this));
            redCardRecyclerViewAdapter = new FoulCodeRecyclerViewAdapter(FoulCodeType.RED_CARD);
            redCardView.setAdapter(redCardRecyclerViewAdapter);

            RecyclerView playerView = findViewById(R.id.player_recycler_view);
            playerView.setLayoutManager(new LinearLayoutManager(this));
            playerRecyclerViewAdapter = new PlayerRecyclerViewAdapter();
            playerView.setAdapter(playerRecyclerViewAdapter);
            return;
        }

        // Reached when match or team is null after setTeamAndMatch.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Error loading data");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.show();
    }

    /**
     * Only the player list reloads data, since its contents depend on the selected code. The card
     * lists just rebind so the tick moves.
     */
    private void notifyAllRecyclerViews() {
        playerRecyclerViewAdapter.loadData();
        playerRecyclerViewAdapter.notifyDataSetChanged();
        yellowCardRecyclerViewAdapter.notifyDataSetChanged();
        redCardRecyclerViewAdapter.notifyDataSetChanged();
    }

    /**
     * Example: tapping a red code with no player chosen reloads the player list with players able
     * to receive a red card. Tapping a player then finds both choices set and records the card. If
     * a player was already chosen, a code tap records straight away.
     */
    private void shouldFinish() {
        if (playerRecyclerViewAdapter.selectedPlayer == null) {
            notifyAllRecyclerViews();
            return;
        }

        if (selectedFoulCode == null) {
            notifyAllRecyclerViews();
            return;
        }

        MatchEventManager.recordCard(match, team, playerRecyclerViewAdapter.selectedPlayer, selectedFoulCode);

        sendAllEventDataToWatch(match);

        Intent returnIntent = new Intent();
        // Tells TimerRecordFragment that a match event was stored.
        returnIntent.putExtra(TimerRecordFragment.MATCH_EVENT_RECORDED_INTENT_RESULT, true);

        setResult(RESULT_OK, returnIntent);
        finish();
    }

    private class FoulCodeRecyclerViewAdapter extends RecyclerView.Adapter<RecordCardViewHolder> {
        private final List<FoulCode> foulCodes;

        public FoulCodeRecyclerViewAdapter(FoulCodeType foulCodeType) {
            // A null flag is treated the same as false, so the empty code lists are used.
            if (match.getFoulCodesEnabled() != null && match.getFoulCodesEnabled()) {
                if (foulCodeType == FoulCodeType.YELLOW_CARD) {
                    foulCodes = FoulCodeManager.allRecordableYellowCardFoulCodes();
                }
                else {
                    foulCodes = FoulCodeManager.allRecordableRedCardFoulCodes();
                }
            }
            else {
                if (foulCodeType == FoulCodeType.YELLOW_CARD) {
                    foulCodes = FoulCodeManager.allEmptyYellowCardFoulCodes();
                }
                else {
                    foulCodes = FoulCodeManager.allEmptyRedCardFoulCodes();
                }
            }

            // Only a single yellow code is selected automatically; a single red code still needs a
            // tap.
            if (foulCodeType == FoulCodeType.YELLOW_CARD && foulCodes.size() == 1) {
                // because it is just 1, programmatically select the only yellow card
                selectedFoulCode = foulCodes.get(0);
            }
        }

        @Override
        public RecordCardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Setup cell
            View rootView = getLayoutInflater().inflate(R.layout.cell_circle_tick, parent, false);

            // Return a new holder instance
            return new RecordCardViewHolder(RecordCardActivity.this, rootView);
        }

        @Override
        public void onBindViewHolder(RecordCardViewHolder holder, final int position) {
            final FoulCode foulCode = foulCodes.get(position);
            holder.onBind(foulCode,
                          selectedFoulCode,
                          new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tapped code replaces any earlier choice, including one picked from the
                    // other card list.
                    selectedFoulCode = foulCode;
                    shouldFinish();
                }
            });
        }

        @Override
        public int getItemCount() { return foulCodes.size(); }
    }

    private class PlayerRecyclerViewAdapter extends RecyclerView.Adapter<RecordPlayerViewHolder> {
        private final List<Player> players = new ArrayList<>();
        private Player selectedPlayer;

        public PlayerRecyclerViewAdapter() {
            loadData();
        }

        public void loadData() {
            players.clear();

            // With no code selected, the list stays empty, because eligibility depends on the card
            // type.
            if (selectedFoulCode == null) { return ; }

            players.addAll(PlayerManager.findCurrentlyAbleToReceiveFoulCodeType(match, team, selectedFoulCode.getFoulCodeTypeEnum()));
        }


        @Override
        public RecordPlayerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Setup cell
            View rootView = getLayoutInflater().inflate(R.layout.cell_circle_subtitle, parent, false);

            // Return a new holder instance
            return new RecordPlayerViewHolder(rootView);
        }

        @Override
        public void onBindViewHolder(RecordPlayerViewHolder holder, final int position) {
            final Player player = players.get(position);
            holder.onBind(player,
                          selectedPlayer,
                          new View.OnClickListener() {
                              @Override
                              public void onClick(View v) {
                                  // Stores the tapped player; if no code is chosen yet,
                                  // shouldFinish just refreshes the lists.
                                  selectedPlayer = player;
                                  shouldFinish();
                              }
                          });
        }

        @Override
        public int getItemCount() { return players.size(); }
    }
}
