/*
 * Binds a section-header row whose title and separator visibility come only from setTitle, since
 * onBind does nothing with the row listener.
 */
package com.jalrimex.jalrimex.activities.matches.details;

import android.view.View;
import android.widget.TextView;

import com.jalrimex.jalrimex.R;

/**
 * Section header with a title and an optional separator.
 */
public class EditableSectionHeaderViewHolder extends AbstractEditableViewHolder {
    private final View separator;
    private final TextView textView; // text on section header

    public EditableSectionHeaderViewHolder(View itemView) {
        super(itemView);
        separator = itemView.findViewById(R.id.separator);
        textView = itemView.findViewById(R.id.section_header_text_view);
    }

    @Override
    public void setTitle(String title, boolean showSeparator, View.OnClickListener endTextViewClickListener) {
        textView.setText(title);
        // GONE rather than INVISIBLE, so a header without a separator takes up no space for it.
        separator.setVisibility(showSeparator ? View.VISIBLE : View.GONE);
    }

    public void onBind(EditableViewHolderListener listener) {
    }
}
