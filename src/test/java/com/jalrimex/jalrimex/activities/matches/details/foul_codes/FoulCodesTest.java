/*
 * Tests the foul codes screen as the match details screen opens it, starting from a fresh database
 * with the default codes. open() taps the foul codes row, builds the screen from the started
 * intent, checks that the list stays hidden while foul codes are off, then taps the switch to turn
 * them on. Codes are edited inline and saved when the user goes back. Swiping a row and confirming
 * deletes it, the add button on the red header opens a form for a new red code, and the screen
 * refuses to delete the last code of either colour.
 */
package com.jalrimex.jalrimex.activities.matches.details.foul_codes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrimex.jalrimex.R;
import com.jalrimex.jalrimex.TestSupport;
import com.jalrimex.jalrimex.activities.matches.details.MatchDetailsActivity;
import com.jalrimex.jalrimex.activities.matches.details.Screens;
import com.jalrimex.jalrimex.common.model.FoulCodeManager;
import com.jalrimex.jalrimex.common.model.dao.FoulCode;
import com.jalrimex.jalrimex.common.model.dao.FoulCodeType;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The foul codes as the match details screen opens them, switched on. With the default codes, row
 * 0 is the yellow header, 1 to 7 Y1 to Y7, 8 the red header and 9 to 15 R1 to R7.
 */
@RunWith(RobolectricTestRunner.class)
public class FoulCodesTest {

    /**
     * Kept so that the switch result can be handed back to the details screen.
     */
    private ActivityController<MatchDetailsActivity> controller;
    private MatchDetailsActivity details;
    /**
     * Replaced when open() runs again, since each call builds a new screen from the details
     * screen.
     */
    private FoulCodesActivity screen;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshDatabase();
        controller = Robolectric.buildActivity(MatchDetailsActivity.class).setup();
        details = controller.get();
        open();
    }

    /**
     * The list is GONE until the switch is tapped, so the assertion checks that foul codes start
     * off.
     */
    private void open() {
        details.findViewById(R.id.foul_codes_text_view).performClick();
        screen = Screens.next(details, FoulCodesActivity.class);
        list = screen.findViewById(R.id.recycler_view);
        assertEquals(View.GONE, list.getVisibility());
        screen.findViewById(R.id.record_substitution_switch).performClick();
    }

    /**
     * Taps the row's edit button, checks that both fields take plain text (masking with
     * TYPE_MASK_CLASS drops flags such as capitalisation), then types the new code and
     * description. The row is looked up again each time because scrolling may bind it to a
     * different holder.
     */
    private void edit(int position, String code, String description) {
        Screens.clickRow(list, position, R.id.edit_button);
        for (int field : new int[] {R.id.abbreviation_edit_text, R.id.label_edit_text}) {
            int inputType = ((EditText) Screens.row(list, position).findViewById(field)).getInputType();
            assertEquals(InputType.TYPE_CLASS_TEXT, inputType & InputType.TYPE_MASK_CLASS);
        }
        ((EditText) Screens.row(list, position).findViewById(R.id.abbreviation_edit_text)).setText(code);
        ((EditText) Screens.row(list, position).findViewById(R.id.label_edit_text)).setText(description);
    }

    /**
     * Swipes the row, confirms with the dialog's positive button and settles, so the list shows
     * the deletion.
     */
    private void swipeAndDelete(int position) {
        Screens.swipe(list, position);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.settle();
    }

    @Test
    public void switchesFoulCodesOnAndReturnsIt() {
        // The switch tap in open() has made the list visible.
        assertEquals(View.VISIBLE, list.getVisibility());
        screen.onBackPressed();

        // The extra defaults to false, so a result without it fails this check.
        assertTrue(shadowOf(screen).getResultIntent().getBooleanExtra(FoulCodesActivity.FOUL_CODE_ENABLED_INTENT_RESULT, false));
        Screens.returnResult(controller, screen);
        assertEquals("On", ((TextView) details.findViewById(R.id.foul_codes_text_view)).getText().toString());
    }

    @Test
    public void editsYellowAndRedCodesInline() {
        // Row 1 is Y1 and row 9 is R1, so each edit renames one code of each colour.
        edit(1, "Y9", "Shirt pulling");
        edit(9, "R9", "Biting");
        screen.onBackPressed();

        // Found under the new codes after going back, which is when inline edits reach the
        // database.
        assertEquals("Shirt pulling", FoulCode.getDao().queryForEq("code", "Y9").get(0).getDescription());
        assertEquals("Biting", FoulCode.getDao().queryForEq("code", "R9").get(0).getDescription());
    }

    @Test
    public void deletesACodeBySwiping() {
        // a list refreshed as the deletion is confirmed, as when the keyboard hides, deletes nothing
        Screens.swipe(list, 1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Refreshing the list while the confirmation is handled must not delete anything: all 16
        // rows (two headers and 14 codes) remain.
        list.getAdapter().notifyDataSetChanged();
        Screens.settle();
        assertEquals(16, list.getAdapter().getItemCount());

        // an edit not yet saved outlives deleting another code
        edit(2, "Y9", "Shirt pulling");
        swipeAndDelete(1);

        // One row fewer, yet Y1 is still found in the table with its deleted flag set.
        assertEquals(15, list.getAdapter().getItemCount());
        assertTrue(FoulCode.getDao().queryForEq("code", "Y1").get(0).getDeleted());
        screen.onBackPressed();
        assertEquals("Shirt pulling", FoulCode.getDao().queryForEq("code", "Y9").get(0).getDescription());
    }

    @Test
    public void addsACode() {
        // Row 8 is the red header, so the new code gets the RED_CARD type.
        Screens.clickRow(list, 8, R.id.add_button);
        CreateFoulCodeActivity form = Screens.next(screen, CreateFoulCodeActivity.class);
        ((EditText) form.findViewById(R.id.code_edit_text)).setText("R8");
        ((EditText) form.findViewById(R.id.description_edit_text)).setText("Biting");
        shadowOf(form).clickMenuItem(R.id.done_item);

        assertTrue(form.isFinishing());
        assertEquals(FoulCodeType.RED_CARD, FoulCode.getDao().queryForEq("code", "R8").get(0).getFoulCodeTypeEnum());
    }

    @Test
    public void keepsOneCodeOfEachColour() {
        // Marks every editable code deleted except the ones ending in "1", which leaves Y1 and R1.
        // The list then has four rows: yellow header, Y1, red header, R1.
        List<FoulCode> codes = FoulCodeManager.allEditableYellowCardFoulCodes();
        codes.addAll(FoulCodeManager.allEditableRedCardFoulCodes());
        for (FoulCode code : codes) {
            code.setDeleted(!code.getCode().endsWith("1"));
            FoulCode.getDao().update(code);
        }
        // The details screen never received a result, so foul codes are still off there and open()
        // switches them on again on a new screen that reads the reduced codes.
        open();

        swipeAndDelete(1);
        // Deleting the only yellow code brings up this message, which the positive button
        // dismisses.
        assertTrue(Screens.dialogText().contains("Must have at least one Yellow Card Foul Code"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        swipeAndDelete(3);
        assertTrue(Screens.dialogText().contains("Must have at least one Red Card Foul Code"));

        // Both refused deletions leave one editable code of each colour.
        assertEquals(1, FoulCodeManager.allEditableYellowCardFoulCodes().size());
        assertEquals(1, FoulCodeManager.allEditableRedCardFoulCodes().size());
    }
}
