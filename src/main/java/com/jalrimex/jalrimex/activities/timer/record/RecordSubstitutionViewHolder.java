/*
 * Binds one substitution row: the jersey number, a marker shown only for the selected player, and
 * the caller's click listener on the select button.
 */
package com.jalrimex.jalrimex.activities.timer.record;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalrimex.jalrimex.R;
import com.jalrimex.jalrimex.common.model.dao.Player;

public class RecordSubstitutionViewHolder extends RecyclerView.ViewHolder
{
    private final TextView circleTextView;
    private final ImageView selectedImageView;
    private final Button    selectButton;

    public RecordSubstitutionViewHolder(final View itemView)
    {
        super(itemView);
        circleTextView = itemView.findViewById(R.id.circle_text_view);
        selectedImageView = itemView.findViewById(R.id.selected_image_view);
        selectButton = itemView.findViewById(R.id.select_button);
    }

    public void onBind(final Player player, final Player selectedPlayer, View.OnClickListener onClickListener)
    {
        circleTextView.setText(player.getJerseyNumber()+"");

        // Ids are compared, so a null selection or a different player hides the marker.
        if (selectedPlayer != null && player.getId() == selectedPlayer.getId()) {
            selectedImageView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the marker's space, so rows keep their layout when the selection
            // moves.
            selectedImageView.setVisibility(View.INVISIBLE);
        }

        selectButton.setOnClickListener(onClickListener);
    }
}
