/*
 * Robolectric tests of what a referee does on the Timer tab and the record screens it opens. They
 * step a match through its halves and extra time, show each timer style's clock, record and undo
 * events, run a penalty shoot-out (also across rotation and recreation), time the vibrations, and
 * take updates from a paired watch. All build on TimerScreen's teams, match and watch helpers.
 * start readies a free-running match, starts the first half and shows the home page. record opens
 * a record screen from a button of the home page, and pickAndReturn picks a row and hands the
 * screen's result back through the controller. kick finds one side's page of the shoot-out
 * fragment and records a goal or a miss with its first player.
 */
package com.jalrimex.jalrimex.activities.timer;

import static com.jalrimex.jalrimex.TestSupport.waitFor;
import static com.jalrimex.jalrimex.activities.matches.details.Screens.clickRow;
import static com.jalrimex.jalrimex.activities.matches.details.Screens.next;
import static com.jalrimex.jalrimex.activities.matches.details.Screens.returnResult;
import static com.jalrimex.jalrimex.activities.matches.details.Screens.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.os.Vibrator;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Checkable;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.wearable.DataMap;
import com.google.android.material.tabs.TabLayout;
import com.jalrimex.jalrimex.R;
import com.jalrimex.jalrimex.activities.timer.record.RecordCardActivity;
import com.jalrimex.jalrimex.activities.timer.record.RecordGoalActivity;
import com.jalrimex.jalrimex.activities.timer.record.RecordSubstitutionActivity;
import com.jalrimex.jalrimex.common.activities.TeamType;
import com.jalrimex.jalrimex.common.model.MatchEventManager;
import com.jalrimex.jalrimex.common.model.MatchManager;
import com.jalrimex.jalrimex.common.model.PlayerManager;
import com.jalrimex.jalrimex.common.model.dao.Goal;
import com.jalrimex.jalrimex.common.model.dao.Match;
import com.jalrimex.jalrimex.common.model.dao.MatchStatus;
import com.jalrimex.jalrimex.common.model.dao.MatchTimerStyle;
import com.jalrimex.jalrimex.common.networking.WearConstants;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The jobs a referee does on the Timer tab and its record screens. */
@RunWith(RobolectricTestRunner.class)
public class TimerTabTest extends TimerScreen {

