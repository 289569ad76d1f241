/*
 * Checks MainActivity's Matches tab with a logged-in account, fetched questionnaires and "soccer"
 * stored as the sport type. Each test writes matches, through TeamManager and MatchManager, and
 * draft QuestionnaireResponse rows straight into the database. It then opens MainActivity, lets it
 * settle through Screens, and clicks or long-presses rows found with Screens.row. The results are
 * checked in the dialogs shown, in the activities started for a result with their request codes
 * and extras, in the database and on the match report screen.
 */
package com.jalrimex.jalrimex.activities.matches;

import static com.jalrimex.jalrimex.activities.matches.details.Screens.dialogText;
import static com.jalrimex.jalrimex.activities.matches.details.Screens.next;
import static com.jalrimex.jalrimex.activities.matches.details.Screens.row;
import static com.jalrimex.jalrimex.activities.matches.details.Screens.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrimex.jalrimex.R;
import com.jalrimex.jalrimex.TestSupport;
import com.jalrimex.jalrimex.activities.MainActivity;
import com.jalrimex.jalrimex.activities.MatchReportActivity;
import com.jalrimex.jalrimex.activities.SportTypeSelectorActivity;
import com.jalrimex.jalrimex.activities.matches.details.MatchDetailsActivity;
import com.jalrimex.jalrimex.activities.wellness.WellnessQuestionnaireActivity;
import com.jalrimex.jalrimex.common.model.MatchEventManager;
import com.jalrimex.jalrimex.common.model.MatchManager;
import com.jalrimex.jalrimex.common.model.PlayerManager;
import com.jalrimex.jalrimex.common.model.TeamManager;
import com.jalrimex.jalrimex.common.model.dao.FoulCode;
import com.jalrimex.jalrimex.common.model.dao.Match;
import com.jalrimex.jalrimex.common.model.dao.MatchStatus;
import com.jalrimex.jalrimex.common.model.dao.MatchTimerStyle;
import com.jalrimex.jalrimex.common.model.dao.Player;
import com.jalrimex.jalrimex.common.model.dao.PlayerType;
import com.jalrimex.jalrimex.common.model.dao.Questionnaire;
import com.jalrimex.jalrimex.common.model.dao.QuestionnaireResponse;
import com.jalrimex.jalrimex.common.model.dao.Team;
import com.jalrimex.jalrimex.helpers.PreferencesManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The main screen's Matches tab, logged in on the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class MatchesTabTest {

    /**
     * Team counter: each match call names both teams with the current value and then increments
     * it. The first match therefore gets Home 0 and Away 0, and the second Home 1 and Away 1.
     */
    private int teams;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        TestSupport.logIn();
        TestSupport.fetchQuestionnaires();
        // A non-empty sport type is stored. The test that stores an empty one expects
        // SportTypeSelectorActivity to open instead.
        new PreferencesManager(RuntimeEnvironment.getApplication()).storeSportType("soccer");
    }

    private static ActivityController<MainActivity> open() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        return controller;
    }

    private static RecyclerView list(MainActivity activity) {
        return activity.findViewById(R.id.recycler_view);
    }

    private Match match(MatchStatus status) {
        Team home = TeamManager.createTeam("H" + teams, "Home " + teams);
        Team away = TeamManager.createTeam("A" + teams, "Away " + teams++);
        Match match = MatchManager.createOrUpdateMatch(0, home.getId(), away.getId(), 0, true,
                MatchTimerStyle.FREE_RUNNING, 45, 0, true, false, false);
        // The status and a fixed start time are set after creation and saved with update, so the
        // match lands in a known section and shows a fixed time.
        match.setMatchStatusEnum(status);
        match.setStartedAt(new Date(1_700_000_000_000L));
        Match.getDao().update(match);
        return match;
    }

    private static QuestionnaireResponse draft() {
        QuestionnaireResponse response = new QuestionnaireResponse();
        // The draft belongs to the first active questionnaire and is saved with create, so it is
        // listed under Pending Reports.
        response.setQuestionnaire(Questionnaire.getActiveQuestionnaires().get(0));
        response.setMatchDate(new Date());
        QuestionnaireResponse.getDao().create(response);
        return response;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Picks the first item of the latest options dialog, then confirms with its positive button. */
    private static void deleteThroughDialogs() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        // Settling between the two dialogs lets the confirmation dialog appear before it is
        // fetched as the latest one.
        settle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    @Test
    public void listShowsTheEmptyViewThenItsSectionsInOrder() {
        ActivityController<MainActivity> controller = open();
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.empty_layout).getVisibility());
        assertEquals(View.GONE, list(controller.get()).getVisibility());

        match(MatchStatus.COMPLETED);
        match(MatchStatus.CONFIGURATION_REQUIRED);
        match(MatchStatus.READY);
        Match inProgress = match(MatchStatus.IN_PROGRESS);
        draft();
        controller.pause().resume();
        settle();

        RecyclerView list = list(controller.get());
        assertEquals(View.GONE, controller.get().findViewById(R.id.empty_layout).getVisibility());
        // Five sections, each a header followed by one row, give ten items. The headers sit at
        // positions 0, 2, 4, 6 and 8, with each section's row just after its header.
        assertEquals(10, list.getAdapter().getItemCount());
        List<String> headers = new ArrayList<>();
        for (int position = 0; position < 10; position += 2) {
            headers.add(text(row(list, position), R.id.section_header_text_view));
        }
        // The sections come in a fixed order whatever order the matches were created in, with
        // pending drafts first and completed matches last.
        assertEquals(List.of("Pending Reports", "In progress", "Ready", "Configuration required", "Completed"), headers);
        assertEquals(Questionnaire.getActiveQuestionnaires().get(0).getTitle(), text(row(list, 1), android.R.id.text1));
        // The start time shows hours and minutes.
        assertEquals(new SimpleDateFormat("dd/MM/yy, h:mm aa").format(inProgress.getStartedAt()), text(row(list, 3), R.id.details_text_view));
        // The in-progress match was the fourth created, when the counter stood at 3, hence "Home 3
        // vs Away 3".
        assertEquals("Home 3 vs Away 3", text(row(list, 3), R.id.label_text_view));
    }

    @Test
    public void speedDialOpensEachQuestionnaireAndANewMatch() {
        MainActivity activity = open().get();
        ViewGroup fab = activity.findViewById(R.id.fab);
        // The speed dial's first child holds the menu and its second child is the button that
        // opens it. The menu has one entry per active questionnaire, followed by New Match.
        ViewGroup menu = (ViewGroup) fab.getChildAt(0);
        fab.getChildAt(1).performClick();
        List<Questionnaire> questionnaires = Questionnaire.getActiveQuestionnaires();
        assertEquals(questionnaires.size() + 1, menu.getChildCount());
        assertEquals(questionnaires.get(1).getTitle(), ((TextView) ((ViewGroup) menu.getChildAt(1)).getChildAt(0)).getText());
        // With two fetched questionnaires, New Match follows them at index 2.
        assertEquals("New Match", ((TextView) ((ViewGroup) menu.getChildAt(2)).getChildAt(0)).getText());

        menu.getChildAt(1).performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(WellnessQuestionnaireActivity.class.getName(), started.intent.getComponent().getClassName());
        // Choosing an entry is expected to hide the menu, so the button is clicked again before
        // the next choice.
        assertEquals(View.GONE, menu.getVisibility());

        fab.getChildAt(1).performClick();
        menu.getChildAt(2).performClick();
        started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MatchDetailsActivity.class.getName(), started.intent.getComponent().getClassName());
        // Match details are expected to open with request code 6000. A saved draft, checked in the
        // next test, opens with 6002.
        assertEquals(6000, started.requestCode);
    }

    @Test
    public void withNoSportTypeTheSportTypeScreenOpens() {
        new PreferencesManager(RuntimeEnvironment.getApplication()).storeSportType("");
        MainActivity activity = open().get();
        assertEquals(SportTypeSelectorActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tapOpensDetailsOrTheDraftAndRefusesAMatchInProgress() {
        Match ready = match(MatchStatus.READY);
        match(MatchStatus.IN_PROGRESS);
        QuestionnaireResponse response = draft();
        MainActivity activity = open().get();
        RecyclerView list = list(activity);

        // The list holds a header and one row per section: 0 Pending Reports, 1 the draft, 2 In
        // progress, 3 the in-progress match, 4 Ready, 5 the ready match.
        row(list, 3).findViewById(R.id.select_button).performClick();
        assertTrue(dialogText().contains("Cannot edit a match already in progress"));
        // A refused tap must start no activity at all.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        row(list, 1).findViewById(android.R.id.text1).performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(WellnessQuestionnaireActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(6002, started.requestCode);
        // The draft is reopened by passing its id in the savedQuestionnaireResponseId extra. The
        // -1 is only the fallback for when the extra is missing.
        assertEquals(response.getId(), started.intent.getLongExtra("savedQuestionnaireResponseId", -1));

        row(list, 5).findViewById(R.id.select_button).performClick();
        started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MatchDetailsActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(6000, started.requestCode);
        assertEquals(ready.getId(), started.intent.getLongExtra("match_id", -1));
    }

    @Test
    public void longPressDeletesAMatchOrADraftButNotAMatchInProgress() {
        Match inProgress = match(MatchStatus.IN_PROGRESS);
        Match ready = match(MatchStatus.READY);
        QuestionnaireResponse response = draft();
        RecyclerView list = list(open().get());

        // The sections keep the same positions as above, whatever order the matches were created
        // in: 1 the draft, 3 the in-progress match, 5 the ready match.
        row(list, 3).findViewById(R.id.select_button).performLongClick();
        deleteThroughDialogs();
        assertTrue(dialogText().contains("Cannot delete a match in progress"));
        // Deletion is refused even after it is confirmed, and the match stays in the database.
        assertNotNull(Match.getDao().queryForId(inProgress.getId()));

        row(list, 5).findViewById(R.id.select_button).performLongClick();
        deleteThroughDialogs();
        assertNull(Match.getDao().queryForId(ready.getId()));
        // Deleting the ready match removes its section too, so six items become four.
        assertEquals(4, list.getAdapter().getItemCount());

        row(list, 1).findViewById(android.R.id.text1).performLongClick();
        deleteThroughDialogs();
        assertNull(QuestionnaireResponse.getDao().queryForId(response.getId()));
        // Removing the draft removes its section as well, leaving the in-progress header and its
        // row.
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void aCompletedMatchOpensItsReport() {
        Match match = match(MatchStatus.IN_PROGRESS);
        Team home = match.getHomeTeam();
        Team away = match.getAwayTeam();
        Player scorer = PlayerManager.create("Ann", 9, PlayerType.STARTING, home, 0);
        Player substitute = PlayerManager.create("Bea", 12, PlayerType.SUBSTITUTE, home, 1);
        Player booked = PlayerManager.create("Cat", 4, PlayerType.STARTING, away, 0);
        // One home goal by Ann, a card for Cat using the first foul code in the database, and a
        // substitution between Ann and Bea. The report below expects these as Ann going off and
        // Bea coming on.
        MatchEventManager.recordGoal(match, home, scorer, false, false);
        MatchEventManager.recordCard(match, away, booked, FoulCode.getDao().queryForAll().get(0));
        MatchEventManager.recordSubstitution(match, home, substitute, scorer);
        match.setMatchStatusEnum(MatchStatus.COMPLETED);
        Match.getDao().update(match);

        MainActivity activity = open().get();
        // The only match, now completed, is at position 1, under the Completed header.
        row(list(activity), 1).findViewById(R.id.select_button).performClick();
        MatchReportActivity report = next(activity, MatchReportActivity.class);

        // This is the first match created, so its teams are Home 0 and Away 0, and the single home
        // goal gives 1 - 0.
        assertEquals("Home 0 1 - 0 Away 0", text(report.findViewById(android.R.id.content), R.id.score_text_view));
        assertEquals("Home 0 won", text(report.findViewById(android.R.id.content), R.id.winner_text_view));
        View homeReport = report.findViewById(R.id.home_team_report);
        View awayReport = report.findViewById(R.id.away_team_report);
        assertEquals("Goals: (9) Ann", text(homeReport, R.id.goals_text_view));
        assertEquals("Substitutions: (9) Ann -> (12) Bea", text(homeReport, R.id.substitutions_text_view));
        assertEquals("Cards: -", text(homeReport, R.id.cards_text_view));
        // Only the start of the card line is compared, so the foul code text that follows is not
        // fixed here.
        assertTrue(text(awayReport, R.id.cards_text_view).startsWith("Cards: (4) Cat: "));
        assertEquals("Goals: -", text(awayReport, R.id.goals_text_view));
    }
}
