package com.jalrimex.jalrimex.activities.matches.details;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Base view holder for use in the recycler view.
 */
public abstract class AbstractEditableViewHolder extends RecyclerView.ViewHolder {


    /**
     * Each subclass takes its row view, already inflated by the caller, and looks up its child
     * views from it.
     */
    public AbstractEditableViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * Called each time this holder is bound to a row. The listener supplies the row's data and
     * receives its edits.
     */
    public abstract void onBind(EditableViewHolderListener listener);

    // default empty implementation allows setTitle to be overriden in other view holders as required
    public void setTitle(String title, boolean showSeparator, View.OnClickListener endTextViewClickListener) {}

    /**
     * The listener is also the click listener for the row's edit button.
     */
    public interface EditableViewHolderListener extends View.OnClickListener {

        String getAbbreviation();
        String getLabel();
        String getEmptyLabel();

        void onSelectNextRow();
        void onAbbreviationSet(String s);
        void onLabelSet(String s);

        boolean isEditing();

        void styleUI(TextView circleTextView, EditText circleEditText, TextView labelTextView, EditText labelEditText);
    }
}