    private boolean screenKeptOn() {
        // The flag is set in the window's attributes while the screen is being kept on.
        return (main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    @Test
    public void stepsAMatchThroughItsHalvesAndExtraTime() throws Exception {
        ready(MatchTimerStyle.FREE_RUNNING, 15, false);
        openTimer();
        assertEquals("Start first half", text(R.id.start_stop_button));
        // Starting the first half, then each tap toggles between pause and resume.
        String[] taps = {"Pause first half", "Resume first half", "Pause first half"};
        for (String shown : taps) {
            tap();
            assertEquals(shown, text(R.id.start_stop_button));
        }
        // The screen is kept on while the half is running.
        assertTrue(screenKeptOn());
        // each half ends once its time has passed; a draw with an extra-time length goes on to it
        String[][] halves = {{"45", "End first half", "Start second half", "Pause second half"},
                {"45", "End second half", "Start extra time first half", "Pause extra time first half"},
                {"15", "End extra time first half", "Start extra time second half", "Pause extra time second half"},
                {"15", "End match", "Match completed", "Match completed"}};
        // Each row gives the minutes to let pass, the label once that time is up, the label after
        // the first tap, and the label after the second. A 0–0 draw with a 15-minute extra-time
        // length goes on to extra time, and in the last row both taps leave the match completed.
        for (String[] half : halves) {
            pass(Integer.parseInt(half[0]));
            assertEquals(half[1], text(R.id.start_stop_button));
            tap();
            assertEquals(half[2], text(R.id.start_stop_button));
            tap();
            assertEquals(half[3], text(R.id.start_stop_button));
        }
        assertEquals(MatchStatus.COMPLETED, stored().getMatchStatusEnum());
        // Completing the match clears the keep-screen-on flag.
        assertTrue(!screenKeptOn());
        // the clock stopped at the end of extra time's second half
        waitFor(() -> text(R.id.elapsed_time_text_view).matches("120:0\\d") && text(R.id.actual_time_text_view).matches("120:0\\d"));
    }

    @Test
    public void showsTheTimeEachTimerStyleCounts() throws Exception {
        ready(MatchTimerStyle.FREE_RUNNING, 0, false);
        openTimer();
        // First half started; 45 minutes pass, two taps end it and start the second half, and ten
        // more minutes make 55 minutes played.
        tap();
        pass(45);
        tap();
        tap();
        pass(10);
        // ten minutes into the second half: the clock, then the time below it
        String[][] shown = {{"FREE_RUNNING", "55:0\\d", "55:0\\d"}, {"COUNTDOWN", "3(5:00|4:5\\d)", "55:0\\d"},
                {"STOPPAGE_TIME", "55:0\\d", "0:00"}};
        for (String[] style : shown) {
            Match match = stored();
            match.setTimerStyle(MatchTimerStyle.valueOf(style[0]));
            Match.getDao().update(match);
            // Leaving the Timer tab and coming back makes it read the newly stored timer style.
            selectTab(0);
            selectTab(1);
            waitFor(() -> text(R.id.actual_time_text_view).matches(style[1]) && text(R.id.elapsed_time_text_view).matches(style[2]));
        }
    }

    /** The started match's home page (0), overview (1) or away page (2). */
    private void page(int position) {
        ((ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(position);
        // Settles so the chosen page's views are attached before they are read or clicked.
        settle();
    }

    /** A record screen opened by a button of the home page; it picks a row of a list, then returns. */
    private Activity record(int buttonId, Class<? extends Activity> screen) {
        main.findViewById(buttonId).performClick();
        // The click starts the record screen, which Screens.next returns typed as the given class.
        return next(main, screen);
    }

    private void pickAndReturn(Activity screen, int listId, int position) {
        clickRow(screen.findViewById(listId), position, R.id.select_button);
        // returnResult passes the finished screen's result to the main screen, which takes in the
        // new event.
        returnResult(controller, screen);
    }

    private void start() {
        ready(MatchTimerStyle.FREE_RUNNING, 0, false);
        openTimer();
        tap();
        // Page 0 is the home page with the record buttons.
        page(0);
    }

    @Test
    public void recordsGoalsCardsAndSubstitutions() {
        start();
        Activity goal = record(R.id.record_goal_fab, RecordGoalActivity.class);
        ((Checkable) goal.findViewById(R.id.penalty_switch)).setChecked(true);
        // Row 0 is Ann, home's first player.
        pickAndReturn(goal, R.id.recycler_view, 0);
        // an own goal is picked from the other side and counts for this one
        goal = record(R.id.record_goal_fab, RecordGoalActivity.class);
        ((Checkable) goal.findViewById(R.id.own_goal_switch)).setChecked(true);
        // With own goal on, row 0 is Bob from away, yet the goal counts for home, giving the 2–0
        // shown on the overview.
        pickAndReturn(goal, R.id.recycler_view, 0);
        assertEquals("(1) Ann, (1) Bob", text(R.id.goal_details_text_view));
        List<Goal> goals = Goal.getDao().queryForAll();
        // The goals come back in the order they were recorded: first the penalty, then the own
        // goal.
        assertTrue(goals.get(0).getPenalty() && goals.get(1).getOwnGoal());

        // a second yellow brings the red
        for (int i = 0; i < 2; i++) {
            // Row 1 is Amy (2); after her second yellow the details also show a red that was never
            // picked.
            pickAndReturn(record(R.id.record_card_fab, RecordCardActivity.class), R.id.player_recycler_view, 1);
        }
        assertEquals("(2) Amy: Y, (2) Amy: Y, (2) Amy: R", text(R.id.card_details_text_view));

        Activity substitution = record(R.id.record_substitution_fab, RecordSubstitutionActivity.class);
        // Ann goes off from the starting list, then Sue comes on from the substitutes before the
        // screen returns.
        clickRow(substitution.findViewById(R.id.starting_players_recycler_view), 0, R.id.select_button);
        pickAndReturn(substitution, R.id.substitute_players_recycler_view, 0);
        assertEquals("(1) Ann -> (12) Sue", text(R.id.substitution_details_text_view));

        page(1);
        assertEquals("2", text(R.id.home_team_score_text_view));
        assertEquals("0", text(R.id.away_team_score_text_view));
        // After the one substitution, the home dots layout's first child holds a single view.
        assertEquals(1, ((ViewGroup) ((ViewGroup) main.findViewById(R.id.home_substitutions_dots_layout)).getChildAt(0)).getChildCount());
    }

    private static AlertDialog dialog() {
        // Settles first so a dialog just opened is the latest one shown.
        settle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void undoesTheLastEventByALongPressOnTheTimerButton() {
        start();
        pickAndReturn(record(R.id.record_goal_fab, RecordGoalActivity.class), R.id.recycler_view, 0);
        page(1);
        assertEquals("1", text(R.id.home_team_score_text_view));

        // The long press opens a list dialog; choosing item 1 and confirming removes the goal just
        // recorded.
        main.findViewById(R.id.start_stop_button).performLongClick();
        dialog().getListView().performItemClick(null, 1, 1);
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("0", text(R.id.home_team_score_text_view));
        // The goal stays in the table flagged deleted, and the score falls back to 0.
        assertTrue(Goal.getDao().queryForAll().get(0).getDeleted());
    }

    /** A kick by the first player on one side's page of the shoot-out. */
    private void kick(TeamType side, boolean goal) {
        // The shoot-out fragment in fragment_container holds one child page per side, each
        // carrying its side in the "team_type" argument.
        Fragment shootout = main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        for (Fragment page : shootout.getChildFragmentManager().getFragments()) {
            // TeamType is an enum, so == matches the page for the requested side.
            if (page.getArguments().getSerializable("team_type") == side) {
                clickRow(page.getView().findViewById(R.id.recycler_view), 0, R.id.select_button);
                // A row is picked first, and then the goal or miss button records the kick.
                page.getView().findViewById(goal ? R.id.goal_button : R.id.miss_button).performClick();
                settle();
            }
        }
    }

    private int kicks(int columnId) {
        // Each kick adds one child to its side's column, so the child count is the number of kicks
        // shown.
        return ((ViewGroup) main.findViewById(columnId)).getChildCount();
    }

    /** A level match with the shoot-out on, played to full time on the Timer tab. */
    private void drawnAtFullTime() throws Exception {
        // No extra time and the shoot-out on, so a 0–0 at full time goes straight to penalties.
        ready(MatchTimerStyle.FREE_RUNNING, 0, true);
        openTimer();
        // Start, 45 minutes, end the first half, start the second, 45 minutes, end it: no goals,
        // so the match is level.
        tap();
        pass(45);
        tap();
        tap();
        pass(45);
        tap();
    }

    @Test
    public void aPenaltyShootoutDecidesADrawnMatch() throws Exception {
        drawnAtFullTime();
        assertEquals("Start penalty shootout", text(R.id.start_stop_button));
        tap();
        assertEquals("HOM", text(R.id.penalty_home_name));

        kick(TeamType.HOME, true);
        kick(TeamType.AWAY, true);
        // The left column shows home's kicks and the right column away's.
        assertEquals(1, kicks(R.id.left_linear_layout));
        assertEquals(1, kicks(R.id.right_linear_layout));
        // a long press on the kicks undoes the last one
        main.findViewById(R.id.right_linear_layout).performLongClick();
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(0, kicks(R.id.right_linear_layout));

        // three scored against three missed can't be caught
        for (int i = 0; i < 3; i++) {
            if (i > 0) {
                kick(TeamType.HOME, true);
            }
            kick(TeamType.AWAY, false);
        }
        assertEquals(MatchStatus.COMPLETED, stored().getMatchStatusEnum());
        assertEquals("Match completed", text(R.id.start_stop_button));
    }

    /** The phone turned to landscape or back, as the manifest lets the main screen take it. */
    private void rotate(String orientation) {
        // The "+" prefix adds the orientation to the current qualifiers instead of replacing them
        // all.
        RuntimeEnvironment.setQualifiers("+" + orientation);
        controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        // Read again after the change, so views are looked up in the activity now showing.
        main = controller.get();
        settle();
    }

    @Test
    public void theTimerTabKeepsWorkingWhenThePhoneIsRotated() throws Exception {
        drawnAtFullTime();
        rotate("land");
        // The tap made in landscape starts the shoot-out.
        tap();
        assertEquals("HOM", text(R.id.penalty_home_name));

        rotate("port");
        // Three home goals against three away misses decide it after turning back to portrait.
        for (int i = 0; i < 3; i++) {
            kick(TeamType.HOME, true);
            kick(TeamType.AWAY, false);
        }
        assertEquals(MatchStatus.COMPLETED, stored().getMatchStatusEnum());
        assertEquals("Match completed", text(R.id.start_stop_button));
        // The Timer tab is still the selected tab after the two turns.
        assertEquals(1, ((TabLayout) main.findViewById(R.id.tab_layout)).getSelectedTabPosition());
    }

    /** The main screen rebuilt from its saved state, as after the app was put away and restored. */
    private void recreate() {
        // Tears the activity down and builds a new one from its saved state.
        controller.recreate();
        main = controller.get();
        settle();
    }

    @Test
    public void theTimerTabKeepsWorkingWhenTheScreenIsRecreated() throws Exception {
        drawnAtFullTime();
        recreate();
        tap();
        assertEquals("HOM", text(R.id.penalty_home_name));

        recreate();
        kick(TeamType.HOME, true);
        // the kick reports back: the overview shows it, and a watch update reaches it
        assertEquals(1, ((ViewPager) main.findViewById(R.id.view_pager)).getCurrentItem());
        assertEquals(1, kicks(R.id.left_linear_layout));
        // A watch timer update arrives in the middle of the shoot-out, carrying the match as
        // stored.
        fromWatch("/jalrimex/v1/match_timer", MatchManager.toTimerDataMap(stored()));
        // Away's miss, then two more rounds, leave home 3 goals against away's 3 misses, which
        // decides the match.
        kick(TeamType.AWAY, false);
        for (int i = 0; i < 2; i++) {
            kick(TeamType.HOME, true);
            kick(TeamType.AWAY, false);
        }
        assertEquals(MatchStatus.COMPLETED, stored().getMatchStatusEnum());
        assertEquals("Match completed", text(R.id.start_stop_button));
    }

    @Test
    public void vibratesWhenAHalfsTimeIsUp() throws Exception {
        start();
        // the watch reports two minutes of pauses so far
        DataMap timer = MatchManager.toTimerDataMap(stored());
        // 120 seconds of pauses means the half's time is only made up two minutes after its
        // 45-minute length.
        timer.putLong("paused_at_offset_seconds", 120);
        fromWatch("/jalrimex/v1/match_timer", timer);

        Vibrator vibrator = (Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE);
        // 44 minutes in, no buzz yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(44));
        assertEquals(0, shadowOf(vibrator).getMilliseconds());
        // a short buzz at the half's length, a long one once the paused time is made up
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        // At 45 minutes comes the first buzz of 500 ms.
        assertEquals(500, shadowOf(vibrator).getMilliseconds());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        // At 47 minutes, once the paused time is made up, another 1000 ms brings the total to 1500
        // ms.
        assertEquals(1500, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void aPairedWatchUpdatesTheTimerAndTheEvents() throws Exception {
        start();
        page(1);
        // a goal recorded on the watch
        Match match = stored();
        // The goal is recorded here only to build the watch's goal list, and deleted again before
        // the update arrives.
        Goal goal = MatchEventManager.recordGoal(match, away, PlayerManager.findCurrentlyPlaying(match, away).get(0), false, false);
        DataMap events = new DataMap();
        events.putLong(WearConstants.EndPoints.Params.MATCH_ID, matchId);
        for (String kind : new String[] {WearConstants.EndPoints.Params.EVENTS_CARDS,
                WearConstants.EndPoints.Params.EVENTS_SUBSTITUTIONS, WearConstants.EndPoints.Params.EVENTS_PENALTY_SHOOTOUTS}) {
            // The other event kinds are sent as empty lists, so only the goals list carries
            // anything.
            events.putDataMapArrayList(kind, new ArrayList<>());
        }
        events.putDataMapArrayList(WearConstants.EndPoints.Params.EVENTS_GOALS, MatchEventManager.toGoalsDataMapList(match));
        Goal.getDao().delete(goal);
        fromWatch("/jalrimex/v1/events", events);
        // The one goal is back because of the watch's events message, and the overview shows
        // away's 1.
        assertEquals(1, Goal.getDao().countOf());
        assertEquals("1", text(R.id.away_team_score_text_view));

        // the watch pauses the match
        DataMap timer = MatchManager.toTimerDataMap(match);
        // A paused_at of now tells the phone the watch has paused the match.
        timer.putLong("paused_at", System.currentTimeMillis());
        fromWatch("/jalrimex/v1/match_timer", timer);
        assertNotEquals(null, stored().getPausedAt());
        // The button offers to resume the first half.
        assertEquals("Resume first half", text(R.id.start_stop_button));
    }
}
