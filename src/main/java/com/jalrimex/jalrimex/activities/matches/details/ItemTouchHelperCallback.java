/*
 * Adapts ItemTouchHelper's callbacks to an external listener, forwarding movement-flag queries,
 * moves and swipes unchanged, so the drag and swipe rules live in the listener. The callback
 * passes itself to getMovementFlags, which gives the listener this Callback instance while it
 * builds the flags.
 */
package com.jalrimex.jalrimex.activities.matches.details;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class ItemTouchHelperCallback extends ItemTouchHelper.Callback {

    private final ItemTouchHelperListener listener;

    public ItemTouchHelperCallback(ItemTouchHelperListener listener) {
        this.listener = listener;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // The listener's flags are returned unchanged and decide which drag and swipe directions
        // each row allows, including none.
        return listener.getMovementFlags(this, recyclerView, viewHolder);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder fromViewHolder, RecyclerView.ViewHolder toViewHolder) {
        // Returning true tells ItemTouchHelper that the move was accepted.
        return listener.onMove(recyclerView, fromViewHolder, toViewHolder);
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
        // i is the swipe direction that ItemTouchHelper reports.
        listener.onSwiped(viewHolder, i);
    }

    public interface ItemTouchHelperListener {

        int getMovementFlags(ItemTouchHelperCallback itemTouchHelperCallback, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder);

        boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder fromViewHolder, RecyclerView.ViewHolder toViewHolder);

        void onSwiped(RecyclerView.ViewHolder viewHolder, int i);
    }
}
