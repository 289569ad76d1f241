/*
 * Shows a section title row in the matches list, with a divider above it when asked.
 */
package com.jalrimex.jalrimex.activities.matches;

import android.view.View;
import android.widget.TextView;

import com.jalrimex.jalrimex.R;
import com.jalrimex.jalrimex.common.model.dao.Match;

public class MatchSectionViewHolder extends AbstractMatchViewHolder {

    private final TextView textView;
    private final View separator;

    public MatchSectionViewHolder(View itemView) {
        super(itemView);
        this.textView = itemView.findViewById(R.id.section_header_text_view);
        this.separator = itemView.findViewById(R.id.separator);
    }

    @Override
    public void setTitle(String title, boolean shouldShowSeparator) {
        textView.setText(title);
        // GONE rather than INVISIBLE, so a hidden divider takes no space; the adapter passes false
        // only for the row at position 0.
        separator.setVisibility(shouldShowSeparator ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onBind(Match match, View.OnClickListener onClickListener, View.OnLongClickListener onLongClickListener) { }
}
