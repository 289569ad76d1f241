/*
 * Drives an editable list of foul codes in two sections: a yellow-card header, the yellow rows, a
 * red-card header, then the red rows. Each row wraps a FoulCode together with an isEditing flag.
 * Both row lists start empty, so reloadFromDatabase must run before any code rows appear;
 * getItemCount, getItemViewType and getCrudHolder all derive positions from the current yellow
 * list size. Row edits write straight into the wrapped FoulCode objects and reach the database
 * only through saveFoulCodes. Swipes on code rows, routed from ItemTouchHelperCallback, ask for
 * confirmation and then flag a code as deleted unless it is the last of its colour.
 */
package com.jalrimex.jalrimex.activities.matches.details.foul_codes;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrimex.jalrimex.R;
import com.jalrimex.jalrimex.activities.matches.details.AbstractEditableViewHolder;
import com.jalrimex.jalrimex.activities.matches.details.EditableViewHolder;
import com.jalrimex.jalrimex.activities.matches.details.ItemTouchHelperCallback;
import com.jalrimex.jalrimex.common.model.FoulCodeManager;
import com.jalrimex.jalrimex.common.model.dao.FoulCode;
import com.jalrimex.jalrimex.common.model.dao.FoulCodeType;

import java.util.ArrayList;
import java.util.List;

public class FoulCodeRecyclerViewAdapterHelper extends RecyclerView.Adapter<AbstractEditableViewHolder> implements ItemTouchHelperCallback.ItemTouchHelperListener {
    public static final int SECTION_HEADER_VIEW_TYPE = 0;
    public static final int STANDARD_VIEW_TYPE = 1;
    private final Activity activity;

    /**
     * Replaced wholesale by reloadFromDatabase, so every holder, and with it its isEditing flag,
     * is discarded on each reload.
     */
    private List<FoulCodeCrudHolder> yellowCardCodes = new ArrayList<>();
    private List<FoulCodeCrudHolder> redCardCodes = new ArrayList<>();

    /**
     * Pairs a FoulCode with the UI flag for whether its row is in edit mode; only the FoulCode is
     * ever written to the database.
     */
    private class FoulCodeCrudHolder {
        public boolean isEditing;
        public FoulCode foulCode;

        public FoulCodeCrudHolder(FoulCode foulCode) {
            this.foulCode = foulCode;
        }
    }

    /**
     * Maps an adapter position to its holder and must only be given code-row positions, since
     * header positions map to no holder. Example with 3 yellow and 2 red codes: position 2 gives
     * offset 1, so yellow[1]; position 5 gives offset 4, then 4 minus (3 + 1) is 0, so red[0].
     * Positions past the last red row return null.
     */
    private FoulCodeCrudHolder getCrudHolder(int position) {
        int offset = position - 1;
        if (offset < yellowCardCodes.size()) {
            return yellowCardCodes.get(offset);
        }

        // Skip the yellow card rows and the red card section header
        offset -= yellowCardCodes.size() + 1;
        if (offset < redCardCodes.size()) {
            return redCardCodes.get(offset);
        }
        return null;
    }

    /**
     * Called when the keyboard hides so that no row stays in edit mode; one full refresh redraws
     * every row.
     */
    public void cancelAllEditing() {
        for (FoulCodeCrudHolder yellowHolder : yellowCardCodes) {
            yellowHolder.isEditing = false;
        }
        for (FoulCodeCrudHolder redHolder : redCardCodes) {
            redHolder.isEditing = false;
        }
        notifyDataSetChanged();
    }

    public FoulCodeRecyclerViewAdapterHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * Every new holder starts with isEditing false, which is why a reload ends any edit in
     * progress.
     */
    public List<FoulCodeCrudHolder> convertToCrudHolders(@NonNull List<FoulCode> foulCodes) {
        List<FoulCodeCrudHolder> crudHolders = new ArrayList<>();

        for (FoulCode foulCode : foulCodes) {
            crudHolders.add(new FoulCodeCrudHolder(foulCode));
        }

        return crudHolders;
    }

    @Override
    public int getItemCount() {
        // Two header rows plus all code rows; with both lists empty the count is 2, so both
        // headers always show.
        return 1 + yellowCardCodes.size() + 1 + redCardCodes.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Headers sit at 0 and at yellow size + 1. With 3 yellow codes, position 4 gives
        // offsetPosition 0 and is the red header, while positions 1 to 3 and 5 onward are code
        // rows.
        if (position == 0) {
            return SECTION_HEADER_VIEW_TYPE;
        }

        int offsetPosition = position - yellowCardCodes.size() - 1;
        if (offsetPosition == 0) {
            return SECTION_HEADER_VIEW_TYPE;
        }
        else {
            return STANDARD_VIEW_TYPE;
        }
    }

