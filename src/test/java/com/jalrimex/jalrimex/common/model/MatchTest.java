/*
 * Robolectric tests of a match's life cycle, covering several behaviours. They check which
 * in-progress status the match reports as halves start, pause and end, and when extra time or a
 * penalty shoot-out may follow. They also check how pause offsets and the timer style move the
 * clock, and which segment an event's second falls in. Start times are set relative to now with
 * minutesAgo, so each expected status depends on the wall clock at the moment of the check. Halves
 * are ended through TimerOverviewButton's static helpers, and one test clicks a real button inside
 * a Robolectric activity.
 */
package com.jalrimex.jalrimex.common.model;

import static com.jalrimex.jalrimex.common.model.MatchFixture.minutesAgo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.jalrimex.jalrimex.TestSupport;
import com.jalrimex.jalrimex.common.model.dao.Goal;
import com.jalrimex.jalrimex.common.model.dao.InProgressMatchStatus;
import com.jalrimex.jalrimex.common.model.dao.Match;
import com.jalrimex.jalrimex.common.model.dao.MatchSegment;
import com.jalrimex.jalrimex.common.model.dao.MatchStatus;
import com.jalrimex.jalrimex.common.model.dao.MatchTimerStyle;
import com.jalrimex.jalrimex.common.views.timer.TimerOverviewButton;

