/*
 * Shows one editable row in either read-only mode or edit mode, chosen on every bind by the
 * listener's isEditing. The constructor wires the two text watchers once, and each passes the text
 * after every change to whichever listener was bound most recently. In edit mode the abbreviation
 * field takes focus and the soft keyboard after a short delay. Pressing the editor action moves
 * focus from the abbreviation to the label, and from the label to the next row through the
 * listener. In read-only mode the listener styles the views, and the row shows the abbreviation
 * and label, or a greyed placeholder when the label is empty.
 */
package com.jalrimex.jalrimex.activities.matches.details;

import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.jalrimex.jalrimex.R;

/**
 * View holder for a row in the recycler view.
 */
public class EditableViewHolder extends AbstractEditableViewHolder {
    /**
     * Replaced on each bind. The watchers read this field when they fire, so a recycled holder
     * reports edits to the listener of its current row.
     */
    private EditableViewHolderListener listener;
    private final View viewLayout;
    private final TextView circleTextView; // number or abreviation text shown in the circle
    private final EditText circleEditText; // for editing the abreviation
    private final AbbreviationTextWatcher abbreviationTextWatcherListener;
    private final TextView labelTextView; // label text shown next to the circle, can wrap over multiple lines
    private final EditText labelEditText;
    private final LabelTextWatcher labelTextWatcherListener;
    private final LinearLayout editLayout; // layout which contains the label and circle 'edit texts'
    private final Button editButton;

    public EditableViewHolder(View itemView) {
        super(itemView);
        viewLayout = itemView.findViewById(R.id.view_layout);
        circleTextView = itemView.findViewById(R.id.circle_text_view);
        labelTextView = itemView.findViewById(R.id.label_text_view);

        editLayout = itemView.findViewById(R.id.edit_layout);
        circleEditText = itemView.findViewById(R.id.abbreviation_edit_text);
        abbreviationTextWatcherListener = new AbbreviationTextWatcher();
        circleEditText.addTextChangedListener(abbreviationTextWatcherListener);
        circleEditText.setOnEditorActionListener(abbreviationTextWatcherListener);

        labelEditText = itemView.findViewById(R.id.label_edit_text);
        labelTextWatcherListener = new LabelTextWatcher();
        labelEditText.addTextChangedListener(labelTextWatcherListener);
        labelEditText.setOnEditorActionListener(labelTextWatcherListener);
        editButton = itemView.findViewById(R.id.edit_button);
    }

    @Override
    public void onBind(EditableViewHolderListener listener) {
        // Must be set before the setText calls below, because setText fires the watchers, and they
        // call back into this listener with the value just loaded.
        this.listener = listener;

        // All three are hidden first, so each branch only has to show its own views and nothing
        // stays visible from an earlier bind of this recycled holder.
        viewLayout.setVisibility(View.GONE);
        editLayout.setVisibility(View.GONE);
        editButton.setVisibility(View.GONE);

        // The listener itself handles the click, because the listener interface extends
        // View.OnClickListener.
        editButton.setOnClickListener(listener);

        if (listener.isEditing()) {
            editLayout.setVisibility(View.VISIBLE);
            circleEditText.setVisibility(View.VISIBLE);
            labelEditText.setVisibility(View.VISIBLE);

            circleEditText.setText(listener.getAbbreviation());
            labelEditText.setText(listener.getLabel());

            // The Handler is tied to the current thread's looper, and the focus and keyboard
            // request run 300 ms after this bind returns, once the edit layout has been made
            // visible.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    circleEditText.requestFocus();
                    ((InputMethodManager)itemView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(circleEditText, InputMethodManager.SHOW_IMPLICIT);
                }
            }, 300);
        } else {
            listener.styleUI(circleTextView, circleEditText, labelTextView, labelEditText);
            viewLayout.setVisibility(View.VISIBLE);
            editButton.setVisibility(View.VISIBLE);

            String abbreviation = (listener.getAbbreviation() == null) ? "" : listener.getAbbreviation(); // a null abbreviation shows as empty
            String label = listener.getLabel();

            circleTextView.setText(abbreviation);

            // TextUtils.isEmpty treats null and "" alike, so both show the listener's empty label.
            // The colour is set in both branches so a recycled row never keeps the colour from its
            // previous bind.
            if (TextUtils.isEmpty(label)) {
                labelTextView.setText(listener.getEmptyLabel());
                labelTextView.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.text_light_grey));
            } else {
                labelTextView.setText(label);
                labelTextView.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.text_dark_grey));
            }
        }
    }

    /**
     * Forwards every abbreviation edit to the bound listener, including the text set
     * programmatically in onBind.
     */
    private class AbbreviationTextWatcher implements TextWatcher, TextView.OnEditorActionListener {

        public void afterTextChanged(Editable editable) {
            listener.onAbbreviationSet(editable.toString());
        }

        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        /**
         * Any editor action moves focus to the label field, since the action id and event are
         * ignored. Returning true consumes the action.
         */
        public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
            labelEditText.requestFocus();
            return true;
        }
    }

    private class LabelTextWatcher implements TextWatcher, TextView.OnEditorActionListener {
        public void afterTextChanged(Editable editable) {
            listener.onLabelSet(editable.toString());
        }

        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        /**
         * Any editor action on the label passes control to the listener to move to the next row.
         * Returning true stops the default action handling.
         */
        public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
            listener.onSelectNextRow();
            return true;
        }
    }
}
