/*
 * Robolectric tests of the timer's rules for moving a match between states, built on TimerScreen's
 * teams, match and helpers. playedOnWatch marks the stored match in progress and then sends, as
 * the paired watch would, a timer DataMap whose times are set a given number of minutes before
 * now. kicks stores three shoot-out kicks for one side by its first player currently playing. Each
 * test stores its match with ready, sets the match up, then opens the Timer tab with openTimer and
 * taps the start/stop button. Assertions read the button text, the stored status and times, the
 * elapsed clock, and how long the shadow vibrator has run.
 */
package com.jalrimex.jalrimex.activities.timer;

import static com.jalrimex.jalrimex.TestSupport.waitFor;
import static com.jalrimex.jalrimex.activities.matches.details.Screens.settle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.Vibrator;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.wearable.DataMap;
import com.jalrimex.jalrimex.R;
import com.jalrimex.jalrimex.common.model.MatchEventManager;
import com.jalrimex.jalrimex.common.model.MatchManager;
import com.jalrimex.jalrimex.common.model.PlayerManager;
import com.jalrimex.jalrimex.common.model.dao.Match;
import com.jalrimex.jalrimex.common.model.dao.MatchStatus;
import com.jalrimex.jalrimex.common.model.dao.MatchTimerStyle;
import com.jalrimex.jalrimex.common.model.dao.Team;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** How the timer moves a match between its states, and when it vibrates. */
@RunWith(RobolectricTestRunner.class)
public class TimerRulesTest extends TimerScreen {

    /** The match in progress with these times (name, minutes ago), as the watch sends them. */
    private void playedOnWatch(Object... timesAgo) throws ReflectiveOperationException {
        // The status is stored first; the watch data then brings only the timer times.
        Match match = stored();
        match.setMatchStatusEnum(MatchStatus.IN_PROGRESS);
        Match.getDao().update(match);
        DataMap timer = new DataMap();
        // The map carries the match id so the listener applies the times to this match.
        timer.putLong("id", matchId);
        // Arguments come in pairs of key and minutes: ("started_at", 95) is stored as now minus 95
        // × 60_000 = 5_700_000 ms. Each minutes value must be an Integer for the cast.
        for (int i = 0; i < timesAgo.length; i += 2) {
            timer.putLong((String) timesAgo[i], System.currentTimeMillis() - (Integer) timesAgo[i + 1] * 60_000L);
        }
        fromWatch("/jalrimex/v1/match_timer", timer);
    }

    private void kicks(Team team, boolean goal) {
        Match match = stored();
        for (int i = 0; i < 3; i++) {
            // Home's first current player is Ann, away's is Bob; three kicks per call are enough
            // for the test below to decide the shoot-out.
            MatchEventManager.recordPenaltyShootout(match, team, PlayerManager.findCurrentlyPlaying(match, team).get(0), goal);
        }
    }

    @Test
    public void aMatchMarkedInProgressWithNoHalfStartedIsReadyAgain() {
        // No extra time and no shoot-out, so nothing is needed beyond the two halves.
        ready(MatchTimerStyle.FREE_RUNNING, 0, false);
        Match match = stored();
        match.setMatchStatusEnum(MatchStatus.IN_PROGRESS);
        Match.getDao().update(match);
        openTimer();
        // Opening the timer puts a match marked in progress, but with no half started, back to
        // READY, and offers the first half again.
        assertEquals(MatchStatus.READY, stored().getMatchStatusEnum());
        assertEquals("Start first half", text(R.id.start_stop_button));
    }

    @Test
    public void aLeadAtFullTimeEndsTheMatchWithoutExtraTime() throws Exception {
        ready(MatchTimerStyle.FREE_RUNNING, 15, true);
        // First half 95 to 50 minutes ago is 45 minutes; the second half started 46 minutes ago,
        // so ending it now freezes the clock at 45 + 46 = 91 minutes.
        playedOnWatch("started_at", 95, "first_half_started_at", 95, "first_half_completed_at", 50, "second_half_started_at", 46);
        Match match = stored();
        // The 1–0 home lead means full time ends the match even though an extra-time length of 15
        // is set.
        MatchEventManager.recordGoal(match, home, PlayerManager.findCurrentlyPlaying(match, home).get(0), false, false);
        openTimer();
        assertEquals("End match", text(R.id.start_stop_button));
        tap();
        assertEquals(MatchStatus.COMPLETED, stored().getMatchStatusEnum());
        // waitFor polls until the frozen elapsed clock reads 91 and some seconds.
        waitFor(() -> text(R.id.elapsed_time_text_view).matches("91:0\\d"));
    }

    @Test
    public void endingAMatchAfterItsShootoutKeepsTheEndOfExtraTime() throws Exception {
        ready(MatchTimerStyle.FREE_RUNNING, 15, true);
        // The four periods last 45, 45, 15 and 15 minutes, 120 in all, and extra time's second
        // half ended two minutes ago.
        playedOnWatch("started_at", 125, "first_half_started_at", 125, "first_half_completed_at", 80,
                "second_half_started_at", 79, "second_half_completed_at", 34, "extra_time_first_half_started_at", 33,
                "extra_time_first_half_completed_at", 18, "extra_time_second_half_started_at", 17,
                "extra_time_second_half_completed_at", 2);
        kicks(home, true);
        // Three home goals against three away misses decide the shoot-out.
        kicks(away, false);
        // Read before ending the match, so the check below shows that ending it leaves this time
        // as it was.
        long endOfExtraTime = stored().getExtraTimeSecondHalfCompletedAt().getTime();
        openTimer();
        assertEquals("End match", text(R.id.start_stop_button));
        tap();
        assertEquals(MatchStatus.COMPLETED, stored().getMatchStatusEnum());
        assertEquals(endOfExtraTime, stored().getExtraTimeSecondHalfCompletedAt().getTime());
        // The clock shows the 120 minutes of play, not the two minutes since.
        waitFor(() -> text(R.id.elapsed_time_text_view).matches("120:0\\d"));
    }

    @Test
    public void aHalfEndedEarlyOrOnTheWatchDoesNotVibrate() throws Exception {
        ready(MatchTimerStyle.FREE_RUNNING, 0, false);
        openTimer();
        Vibrator vibrator = (Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE);
        // Starts the first half; the watch then reports it completed, well before its 45 minutes
        // are up.
        tap();
        // Built from the stored match so every other field stays as it is, with only the half's
        // end added.
        DataMap timer = MatchManager.toTimerDataMap(stored());
        timer.putLong("first_half_completed_at", System.currentTimeMillis());
        fromWatch("/jalrimex/v1/match_timer", timer);
        // Idling past 45 minutes would reach the half's length; the half ended on the watch, so
        // the vibrator never runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(46));
        assertEquals(0, shadowOf(vibrator).getMilliseconds());

        // Starts the second half, as the button's pause label shows.
        tap();
        assertEquals("Pause second half", text(R.id.start_stop_button));
        // The long press opens a list dialog; choosing its first item and then confirming ends the
        // match, as the status check shows.
        main.findViewById(R.id.start_stop_button).performLongClick();
        settle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        settle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(MatchStatus.COMPLETED, stored().getMatchStatusEnum());
        // Ending the match early leaves no half-time buzz to come either.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(46));
        assertEquals(0, shadowOf(vibrator).getMilliseconds());
    }
}
