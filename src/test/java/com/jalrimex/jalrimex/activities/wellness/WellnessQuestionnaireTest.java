/*
 * Robolectric tests drive the wellness questionnaire screen against a test server, for the
 * questionnaire stored with server id 11. Each test first starts the server, logs in and fetches
 * questionnaires, then opens the screen either as a new report or on a saved draft. Small helpers
 * find a question layout by server id, tap its response buttons, pick spinner positions, type into
 * fields and read the latest dialog's title. With these, tests fill the header and required
 * answers and press done or back. They then check the validation messages, the single local draft,
 * the response the server returns, and what happens after the screen is destroyed.
 */
package com.jalrimex.jalrimex.activities.wellness;

import static com.jalrimex.jalrimex.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.androidbuts.multispinnerfilter.MultiSpinnerSearch;
import com.jalrimex.jalrimex.R;
import com.jalrimex.jalrimex.TestSupport;
import com.jalrimex.jalrimex.common.model.dao.Question;
import com.jalrimex.jalrimex.common.model.dao.QuestionResponse;
import com.jalrimex.jalrimex.common.model.dao.Questionnaire;
import com.jalrimex.jalrimex.common.model.dao.QuestionnaireResponse;
import com.jalrimex.jalrimex.helpers.PreferencesManager;
import com.jalrimex.jalrimex.networking.APIManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Real font metrics: the short-text field is sized for real text. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WellnessQuestionnaireTest {

    /**
     * Local database id of the questionnaire fetched with server id 11; setUp sets it and every
     * call to open passes it in the intent.
     */
    private long questionnaireId;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        TestSupport.logIn();
        TestSupport.fetchQuestionnaires();
        // get(0) throws if the fetch stored no questionnaire with server id 11, so a broken fetch
        // fails in setup rather than inside a test; it must run after logIn and
        // fetchQuestionnaires.
        questionnaireId = Questionnaire.getDao().queryForEq("serverId", 11L).get(0).getId();
    }

    /**
     * Tests pass 0 to start a new report and a stored draft's id to reopen it; setup takes the
     * activity through create, start and resume before the looper is drained.
     */
    private ActivityController<WellnessQuestionnaireActivity> open(long savedResponseId) {
        // The throwaway plain Activity only supplies a Context for building the intent.
        Intent intent = WellnessQuestionnaireActivity.newIntent(Robolectric.buildActivity(android.app.Activity.class).get(),
                questionnaireId, savedResponseId);
        ActivityController<WellnessQuestionnaireActivity> controller =
                Robolectric.buildActivity(WellnessQuestionnaireActivity.class, intent).setup();
        // Runs work the activity posted to the main looper during setup, so the question layouts
        // and spinners are in place before the test reads them.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return controller;
    }

    /**
     * Linear scan of the questions container; every child is cast to QuestionLayout, so a child of
     * any other type throws ClassCastException, and no match throws an AssertionError naming the
     * server id.
     */
    private static QuestionLayout question(WellnessQuestionnaireActivity activity, long serverId) {
        LinearLayout questions = activity.findViewById(R.id.questions_layout);
        for (int i = 0; i < questions.getChildCount(); i++) {
            QuestionLayout layout = (QuestionLayout) questions.getChildAt(i);
            if (layout.getQuestion().getServerId() == serverId) {
                return layout;
            }
        }
        throw new AssertionError("no question " + serverId);
    }

    /**
     * Each child of responses_layout is a ViewGroup whose first child is the response button; the
     * first button whose text equals the label exactly, such as "4" or "YES", is clicked.
     */
    private static void tap(QuestionLayout layout, String label) {
        ViewGroup buttons = layout.findViewById(R.id.responses_layout);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            Button button = (Button) ((ViewGroup) buttons.getChildAt(i)).getChildAt(0);
            if (button.getText().toString().equals(label)) {
                button.performClick();
                return;
            }
        }
        throw new AssertionError("no button " + label);
    }

    /**
     * The selection listener is delivered through the main looper, so idling makes the activity
     * see the choice before the next step runs.
     */
    private static void select(Spinner spinner, int position) {
        spinner.setSelection(position);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static void type(QuestionLayout layout, int id, String text) {
        ((EditText) layout.findViewById(id)).setText(text);
    }

    /**
     * Validation messages appear as the title of the most recent dialog; String.valueOf turns
     * missing text into "null", giving a readable assertion failure instead of an exception.
     */
    private static String message() {
        return String.valueOf(((TextView) ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.alertTitle)).getText());
    }

    /**
     * Home takes position 1 and away position 2 so the two clubs differ; grade and gender are
     * needed too unless their picker is hidden.
     */
    private static void pickHeader(WellnessQuestionnaireActivity activity) {
        select(activity.findViewById(R.id.referee_spinner), 1);
        select(activity.findViewById(R.id.home_club_spinner), 1);
        select(activity.findViewById(R.id.away_club_spinner), 2);
        select(activity.findViewById(R.id.grade_spinner), 2);
        select(activity.findViewById(R.id.gender_spinner), 1);
    }

    /** Answers every required question and comment within its character counts. */
    private static void answerRequired(WellnessQuestionnaireActivity activity) {
        tap(question(activity, 1104), "4");
        tap(question(activity, 1105), "7");
        // This comment text is long enough for the comment limits of question 1105, unlike "Too
        // short" in doneSaysWhatIsMissing.
        type(question(activity, 1105), R.id.text_area_additional_comments, "Kept up with play all match.");
        type(question(activity, 1107), R.id.answer_text_area, "SFA-118");
        type(question(activity, 1108), R.id.answer_text_area, "A calm and consistent performance with clear signals throughout.");
        // Picks position 2 in the multi-select spinner of question 1109 through the shared select
        // helper, which also drains the looper.
        select(question(activity, 1109).findViewById(R.id.multi_select_spinner), 2);
        tap(question(activity, 1112), "YES");
        type(question(activity, 1113), R.id.text_area_additional_comments, "None to report.");
    }

    @Test
    public void headerOffersTheQuestionnairesAndAssociationsChoices() {
        WellnessQuestionnaireActivity activity = open(0).get();
        assertEquals("Referee Assessment Report", activity.getTitle());
        // Expected spinner sizes come from the choices the test server sends with the
        // questionnaire and association.
        assertEquals(4, ((Spinner) activity.findViewById(R.id.referee_spinner)).getAdapter().getCount());
        assertEquals(5, ((Spinner) activity.findViewById(R.id.home_club_spinner)).getAdapter().getCount());
        assertEquals(5, ((Spinner) activity.findViewById(R.id.away_club_spinner)).getAdapter().getCount());
        assertEquals(5, ((Spinner) activity.findViewById(R.id.grade_spinner)).getAdapter().getCount());
        assertEquals(4, ((Spinner) activity.findViewById(R.id.gender_spinner)).getAdapter().getCount());

        activity.findViewById(R.id.match_date_edit_text).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so 4 here is May.
        picker.updateDate(2024, 4, 18);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Only the year is checked, so the test does not depend on the date format the field uses.
        assertTrue(((EditText) activity.findViewById(R.id.match_date_edit_text)).getText().toString().contains("2024"));
    }

    @Test
    public void showsEveryQuestionType() {
        // a heading stored without a response type is shown as a label
        Question heading = Question.getDao().queryForEq("serverId", 1102L).get(0);
        // Saved before open so the screen builds from the changed question; a null response type
        // must still yield a label layout.
        heading.setResponseType(null);
        Question.getDao().update(heading);
        WellnessQuestionnaireActivity activity = open(0).get();
        // One child per question, thirteen in all, headings included.
        assertEquals(13, ((LinearLayout) activity.findViewById(R.id.questions_layout)).getChildCount());
        assertTrue(question(activity, 1101) instanceof WellnessLabelQuestionLayout);
        assertTrue(question(activity, 1102) instanceof WellnessLabelQuestionLayout);
        assertEquals("(3 - 20 characters)", ((TextView) question(activity, 1107).findViewById(R.id.char_limit_text_view)).getText());
        // rating with N/A: 0 comes before 1 to 5
        assertEquals(6, ((ViewGroup) question(activity, 1104).findViewById(R.id.responses_layout)).getChildCount());
        assertTrue(question(activity, 1110).findViewById(R.id.multi_select_spinner) instanceof MultiSpinnerSearch);
        assertTrue(question(activity, 1111) instanceof WellnessCapitalFootballKeyMatchQuestionLayout);
        // The key match question reports an empty answer while none of its fields is filled.
        assertEquals("", question(activity, 1111).getAnswer());
        assertEquals(View.VISIBLE, question(activity, 1113).findViewById(R.id.additional_comments_container).getVisibility());
    }

    @Test
    public void multipleChoiceSavesTheTickedChoices() {
        WellnessQuestionnaireActivity activity = open(0).get();
        QuestionLayout areas = question(activity, 1110);
        areas.findViewById(R.id.multi_select_spinner).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Ticks items 1 and 4; the answer names them in list order joined by ", ".
        shadowOf(dialog).clickOnItem(1);
        shadowOf(dialog).clickOnItem(4);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("Positioning, Communication", areas.getAnswer());
    }

    @Test
    public void doneSubmitsAndRemovesTheDraft() throws Exception {
        ActivityController<WellnessQuestionnaireActivity> controller = open(0);
        WellnessQuestionnaireActivity activity = controller.get();
        pickHeader(activity);
        answerRequired(activity);
        // Question 1106 is optional and is answered here so the submitted response carries it as
        // well.
        tap(question(activity, 1106), "2");
        // Fills the first key match row: time position 45, decision type 5, assessor opinion 1 and
        // an on-field decision.
        select(question(activity, 1111).findViewById(R.id.time_1), 45);
        select(question(activity, 1111).findViewById(R.id.decision_type_1), 5);
        select(question(activity, 1111).findViewById(R.id.assessor_opinion_1), 1);
        type(question(activity, 1111), R.id.on_field_decision_1, "Handball");

        activity.findViewById(R.id.done_button).performClick();
        // Submission is asynchronous, so the test waits until the activity finishes before
        // checking the result code and the pending list.
        waitFor(activity::isFinishing);
        assertEquals(6002, shadowOf(activity).getResultCode());
        // A successful upload leaves no pending draft behind.
        assertTrue(QuestionnaireResponse.pendingResponses().isEmpty());

        // Pulls the server's responses into local storage; the count of 3 covers every response
        // the server returns, not only this one.
        TestSupport.call(callback -> APIManager.fetchQuestionResponses(RuntimeEnvironment.getApplication(), callback));
        List<QuestionnaireResponse> sent = QuestionnaireResponse.allResponses();
        assertEquals(3, sent.size());
        boolean found = false;
        for (QuestionnaireResponse response : sent) {
            // today's match, between the first and second clubs
            found |= response.getMatchDate().getTime() > System.currentTimeMillis() - 86_400_000L
                    && "Northside FC v Harbour City FC".equals(response.getMatchTeamNames());
        }
        assertTrue(found);
    }

    @Test
    public void aRefusedUploadAfterTheScreenIsLeftShowsNothing() throws Exception {
        ActivityController<WellnessQuestionnaireActivity> controller = open(0);
        WellnessQuestionnaireActivity activity = controller.get();
        pickHeader(activity);
        answerRequired(activity);
        Calendar later = Calendar.getInstance();
        later.add(Calendar.HOUR, 1);
        // The token expires an hour ahead, so it is still sent rather than refreshed, and the test
        // server refuses it.
        new PreferencesManager(activity).storeTokenAndExpiryDate("revoked", later);
        activity.findViewById(R.id.done_button).performClick();
        View progress = activity.findViewById(R.id.questionnaire_submit_progress);
        assertEquals(View.VISIBLE, progress.getVisibility());
        // The screen is destroyed while the upload is still running.
        controller.pause().stop().destroy();
        // The callback must still hide the progress view and must not show anything for the gone
        // screen.
        waitFor(() -> progress.getVisibility() == View.GONE);
        // The refused report stays as one pending draft.
        assertEquals(1, QuestionnaireResponse.pendingResponses().size());
    }

    @Test
    public void doneSaysWhatIsMissing() {
        WellnessQuestionnaireActivity activity = open(0).get();
        View done = activity.findViewById(R.id.done_button);
        // Checks run in a fixed order: referee first, then required questions, then a required
        // comment, then the comment's character count, then the answer's character count; each
        // step below clears only the previous failure.
        done.performClick();
        assertEquals("Please select referee.", message());

        pickHeader(activity);
        done.performClick();
        assertEquals("Please answer all required questions.", message());

        answerRequired(activity);
        type(question(activity, 1105), R.id.text_area_additional_comments, "");
        done.performClick();
        assertEquals("Please add required comment to \"Fitness and work rate\"", message());

        // "Too short" has 9 characters, below the minimum for this comment, so the count check
        // fails while the presence check passes.
        type(question(activity, 1105), R.id.text_area_additional_comments, "Too short");
        done.performClick();
        assertEquals("Please check character count requirements for comments in \"Fitness and work rate\"", message());

        type(question(activity, 1105), R.id.text_area_additional_comments, "Kept up with play all match.");
        // "SF" has 2 characters, below the 3 to 20 range shown for question 1107.
        type(question(activity, 1107), R.id.answer_text_area, "SF");
        done.performClick();
        assertEquals("Please check character count requirements for answer in \"Match reference number\"", message());

        // each failed try updates the one draft
        assertEquals(1, QuestionnaireResponse.pendingResponses().size());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void doneAsksForNoGradeOrGenderWhileTheirPickerIsHidden() {
        // Set before open so the screen is built without genders, which hides the team picker.
        Questionnaire.setAvailableGenders(new ArrayList<>());
        WellnessQuestionnaireActivity activity = open(0).get();
        assertEquals(View.GONE, activity.findViewById(R.id.team_picker_linear_layout).getVisibility());
        select(activity.findViewById(R.id.referee_spinner), 1);
        select(activity.findViewById(R.id.home_club_spinner), 1);
        select(activity.findViewById(R.id.away_club_spinner), 2);
        activity.findViewById(R.id.done_button).performClick();
        // With the picker hidden, referee and clubs are enough for the header, and validation
        // moves on to the questions.
        assertEquals("Please answer all required questions.", message());
    }

    @Test
    public void leavingKeepsADraftThatReopensWithItsAnswers() {
        ActivityController<WellnessQuestionnaireActivity> controller = open(0);
        // a rotated screen keeps its one questionnaire
        controller.recreate();
        WellnessQuestionnaireActivity activity = controller.get();
        assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
        pickHeader(activity);
        tap(question(activity, 1104), "4");
        tap(question(activity, 1106), "2");
        type(question(activity, 1107), R.id.answer_text_area, "SFA-118");

        leave(activity);
        // Leaving through back saves the draft before the activity is destroyed.
        controller.pause().stop().destroy();
        // the screen is gone: a late user broadcast must not reach it
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent(APIManager.USER_FETCHED_EVENT));

        List<QuestionnaireResponse> drafts = QuestionnaireResponse.pendingResponses();
        assertEquals(1, drafts.size());
        // Reopening by the draft's id must restore both question answers and header spinner
        // choices.
        WellnessQuestionnaireActivity reopened = open(drafts.get(0).getId()).get();
        assertEquals("4", question(reopened, 1104).getAnswer());
        assertEquals("SFA-118", question(reopened, 1107).getAnswer());
        assertEquals(2, ((Spinner) reopened.findViewById(R.id.away_club_spinner)).getSelectedItemPosition());
        assertNotNull(((Spinner) reopened.findViewById(R.id.referee_spinner)).getSelectedItem());

        // N/A now leaves the question unanswered
        tap(question(reopened, 1104), "0");
        leave(reopened);
        assertNull(QuestionResponse.getQuestionResponse(question(reopened, 1104).getQuestion().getId(), drafts.get(0).getId()));
        assertNotNull(QuestionResponse.getQuestionResponse(question(reopened, 1106).getQuestion().getId(), drafts.get(0).getId()));
    }

    /**
     * Back shows a "Close report?" confirmation; its positive button saves and closes, and the
     * looper is drained so the activity has finished before the next assertion.
     */
    private static void leave(WellnessQuestionnaireActivity activity) {
        activity.onBackPressed();
        androidx.appcompat.app.AlertDialog close = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Close report?", String.valueOf(((TextView) close.findViewById(androidx.appcompat.R.id.alertTitle)).getText()));
        close.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
