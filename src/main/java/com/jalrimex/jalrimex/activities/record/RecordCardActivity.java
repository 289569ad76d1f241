/*
 * Records a yellow or red card for one player of a team in the match. The card type comes in as an
 * intent extra. The screen shows a list of foul codes and a list of players who can currently
 * receive that card, and each tap stores the choice and calls shouldFinish. Once both a foul code
 * and a player are chosen, the card is saved through MatchEventManager, a result carrying
 * MATCH_EVENT_RECORDED_INTENT_RESULT is set and the activity closes; until then both lists are
 * redrawn so their selection ticks move.
 */
package com.jalrimex.jalrimex.activities.record;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrimex.jalrimex.R;
import com.jalrimex.jalrimex.activities.TimerRecordFragment;
import com.jalrimex.jalrimex.common.model.FoulCodeManager;
import com.jalrimex.jalrimex.common.model.MatchEventManager;
import com.jalrimex.jalrimex.common.model.PlayerManager;
import com.jalrimex.jalrimex.common.model.dao.FoulCode;
import com.jalrimex.jalrimex.common.model.dao.FoulCodeType;
import com.jalrimex.jalrimex.common.model.dao.Player;

import java.util.List;

public class RecordCardActivity extends AbstractTimerRecordActivity {
    private static final String FOUL_CODE_TYPE_INTENT_PARAM = "foul_code_type";
    /**
     * Read in onCreate before either adapter is built, because both adapter constructors depend on
     * it.
     */
    private FoulCodeType foulCodeType;
    private TextView cardDescTextView;
    /**
     * Selections shared by both adapters and view holders; shouldFinish acts only when both this
     * and selectedPlayer are non-null.
     */
    private FoulCode selectedFoulCode;
    private Player selectedPlayer;
    private FoulCodeListViewAdapter foulCodeRecyclerViewAdapter;
    private PlayerListViewAdapter playerRecyclerViewAdapter;

    /**
     * Puts the ids that setTeamAndMatch reads, plus the card type that onCreate reads back as a
     * Serializable.
     */
    public static Intent newIntent(Context packageContext, long matchId, long teamId, FoulCodeType foulCodeType) {
        Intent intent = new Intent(packageContext, RecordCardActivity.class);
        intent.putExtra(MATCH_ID_INTENT_PARAM, matchId);
        intent.putExtra(TEAM_ID_INTENT_PARAM, teamId);
        intent.putExtra(FOUL_CODE_TYPE_INTENT_PARAM, foulCodeType);
        return intent;
    }

