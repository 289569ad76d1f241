/*
 * Fills one player row with the jersey number, the name or an "Unnamed" fallback, and a tick on
 * the selected player, then wires the row's select button to the caller's click listener.
 */
package com.jalrimex.jalrimex.activities.timer.record;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrimex.jalrimex.R;
import com.jalrimex.jalrimex.common.model.dao.Player;

/**
 * A recycler view holder for a player with circle subtitles
 */
public class RecordPlayerViewHolder extends RecyclerView.ViewHolder
{
    private final TextView    circleTextView;
    private final TextView    playerNameTextView;
    private final ImageView   tickImageView;
    private final Button      selectButton;

    public RecordPlayerViewHolder(View itemView)
    {
        super(itemView);
        circleTextView = itemView.findViewById(R.id.circle_text_view);
        playerNameTextView = itemView.findViewById(R.id.label_text_view);
        tickImageView = itemView.findViewById(R.id.tick_image_view);
        selectButton = itemView.findViewById(R.id.select_button);
    }

    public void onBind(final Player player, final Player selectedPlayer, View.OnClickListener onClickListener)
    {
        // set the circle text
        circleTextView.setText(player.getJerseyNumber()+"");

        String playerName = player.getName();
        // TextUtils.isEmpty covers both a null name and an empty name, and both get the light grey
        // "Unnamed" label.
        if (TextUtils.isEmpty(playerName)) {
            playerNameTextView.setText("Unnamed");
            playerNameTextView.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.text_light_grey));
        } else {
            playerNameTextView.setText(playerName);
            playerNameTextView.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.text_dark_grey));
        }

        // Players are matched by id rather than by object, so a reloaded instance of the same
        // player still shows the tick. A null selection shows no tick.
        if (selectedPlayer != null && selectedPlayer.getId() == player.getId()) {
            tickImageView.setVisibility(View.VISIBLE);
        } else {
            // GONE removes the tick's space on rows that are not selected.
            tickImageView.setVisibility(View.GONE);
        }

        // The listener is set on every bind because holders are reused for other players.
        selectButton.setOnClickListener(onClickListener);
    }
}