import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MatchTest {

    @Before
    public void setUp() throws Exception {
        // JUnit runs this before every test method, so every fixture in this class is created
        // right after TestSupport.freshDatabase().
        TestSupport.freshDatabase();
    }

    @Test
    public void statusFollowsTheHalves() {
        Match match = new MatchFixture(0, false, false).match;
        match.setMatchStatusEnum(MatchStatus.READY);
        assertEquals(InProgressMatchStatus.NOT_STARTED, match.inProgressMatchStatus());

        match.setMatchStatusEnum(MatchStatus.IN_PROGRESS);
        match.setFirstHalfStartedAt(minutesAgo(10));
        assertEquals(InProgressMatchStatus.FIRST_HALF_STARTED, match.inProgressMatchStatus());
        // A pause in force decides the status: with pausedAt set the half reads as paused, so
        // pausedAt is cleared again before the next check.
        match.setPausedAt(new Date());
        assertEquals(InProgressMatchStatus.FIRST_HALF_PAUSED, match.inProgressMatchStatus());
        match.setPausedAt(null);
        // 46 minutes is past the 45-minute half (2700 s, as segmentComesFromTheEventTime shows),
        // where 10 minutes was not, so the half may now be completed.
        match.setFirstHalfStartedAt(minutesAgo(46));
        assertEquals(InProgressMatchStatus.FIRST_HALF_CAN_BE_COMPLETED, match.inProgressMatchStatus());

        TimerOverviewButton.completeFirstHalf(match);
        assertEquals(InProgressMatchStatus.FIRST_HALF_COMPLETED, match.inProgressMatchStatus());
        match.setSecondHalfStartedAt(minutesAgo(10));
        assertEquals(InProgressMatchStatus.SECOND_HALF_STARTED, match.inProgressMatchStatus());
        match.setSecondHalfStartedAt(minutesAgo(46));
        // With a fixture whose first argument is 0, a second half past 45 minutes is expected to
        // offer the end of the match at once. The next test, whose fixture gets 15 and a level
        // score, expects SECOND_HALF_CAN_BE_COMPLETED instead.
        assertEquals(InProgressMatchStatus.MATCH_CAN_BE_COMPLETED, match.inProgressMatchStatus());

        TimerOverviewButton.completeMatch(match);
        assertEquals(InProgressMatchStatus.MATCH_COMPLETED, match.inProgressMatchStatus());
    }

    @Test
    public void extraTimeFollowsALevelSecondHalf() {
        MatchFixture f = new MatchFixture(15, false, false);
        Match match = f.match;
        // Timeline: the first half ran from 120 to 75 minutes ago, which is 45 minutes. The second
        // half started 60 minutes ago, so it has run past 45 with the score still level.
        match.setFirstHalfStartedAt(minutesAgo(120));
        match.setFirstHalfCompletedAt(minutesAgo(75));
        match.setSecondHalfStartedAt(minutesAgo(60));
        assertEquals(InProgressMatchStatus.SECOND_HALF_CAN_BE_COMPLETED, match.inProgressMatchStatus());
        assertTrue(match.canEnterExtraTime());

        TimerOverviewButton.completeSecondHalf(match);
        assertEquals(InProgressMatchStatus.SECOND_HALF_COMPLETED, match.inProgressMatchStatus());
        // 16 minutes exceeds the 15 given to this fixture, so the first extra half may be
        // completed; 5 minutes into the second extra half only counts as started.
        match.setExtraTimeFirstHalfStartedAt(minutesAgo(16));
        assertEquals(InProgressMatchStatus.EXTRA_TIME_FIRST_HALF_CAN_BE_COMPLETED, match.inProgressMatchStatus());
        TimerOverviewButton.completeExtraTimeFirstHalf(match);
        match.setExtraTimeSecondHalfStartedAt(minutesAgo(5));
        assertEquals(InProgressMatchStatus.EXTRA_TIME_SECOND_HALF_STARTED, match.inProgressMatchStatus());
        // with no shoot-out to follow, the end of extra time ends the match
        match.setExtraTimeSecondHalfStartedAt(minutesAgo(16));
        assertEquals(InProgressMatchStatus.MATCH_CAN_BE_COMPLETED, match.inProgressMatchStatus());

        // One goal for f.home breaks the level score, after which extra time is no longer offered.
        MatchEventManager.recordGoal(match, f.home, f.a1, false, false);
        assertFalse(match.canEnterExtraTime());
    }

    @Test
    public void shootOutNeedsALevelScoreAndItsSwitch() {
        MatchFixture f = new MatchFixture(0, false, true);
        Goal goal = MatchEventManager.recordGoal(f.match, f.home, f.a1, false, false);
        // The check runs on a copy read back through Match.getDao(). It runs once after the goal
        // is stored and once after the goal is marked deleted and updated, and a deleted goal is
        // expected not to count.
        assertFalse(Match.getDao().queryForId(f.match.getId()).canEnterPenaltyShootout());
        goal.setDeleted(true);
        Goal.getDao().update(goal);
        assertTrue(Match.getDao().queryForId(f.match.getId()).canEnterPenaltyShootout());

        Match withoutShootOut = new MatchFixture(0, false, false).match;
        assertFalse(withoutShootOut.canEnterPenaltyShootout());
    }

    @Test
    public void pauseOffsetsHoldBackTheClock() {
        Match match = new MatchFixture(0, false, false).match;
        match.setFirstHalfStartedAt(minutesAgo(50));
        // Taking 600 s of pauses off 50 minutes leaves 40 minutes of play, under 45, so the half
        // is still running. The same 600 s reads back as 10 paused minutes.
        match.setPausedOffsetSeconds(600L);
        assertEquals(InProgressMatchStatus.FIRST_HALF_STARTED, match.inProgressMatchStatus());
        assertEquals(10, match.durationPausedInCurrentSegment().toMinutes());
        // stoppage-time style keeps running through pauses
        match.setTimerStyle(MatchTimerStyle.STOPPAGE_TIME);
        assertEquals(InProgressMatchStatus.FIRST_HALF_CAN_BE_COMPLETED, match.inProgressMatchStatus());
    }

    @Test
    public void resumingAddsThePauseToTheOffset() {
        Match match = new MatchFixture(0, false, false).match;
        match.setFirstHalfStartedAt(minutesAgo(20));
        // earlier pauses left 1.9 s, kept as nanos
        match.setPausedOffsetSeconds(0L);
        match.setPausedOffsetNanos(1_900_000_000);
        TimerOverviewButton button = new TimerOverviewButton(Robolectric.buildActivity(Activity.class).setup().get());
        button.setMatch(match);
        // The pause began 1.5 s before the click, and clicking the button while the match is
        // paused is expected to resume it.
        match.setPausedAt(new Date(System.currentTimeMillis() - 1_500));
        button.performClick();

        assertEquals(null, match.getPausedAt());
        // Seconds and nanos together form the offset: 1.9 s from earlier pauses plus the 1.5 s
        // pause gives 3.4 s, with 0.3 s allowed for time passing before the click.
        double offset = match.getPausedOffsetSeconds() + match.getPausedOffsetNanos() / 1e9;
        assertEquals(3.4, offset, 0.3);
        assertEquals(InProgressMatchStatus.FIRST_HALF_STARTED, match.inProgressMatchStatus());
    }

    @Test
    public void segmentComesFromTheEventTime() {
        MatchFixture f = new MatchFixture(15, false, true);
        Goal goal = new Goal(f.match, f.home, f.a1, false, false);
        // 2699 s is the last second of the first half and 2700 the first of the second. 5400, 6300
        // and 7200 s are 90, 105 and 120 minutes, where the two 15-minute extra halves and the
        // shoot-out begin.
        long[] seconds = {2699, 2700, 5400, 6300, 7200};
        MatchSegment[] segments = {MatchSegment.FIRST_HALF, MatchSegment.SECOND_HALF,
                MatchSegment.EXTRA_TIME_FIRST_HALF, MatchSegment.EXTRA_TIME_SECOND_HALF, MatchSegment.PENALTY_SHOOTOUT};
        for (int i = 0; i < seconds.length; i++) {
            goal.setSecond(seconds[i]);
            assertEquals(segments[i], MatchSegment.getSegmentFromEventTime(goal));
        }

        // no extra time: a late event stays in the second half
        Match match = new MatchFixture(0, false, false).match;
        goal = new Goal(match, f.home, f.a1, false, false);
        goal.setSecond(6000L);
        assertEquals(MatchSegment.SECOND_HALF, MatchSegment.getSegmentFromEventTime(goal));
    }
}