    /**
     * Called after every tap in either list. For example, tapping a player first leaves
     * selectedFoulCode null, so both lists only redraw with the player ticked. A later tap on a
     * foul code completes the pair, and the card is recorded and the activity finishes.
     */
    private void shouldFinish() {
        if ((selectedFoulCode != null) && (selectedPlayer != null)) {
            MatchEventManager.recordCard(match, team, selectedPlayer, selectedFoulCode);
            Intent data = new Intent();
            data.putExtra(TimerRecordFragment.MATCH_EVENT_RECORDED_INTENT_RESULT, true);
            setResult(RESULT_OK, data);
            finish();
        }
        else {
            // Call notifyDataSetChanged to refresh the selection ticks
            foulCodeRecyclerViewAdapter.notifyDataSetChanged();
            playerRecyclerViewAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_card);
        // Must run before the lists are built, because the adapters read match and team.
        setTeamAndMatch();
        if ((this.match == null) || (this.team == null)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Error loading data");
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            builder.show();
            // Returns before any list or field is set up, so nothing else in onCreate runs for a
            // missing match or team.
            return;
        }
        // Must come before the adapters are created: the foul code constructor picks yellow or red
        // codes by this type, and the player query filters by it.
        this.foulCodeType = (FoulCodeType)getIntent().getSerializableExtra(FOUL_CODE_TYPE_INTENT_PARAM);
        RecyclerView foulCodeListView = findViewById(R.id.foul_code_list_view);
        foulCodeListView.setLayoutManager(new LinearLayoutManager(this));
        foulCodeRecyclerViewAdapter = new FoulCodeListViewAdapter();
        foulCodeListView.setAdapter(foulCodeRecyclerViewAdapter);

        RecyclerView playerListView = findViewById(R.id.player_list_view);
        playerListView.setLayoutManager(new LinearLayoutManager(this));
        playerRecyclerViewAdapter = new PlayerListViewAdapter();
        playerListView.setAdapter(playerRecyclerViewAdapter);

        View separatorView = findViewById(R.id.separator);
        cardDescTextView = findViewById(R.id.card_desc_text_view);
        // A null flag is treated the same as false, and the separator and description area are
        // hidden.
        if ((match.getFoulCodesEnabled() == null) || !match.getFoulCodesEnabled()) {
            separatorView.setVisibility(View.GONE);
            cardDescTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Picks the list once at construction. With foul codes disabled or null it uses the "empty"
     * variants, otherwise the recordable ones. Any type other than YELLOW_CARD, null included,
     * gets the red list.
     */
    private class FoulCodeListViewAdapter extends RecyclerView.Adapter<FoulCodeViewHolder> {
        private final List<FoulCode> foulCodes;

        public FoulCodeListViewAdapter() {
            if ((RecordCardActivity.this.match.getFoulCodesEnabled() == null) || !RecordCardActivity.this.match.getFoulCodesEnabled()) {
                if (RecordCardActivity.this.foulCodeType == FoulCodeType.YELLOW_CARD)
                    this.foulCodes = FoulCodeManager.allEmptyYellowCardFoulCodes();
                else
                    this.foulCodes = FoulCodeManager.allEmptyRedCardFoulCodes();
            }
            else {
                if (RecordCardActivity.this.foulCodeType == FoulCodeType.YELLOW_CARD)
                    this.foulCodes = FoulCodeManager.allRecordableYellowCardFoulCodes();
                else
                    this.foulCodes = FoulCodeManager.allRecordableRedCardFoulCodes();
            }

            // A single code is preselected so one tap on a player finishes. For example, with one
            // red card code, onCreate selects it, and tapping jersey 7 sets selectedPlayer, so
            // shouldFinish sees both and records at once.
            if (this.foulCodes.size() == 1) {
                RecordCardActivity.this.selectedFoulCode = this.foulCodes.get(0);
            }
        }

        @Override
        public int getItemCount() {
            return this.foulCodes.size();
        }

        @Override
        public void onBindViewHolder(FoulCodeViewHolder holder, int position) {
            holder.onBind(this.foulCodes.get(position));
        }

        @Override
        public FoulCodeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = getLayoutInflater().inflate(R.layout.cell_circle_tick, parent, false);
            return new FoulCodeViewHolder(itemView);
        }
    }

    private class FoulCodeViewHolder extends RecyclerView.ViewHolder {
        private final TextView textView;
        private final ImageView selectedImageView;
        private final Button selectButton;

        public FoulCodeViewHolder(View itemView) {
            super(itemView);
            this.textView = itemView.findViewById(R.id.circle_text_view);
            this.selectedImageView = itemView.findViewById(R.id.selected_image_view);
            this.selectButton = itemView.findViewById(R.id.select_button);
        }

        /**
         * Sets the label, the tap handler, the colour and the tick for one foul code row; rows are
         * rebound on every notifyDataSetChanged.
         */
        public void onBind(final FoulCode foulCode) {
            this.textView.setText(foulCode.getCode());
            this.selectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RecordCardActivity.this.selectedFoulCode = foulCode;
                    // TextUtils.isEmpty treats null as empty too, so a code without a description
                    // shows "-".
                    if (TextUtils.isEmpty(RecordCardActivity.this.selectedFoulCode.getDescription())) {
                        RecordCardActivity.this.cardDescTextView.setText("-");
                    }
                    else {
                        RecordCardActivity.this.cardDescTextView.setText(RecordCardActivity.this.selectedFoulCode.getDescription());
                    }
                    shouldFinish();
                }
            });
            // Any type other than yellow gets the red circle, matching the adapter's red list.
            if (foulCodeType == FoulCodeType.YELLOW_CARD)
                textView.setBackground(ContextCompat.getDrawable(RecordCardActivity.this, R.drawable.circle_yellow));
            else
                textView.setBackground(ContextCompat.getDrawable(RecordCardActivity.this, R.drawable.circle_red));

            // The tick shows when this row's id equals the selected code's id; with no selection
            // every tick is hidden.
            if ((RecordCardActivity.this.selectedFoulCode != null) && (foulCode.getId() == RecordCardActivity.this.selectedFoulCode.getId()))
                this.selectedImageView.setVisibility(View.VISIBLE);
            else
                this.selectedImageView.setVisibility(View.INVISIBLE);
        }
    }

    private class PlayerListViewAdapter extends RecyclerView.Adapter<PlayerViewHolder> {
        private final List<Player> players;

        private PlayerListViewAdapter() {
            // The player list is fetched once and not reloaded while the activity is open.
            players = PlayerManager.findCurrentlyAbleToReceiveFoulCodeType(match, team, foulCodeType);
        }

        @Override
        public int getItemCount() {
            return players.size();
        }

        @Override
        public void onBindViewHolder(PlayerViewHolder holder, int position) {
            holder.onBind(players.get(position));
        }

        @Override
        public PlayerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = getLayoutInflater().inflate(R.layout.cell_circle_tick, parent, false);
            return new PlayerViewHolder(itemView);
        }
    }

    private class PlayerViewHolder extends RecyclerView.ViewHolder {
        private final TextView textView;
        private final ImageView selectedImageView;
        private final Button selectButton;

        public PlayerViewHolder(View itemView) {
            super(itemView);
            this.textView = itemView.findViewById(R.id.circle_text_view);
            this.selectedImageView = itemView.findViewById(R.id.selected_image_view);
            this.selectButton = itemView.findViewById(R.id.select_button);
        }

        public void onBind(final Player player) {
            // Appending "" makes the label a String, so setText never gets a bare int, which it
            // would read as a resource id.
            this.textView.setText(player.getJerseyNumber() + "");
            selectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RecordCardActivity.this.selectedPlayer = player;
                    shouldFinish();
                }
            });
            // Same tick rule as the foul code rows, comparing the player ids.
            if ((RecordCardActivity.this.selectedPlayer != null) && (player.getId() == RecordCardActivity.this.selectedPlayer.getId()))
                this.selectedImageView.setVisibility(View.VISIBLE);
            else
                this.selectedImageView.setVisibility(View.INVISIBLE);
        }
    }
}
