/*
 * Adapter that shows a team's players as one editable list split into two sections.
 * reloadFromDatabase builds the rows as a starting-lineup header, the starting players, a
 * substitutes header, then the substitutes. Drags reorder the rows in memory, swipes offer
 * clearing or removing a player, and tapping a row puts only that row in edit mode. savePlayers
 * then gives every player a type from the side of the substitutes header it sits on, and an order
 * from its row index. Row type ordinals double as view types.
 */
package com.jalrimex.jalrimex.activities.matches.details.players;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrimex.jalrimex.R;
import com.jalrimex.jalrimex.activities.matches.details.AbstractEditableViewHolder;
import com.jalrimex.jalrimex.activities.matches.details.EditableSectionHeaderViewHolder;
import com.jalrimex.jalrimex.activities.matches.details.EditableViewHolder;
import com.jalrimex.jalrimex.activities.matches.details.ItemTouchHelperCallback;
import com.jalrimex.jalrimex.common.model.PlayerManager;
import com.jalrimex.jalrimex.common.model.dao.Player;
import com.jalrimex.jalrimex.common.model.dao.PlayerType;
import com.jalrimex.jalrimex.common.model.dao.Team;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SelectPlayersRecycleViewAdapterHelper extends RecyclerView.Adapter<AbstractEditableViewHolder>
        implements ItemTouchHelperCallback.ItemTouchHelperListener {

    enum RowType {
        StartingHeader,
        SubsHeader,
        Player
    }

    /**
     * One list row. player is null for both header rows, and isEditing is true for at most one row
     * at a time.
     */
    public class PlayerCrudHolder {
        public RowType rowType;
        public Player player;
        public boolean isEditing;
    }

    private List<PlayerCrudHolder> playerCrudHolders = new ArrayList<>();
    private final Team team;
    private final Activity activity;

    public SelectPlayersRecycleViewAdapterHelper(Activity activity, Team team) {
        this.activity = activity;
        this.team = team;
    }

    /**
     * Moves the row at from to index to by swapping adjacent pairs, which shifts the rows in
     * between by one. This matches what notifyItemMoved reports. Example: from 1 to 3 on [H, A, B,
     * C] gives [H, B, C, A].
     */
    private void swapPlayersCrudHolders(int from, int to) {
        if (from < to) {
            for (int i = from; i < to; i++) {
                Collections.swap(playerCrudHolders, i, i + 1);
            }
        } else {
            for (int i = from; i > to; i--) {
                Collections.swap(playerCrudHolders, i, i - 1);
            }
        }
    }

    /**
     * Counts starters as the subs header's index minus one for the starting header. Example:
     * [StartingHeader, A, B, SubsHeader, C] gives 3 - 1 = 2 starters, and totalSubs gives 5 - 2 -
     * 2 = 1 substitute.
     */
    private int totalStarters () {
        for(int i = 0; i < playerCrudHolders.size(); i++) {
            if(playerCrudHolders.get(i).rowType == RowType.SubsHeader) {
                return i - 1;
            }
        }

        return playerCrudHolders.size() - 2;
    }

    private int totalSubs() {
        return playerCrudHolders.size() - totalStarters() - 2;
    }

    /**
     * Clears edit mode on every row; the activity calls this when the soft keyboard hides.
     */
    public void cancelAllEditing() {

        for(PlayerCrudHolder crudHolder : playerCrudHolders) {
            crudHolder.isEditing = false;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return playerCrudHolders.size();
    }

    @Override
    public int getItemViewType(int position) {
        return playerCrudHolders.get(position).rowType.ordinal();
    }

    /**
     * Header rows get no drag or swipe flags. Player rows can be dragged up and down and swiped
     * either way, and a swipe opens the dialog in onSwiped.
     */
    @Override
    public int getMovementFlags(ItemTouchHelperCallback itemTouchHelperCallback, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        if(viewHolder instanceof EditableSectionHeaderViewHolder) {
            return ItemTouchHelper.Callback.makeMovementFlags(0, 0);
        }
        return ItemTouchHelper.Callback.makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN,
                ItemTouchHelper.START | ItemTouchHelper.END);
    }

    public List<PlayerCrudHolder> getPlayerCrudHolders() {
        return playerCrudHolders;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder viewHolder1) {
        int fromPos = viewHolder.getAdapterPosition();
        int toPos = viewHolder1.getAdapterPosition();
        swapPlayersCrudHolders(fromPos, toPos);
        notifyItemMoved(fromPos, toPos);

        // Dragging a player past the subs header changes both section counts. Row 0 and the subs
        // header row are therefore rebound so their titles show the new counts.
        notifyItemChanged(0);
        for(int i = 0; i < playerCrudHolders.size(); i++) {
            if(playerCrudHolders.get(i).rowType == RowType.SubsHeader) {
                notifyItemChanged(i);
                break;
            }
        }

        return true;
    }

    @Override
    public void onSwiped(final RecyclerView.ViewHolder viewHolder, int i) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        String[] choices = new String[]{
                "Clear player data", "Remove player"
        };
        builder.setItems(choices, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The position is read from the swiped view holder when a choice is made, not when
                // the swipe happened.
                final int position = viewHolder.getAdapterPosition();
                if(i == 0) {
                    PlayerCrudHolder crudHolder = playerCrudHolders.get(position);
                    crudHolder.player.setJerseyNumber(position);
                    crudHolder.player.setName("");
                    notifyDataSetChanged();
                    return;
                }

                // Removal takes effect at once. The row leaves the list and the player is marked
                // deleted and written to the database, without waiting for savePlayers.
                PlayerCrudHolder crudHolder = playerCrudHolders.get(position);
                playerCrudHolders.remove(crudHolder);
                crudHolder.player.setDeleted(true);
                Player.getDao().update(crudHolder.player);
                notifyDataSetChanged();
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                notifyDataSetChanged();
            }
        });
        // The dialog cannot be dismissed by touching outside or pressing back. Each choice and
        // Cancel ends in notifyDataSetChanged, which redraws the swiped row.
        builder.setCancelable(false);
        builder.show();
    }

    public void reloadFromDatabase() {
        playerCrudHolders.clear();

        // Players come back sorted by stored order. savePlayers numbers starters before
        // substitutes, so the subs header is inserted before the first substitute met.
        List<Player> players = PlayerManager.findPlayers(team.getId(), "order");

        // add default sections
        PlayerCrudHolder crudHolder = new PlayerCrudHolder();
        crudHolder.rowType = RowType.StartingHeader;
        playerCrudHolders.add(crudHolder);

        // add existing players
        boolean addedSubsHeader = false;
        for(int i = 0; i < players.size(); i++) {
            Player player = players.get(i);
            if(!addedSubsHeader && player.getPlayerTypeEnum() == PlayerType.SUBSTITUTE) {
                addedSubsHeader = true;
                PlayerCrudHolder subsHeader = new PlayerCrudHolder();
                subsHeader.rowType = RowType.SubsHeader;
                playerCrudHolders.add(subsHeader);
            }

            PlayerCrudHolder newPlayerHolder = new PlayerCrudHolder();
            newPlayerHolder.player = player;
            newPlayerHolder.rowType = RowType.Player;
            // Only the in-memory order is reset to the list index here; nothing is written until
            // savePlayers.
            newPlayerHolder.player.setOrder(i);
            playerCrudHolders.add(newPlayerHolder);
        }

        // With no substitutes the subs header goes last, so totalStarters finds it after a reload.
        if(!addedSubsHeader) {
            PlayerCrudHolder subsHeader = new PlayerCrudHolder();
            subsHeader.rowType = RowType.SubsHeader;
            playerCrudHolders.add(subsHeader);
        }

        notifyDataSetChanged();
    }

    /**
     * Returns an empty string on success or an error message. Every jersey number is checked
     * before any player is written, so a duplicate leaves the database unchanged. A cleared jersey
     * field is stored as 0, so two blank numbers also collide.
     */
    public String savePlayers() {
        if(team == null) {
            return "Could not save team";
        }

        Set<Integer> jerseyNumbers = new HashSet<>();
        for(PlayerCrudHolder crudHolder : playerCrudHolders) {
            Player player = crudHolder.player;
            if(player == null) continue;

            Integer jerseyNumber = player.getJerseyNumber();
            if(jerseyNumbers.contains(jerseyNumber)) {
                return "Cannot have duplicate jersey numbers";
            }
            jerseyNumbers.add(jerseyNumber);
        }

        boolean isSubs = false;
        int index = 0;
        // Rows before the subs header become STARTING and rows after it SUBSTITUTE, and index
        // counts header rows too. Example: [StartingHeader, A, B, SubsHeader, C] saves A as
        // starting with order 1, B as starting with order 2, and C as substitute with order 4.
        for(PlayerCrudHolder crudHolder : playerCrudHolders) {
            if(!isSubs && crudHolder.rowType == RowType.SubsHeader) {
                isSubs = true;
            }

            Player player = crudHolder.player;
            if(player != null) {
                player.setPlayerTypeEnum(isSubs ? PlayerType.SUBSTITUTE : PlayerType.STARTING);
                player.setOrder(index);
                Player.getDao().update(player);
            }
            index++;
        }

        return "";
    }


    @Override
    public void onBindViewHolder(final AbstractEditableViewHolder holder, int position) {
        if(holder instanceof EditableSectionHeaderViewHolder) {
            // A header at row 0 is shown as the starting lineup and any other header as the
            // substitutes.
            if(position == 0) {
                holder.setTitle("Starting lineup (" + totalStarters() + ")", false, null);
            } else {
                holder.setTitle("Substitutions (" + totalSubs() + ")", true, null);
            }

            return;
        }

        final PlayerCrudHolder crudHolder = playerCrudHolders.get(position);
        if(crudHolder == null) return;
        // The listener reads from and writes to this row's Player object. Values reach the
        // database only through savePlayers.
        holder.onBind(new AbstractEditableViewHolder.EditableViewHolderListener() {
            @Override
            public String getAbbreviation() {
                return "" + crudHolder.player.getJerseyNumber();
            }

            @Override
            public String getLabel() {
                return crudHolder.player.getName();
            }

            @Override
            public boolean isEditing() {
                return crudHolder.isEditing;
            }

            @Override
            public void onAbbreviationSet(String abbreviationString) {
                // An empty field stores jersey number 0.
                if(TextUtils.isEmpty(abbreviationString)) {
                    crudHolder.player.setJerseyNumber(0);
                } else {
                    crudHolder.player.setJerseyNumber(Integer.parseInt(abbreviationString));
                }
            }

            @Override
            public void onClick(View view) {
                // Tapping a row makes it the only row in edit mode.
                for(PlayerCrudHolder otherCrudHolder : playerCrudHolders) {
                    otherCrudHolder.isEditing = otherCrudHolder == crudHolder;
                }
                notifyDataSetChanged();
            }

            @Override
            public void onLabelSet(String label) {
                crudHolder.player.setName(label);
            }

            @Override
            public void onSelectNextRow() {
                boolean selectNextRow = false;
                boolean nextRowSelected = false;
                // Passes edit mode to the player row after the one being edited, past the subs
                // header, and clears the rest.
                for(PlayerCrudHolder otherCrudHolder : playerCrudHolders) {
                    if(selectNextRow && otherCrudHolder.player != null) {
                        otherCrudHolder.isEditing = true;
                        nextRowSelected = true;
                        break;
                    }

                    if(otherCrudHolder.isEditing) {
                        selectNextRow = true;
                    }
                    otherCrudHolder.isEditing = false;
                }

                // The keyboard is hidden when no following row was put in edit mode.
                if(!nextRowSelected) {
                    InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
                }

                notifyDataSetChanged();
            }

            @Override
            public void styleUI(TextView abbreviationTextView, EditText abbreviationEditText, TextView labelTextView, EditText labelEditText) {
                // nothing to style
            }

            @Override
            public String getEmptyLabel() {
                return "Unnamed";
            }
        });
    }

    @Override
    public AbstractEditableViewHolder onCreateViewHolder(ViewGroup viewGroup, int rowType) {
        // Both headers share one layout; view types are the RowType ordinals returned by
        // getItemViewType.
        if(rowType == RowType.StartingHeader.ordinal() || rowType == RowType.SubsHeader.ordinal()) {
            View view = activity.getLayoutInflater().inflate(R.layout.cell_section_header, viewGroup, false);
            return  new EditableSectionHeaderViewHolder(view);
        }
        else if(rowType == RowType.Player.ordinal()) {
            View view = activity.getLayoutInflater().inflate(R.layout.cell_circle_editable, viewGroup, false);
            return new EditableViewHolder(view);
        }

        return null;
    }
}
