/*
 * Binds one foul code to a list cell: the code text on a yellow or red circle by card type, a tick
 * only when it is the selected code, and the caller's click listener on the select button.
 */
package com.jalrimex.jalrimex.activities.timer.record;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrimex.jalrimex.R;
import com.jalrimex.jalrimex.common.model.dao.FoulCode;
import com.jalrimex.jalrimex.common.model.dao.FoulCodeType;

public class RecordCardViewHolder extends RecyclerView.ViewHolder {
    /**
     * Used only to load the circle drawables.
     */
    private final Context context;
    private final TextView circleTextView;
    private final ImageView selectedImageView;
    private final Button selectButton;

    public RecordCardViewHolder(Context context, View itemView) {
        super(itemView);

        this.context = context;

        circleTextView = itemView.findViewById(R.id.circle_text_view);
        selectedImageView = itemView.findViewById(R.id.selected_image_view);
        selectButton = itemView.findViewById(R.id.select_button);
    }

    public void onBind(FoulCode foulCode, FoulCode selectedFoulCode, View.OnClickListener onClickListener) {
        circleTextView.setText(foulCode.getCode());

        if (foulCode.getFoulCodeTypeEnum() == FoulCodeType.YELLOW_CARD) {
            circleTextView.setBackground(ContextCompat.getDrawable(context, R.drawable.circle_yellow));
        } else {
            circleTextView.setBackground(ContextCompat.getDrawable(context, R.drawable.circle_red));
        }

        // Matching is by id, so the selected code counts as selected whichever list object holds
        // it. INVISIBLE keeps the tick's space, so the row layout stays the same when the
        // selection changes.
        selectedImageView.setVisibility((selectedFoulCode != null && foulCode.getId() == selectedFoulCode.getId()) ? View.VISIBLE : View.INVISIBLE);

        selectButton.setOnClickListener(onClickListener);
    }
}