    @Override
    public int getMovementFlags(ItemTouchHelperCallback itemTouchHelperCallback, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // Headers get no flags, so they cannot be swiped; code rows may be swiped either way
        // horizontally but get no drag flags.
        if (viewHolder instanceof FoulCodeSectionHeaderViewHolder) {
            return 0;
        }
        else {
            return ItemTouchHelper.Callback.makeMovementFlags(0, ItemTouchHelper.START | ItemTouchHelper.END);
        }
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
        // No reordering: every move is rejected.
        return false;
    }

    @Override
    public void onSwiped(@NonNull final RecyclerView.ViewHolder viewHolder, int swipeDirection) {
        // Each outcome below, Cancel and the error dialogs' OK included, ends in
        // notifyDataSetChanged, so the swiped row is redrawn in place or the list rebuilt.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        alertDialogBuilder.setTitle("Delete foul code?");

        alertDialogBuilder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The position is read when the deletion is confirmed, not when the row was
                // swiped. A list refreshed meanwhile leaves it unknown, and nothing is deleted.
                int position = viewHolder.getAdapterPosition();
                FoulCodeCrudHolder crudHolder = (position == RecyclerView.NO_POSITION) ? null : getCrudHolder(position);
                if (crudHolder == null) {
                    notifyDataSetChanged();
                    return;
                }

                // The count comes from FoulCodeManager rather than from the adapter lists. When
                // only one yellow code remains, deleting it is refused and only an error dialog
                // shows.
                if (crudHolder.foulCode.getFoulCodeTypeEnum() == FoulCodeType.YELLOW_CARD
                    && FoulCodeManager.allEditableYellowCardFoulCodes().size() == 1) {
                    AlertDialog.Builder yellowCardErrorDialogBuilder = new AlertDialog.Builder(activity);
                    yellowCardErrorDialogBuilder.setTitle("Must have at least one Yellow Card Foul Code");
                    yellowCardErrorDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            FoulCodeRecyclerViewAdapterHelper.this.notifyDataSetChanged();
                        }
                    });
                    yellowCardErrorDialogBuilder.show();
                    return;
                }
                else if (crudHolder.foulCode.getFoulCodeTypeEnum() == FoulCodeType.RED_CARD
                        && FoulCodeManager.allEditableRedCardFoulCodes().size() == 1) {
                    AlertDialog.Builder redCardErrorDialogBuilder = new AlertDialog.Builder(activity);
                    redCardErrorDialogBuilder.setTitle("Must have at least one Red Card Foul Code");
                    redCardErrorDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            FoulCodeRecyclerViewAdapterHelper.this.notifyDataSetChanged();
                        }
                    });
                    redCardErrorDialogBuilder.show();
                    return;
                }

                // The record is flagged as deleted and updated rather than removed from the
                // database.
                crudHolder.foulCode.setDeleted(true);
                FoulCode.getDao().update(crudHolder.foulCode);

                // Edits made so far are saved first, as reloading replaces every holder, which also
                // clears the edit state of all rows.
                saveFoulCodes();
                reloadFromDatabase();
                notifyDataSetChanged();
            }
        });

        alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                notifyDataSetChanged();
            }
        });

        // Not cancelable, so the dialog closes only through a button, and each button refreshes
        // the list.
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.show();
    }

    /**
     * Called from the host's onResume, so codes added in CreateFoulCodeActivity show up on return.
     */
    public void reloadFromDatabase() {
        yellowCardCodes = convertToCrudHolders(FoulCodeManager.allEditableYellowCardFoulCodes());
        redCardCodes = convertToCrudHolders(FoulCodeManager.allEditableRedCardFoulCodes());
        notifyDataSetChanged();
    }

    /**
     * Writes every holder's FoulCode back, changed or not; edits made in rows live only in memory
     * until this runs.
     */
    public void saveFoulCodes() {
        for (FoulCodeCrudHolder foulCodeCrudHolder : yellowCardCodes) {
            FoulCode foulCode = foulCodeCrudHolder.foulCode;
            FoulCode.getDao().update(foulCode);
        }

        for (FoulCodeCrudHolder foulCodeCrudHolder : redCardCodes) {
            FoulCode foulCode = foulCodeCrudHolder.foulCode;
            FoulCode.getDao().update(foulCode);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull AbstractEditableViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case SECTION_HEADER_VIEW_TYPE: {
                // The header at position 0 is yellow and has no separator; the other header is
                // red, shows its separator and opens the creator for red codes.
                if (position == 0) {
                    holder.setTitle("Yellow card codes", false, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            activity.startActivity(CreateFoulCodeActivity.newIntent(activity, FoulCodeType.YELLOW_CARD));
                        }
                    });
                }
                else {
                    holder.setTitle("Red card codes", true, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            activity.startActivity(CreateFoulCodeActivity.newIntent(activity, FoulCodeType.RED_CARD));
                        }
                    });
                }
                break;
            }
            case STANDARD_VIEW_TYPE: {
                // A null holder leaves the row unbound.
                FoulCodeCrudHolder crudHolder = getCrudHolder(position);
                if (crudHolder == null) {
                    return;
                }

                // The listener reads and writes the wrapped FoulCode directly; its setters change
                // memory only, not the database.
                holder.onBind(new AbstractEditableViewHolder.EditableViewHolderListener() {
                    @Override
                    public String getAbbreviation() {
                        return crudHolder.foulCode.getCode();
                    }

                    @Override
                    public void onAbbreviationSet(String abbreviation) {
                        crudHolder.foulCode.setCode(abbreviation);
                    }

                    @Override
                    public String getLabel() {
                        return crudHolder.foulCode.getDescription();
                    }

                    @Override
                    public void onLabelSet(String label) {
                        crudHolder.foulCode.setDescription(label);
                    }

                    @Override
                    public String getEmptyLabel() {
                        return "Unset";
                    }

                    @Override
                    public void onClick(View v) {
                        // Tapping a row makes it the only row in edit mode across both sections,
                        // comparing holders by identity.
                        for (FoulCodeCrudHolder yellowHolder : yellowCardCodes) {
                            yellowHolder.isEditing = yellowHolder == crudHolder;
                        }

                        for (FoulCodeCrudHolder redHolder : redCardCodes) {
                            redHolder.isEditing = redHolder == crudHolder;
                        }

                        FoulCodeRecyclerViewAdapterHelper.this.notifyDataSetChanged();
                    }

                    @Override
                    public boolean isEditing() {
                        return crudHolder.isEditing;
                    }

                    @Override
                    public void styleUI(@NonNull TextView abbreviationTextView,
                                        @NonNull EditText abbreviationEditText,
                                        @NonNull TextView labelTextView,
                                        @NonNull EditText labelEditText) {
                        if (crudHolder.foulCode.getFoulCodeTypeEnum() == FoulCodeType.YELLOW_CARD) {
                            abbreviationTextView.setBackground(ContextCompat.getDrawable(activity, R.drawable.circle_yellow));
                        }
                        else {
                            abbreviationTextView.setBackground(ContextCompat.getDrawable(activity, R.drawable.circle_red));
                        }

                        abbreviationEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
                        labelEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
                    }

                    // Moves edit mode to the row after the one being edited, crossing from the
                    // yellow section into the red one. Example with yellow [A, B] and red [C]: if
                    // B is editing it is the last yellow row, so C becomes editing and true is
                    // returned; if A is editing, B is set on the next pass and true is returned.
                    // It returns false only when no row was editing, after clearing every flag.
                    private boolean selectNextRow() {
                        boolean is_next = false;
                        boolean last_yellow = false;
                        for (int i = 0; i < yellowCardCodes.size(); i++) {
                            FoulCodeCrudHolder foulCodeCrudHolder = yellowCardCodes.get(i);
                            if (is_next) {
                                foulCodeCrudHolder.isEditing = true;
                                is_next = true;
                                break;
                            }

                            if (foulCodeCrudHolder.isEditing) {
                                if (i == yellowCardCodes.size() - 1) {
                                    is_next = true;
                                    last_yellow = true;
                                }
                                else {
                                    is_next = true;
                                }
                            }
                            foulCodeCrudHolder.isEditing = false;
                        }

                        if (last_yellow && redCardCodes.size() > 0) {
                            redCardCodes.get(0).isEditing = true;
                            return true;
                        }
                        else if (is_next && !last_yellow) {
                            return true;
                        }

                        // Reached when no yellow row was editing, or when the edited row was the
                        // last yellow one and the red list is empty.
                        for (FoulCodeCrudHolder foulCodeCrudHolder : redCardCodes) {
                            if (is_next) {
                                foulCodeCrudHolder.isEditing = true;
                                is_next = true;
                                break;
                            }

                            if (foulCodeCrudHolder.isEditing) {
                                is_next = true;
                            }
                            foulCodeCrudHolder.isEditing = false;
                        }
                        return is_next;
                    }

                    public void onSelectNextRow() {
                        // When no row was editing, the soft keyboard is hidden; the list is
                        // refreshed in every case to show the new edit state.
                        if (!selectNextRow()) {
                            InputMethodManager imm = (InputMethodManager) FoulCodeRecyclerViewAdapterHelper.this.activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(FoulCodeRecyclerViewAdapterHelper.this.activity.getCurrentFocus().getWindowToken(), 0);
                        }
                        FoulCodeRecyclerViewAdapterHelper.this.notifyDataSetChanged();
                    }
                });
                break;
            }
        }
    }

    @NonNull
    @Override
    public AbstractEditableViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any other view type gets null; getItemViewType yields only the two constants.
        switch (viewType) {
            case SECTION_HEADER_VIEW_TYPE: {
                View view = activity.getLayoutInflater().inflate(R.layout.cell_foul_code_section_header, parent, false);
                return new FoulCodeSectionHeaderViewHolder(view);
            }
            case STANDARD_VIEW_TYPE: {
                View view = activity.getLayoutInflater().inflate(R.layout.cell_circle_editable, parent, false);
                return new EditableViewHolder(view);
            }
            default: {
                return null;
            }
        }
    }
}
