/*
 * View holder for the two section header rows of the foul code list. It shows a title and,
 * optionally, a separator line, and it wires an add button to the listener the adapter passes in.
 */
package com.jalrimex.jalrimex.activities.matches.details.foul_codes;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.jalrimex.jalrimex.R;
import com.jalrimex.jalrimex.activities.matches.details.AbstractEditableViewHolder;

public class FoulCodeSectionHeaderViewHolder extends AbstractEditableViewHolder {
    private final View separator;
    private final TextView textView;
    private final ImageButton addButton;

    public FoulCodeSectionHeaderViewHolder(@NonNull View itemView) {
        super(itemView);

        separator = itemView.findViewById(R.id.separator);
        textView = itemView.findViewById(R.id.section_header_text_view);
        addButton = itemView.findViewById(R.id.add_button);
    }

    @Override
    public void setTitle(String title, boolean showSeparator, View.OnClickListener addButtonOnClickListener) {
        textView.setText(title);

        // GONE rather than INVISIBLE, so a hidden separator takes no space; the adapter hides it
        // only for the first header.
        separator.setVisibility(showSeparator ? View.VISIBLE : View.GONE);

        addButton.setOnClickListener(addButtonOnClickListener);
    }

    @Override
    public void onBind(EditableViewHolderListener editableViewHolderListener) {
        // Nothing to do here.
    }
}
