/*
 * Robolectric tests of recording, undoing and transferring match events on a fresh database. Each
 * test gets a new MatchFixture whose first half ran from 60 to 15 minutes ago and whose second
 * half began 10 minutes ago. Goals, cards and substitutions are recorded through MatchEventManager
 * and checked for timing, the second-yellow rule and the deleted flag. They are also packed into a
 * DataMap, deleted locally and rebuilt, as are timer fields through MatchManager, to check that a
 * round trip restores them.
 */
package com.jalrimex.jalrimex.common.model;

import static com.jalrimex.jalrimex.common.model.MatchFixture.minutesAgo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.wearable.DataMap;
import com.jalrimex.jalrimex.TestSupport;
import com.jalrimex.jalrimex.common.model.dao.Card;
import com.jalrimex.jalrimex.common.model.dao.FoulCode;
import com.jalrimex.jalrimex.common.model.dao.FoulCodeType;
import com.jalrimex.jalrimex.common.model.dao.Goal;
import com.jalrimex.jalrimex.common.model.dao.Match;
import com.jalrimex.jalrimex.common.model.dao.MatchSegment;
import com.jalrimex.jalrimex.common.model.dao.MatchStatus;
import com.jalrimex.jalrimex.common.model.dao.Substitution;
import com.jalrimex.jalrimex.common.networking.WearConstants;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MatchEventManagerTest {

    /**
     * Rebuilt in setUp, so no test sees another's teams, players or events.
     */
    private MatchFixture f;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshDatabase();
        f = new MatchFixture(0, false, false);
        f.match.setFirstHalfStartedAt(minutesAgo(60));
        f.match.setFirstHalfCompletedAt(minutesAgo(15));
        f.match.setSecondHalfStartedAt(minutesAgo(10));
        // Saved so that event recording reads these half times from the database.
        Match.getDao().update(f.match);
    }

    @Test
    public void recordingStampsMinuteSecondAndSegment() {
        Goal goal = MatchEventManager.recordGoal(f.match, f.home, f.a1, false, false);
        // The first half ran 45 minutes and the second half has run 10 minutes and 5 seconds, so
        // the match minute is 55 and the second is 2700 + 605 = 3305; the delta of 2 allows for
        // clock movement during the test.
        assertEquals(Long.valueOf(55), goal.getMinute());
        assertEquals(3305, goal.getSecond(), 2);
        assertEquals(MatchSegment.SECOND_HALF, Goal.getDao().queryForId(goal.getId()).getSegment());
    }

    @Test
    public void secondYellowAlsoBringsTheRed() {
        FoulCode yellow = FoulCodeManager.allEditableYellowCardFoulCodes().get(0);
        // The first yellow yields a single card.
        assertEquals(1, MatchEventManager.recordCard(f.match, f.home, f.a1, yellow).size());
        List<Card> cards = MatchEventManager.recordCard(f.match, f.home, f.a1, yellow);

        // A second yellow to the same player adds a red, stamped at the same second, and the
        // player then has one red.
        assertEquals(2, cards.size());
        assertEquals(FoulCodeType.RED_CARD, cards.get(1).getFoulCode().getFoulCodeTypeEnum());
        assertEquals(cards.get(0).getSecond(), cards.get(1).getSecond());
        assertEquals(1, MatchEventManager.foulCount(f.match, f.home, f.a1, FoulCodeType.RED_CARD));
        // a straight red is one card
        FoulCode red = FoulCodeManager.allEditableRedCardFoulCodes().get(0);
        // A red card code yields one card with no extra red.
        assertEquals(1, MatchEventManager.recordCard(f.match, f.home, f.a2, red).size());
    }

    @Test
    public void undoneGoalNoLongerCounts() {
        MatchEventManager.recordGoal(f.match, f.home, f.a1, false, false);
        Goal second = MatchEventManager.recordGoal(f.match, f.home, f.a2, false, false);
        MatchEventManager.recordGoal(f.match, f.away, f.b1, false, false);
        // Home leads 2 to 1 before the undo.
        assertEquals(Long.valueOf(2), f.match.scoreForTeam(f.home));

        // Undo only sets the deleted flag; the goal row stays in the table.
        second.setDeleted(true);
        Goal.getDao().update(second);
        assertEquals(Long.valueOf(1), f.match.scoreForTeam(f.home));
        assertTrue(f.match.isDraw());
        // The deleted goal is left out of the score and of the undo list, leaving two events.
        assertEquals(2, f.match.eventsForUndo(null).size());
    }

    @Test
    public void eventsTravelToTheOtherDeviceThroughADataMap() {
        // The first flag passed here is read back below as getPenalty.
        Goal goal = MatchEventManager.recordGoal(f.match, f.home, f.a1, true, false);
        Substitution sub = MatchEventManager.recordSubstitution(f.match, f.home, f.s1, f.a2);
        DataMap map = new DataMap();
        map.putLong(WearConstants.EndPoints.Params.MATCH_ID, f.match.getId());
        map.putDataMapArrayList(WearConstants.EndPoints.Params.EVENTS_GOALS, MatchEventManager.toGoalsDataMapList(f.match));
        map.putDataMapArrayList(WearConstants.EndPoints.Params.EVENTS_CARDS, MatchEventManager.toCardDataMapList(f.match));
        map.putDataMapArrayList(WearConstants.EndPoints.Params.EVENTS_SUBSTITUTIONS, MatchEventManager.toSubstitutionsDataMapList(f.match));
        map.putDataMapArrayList(WearConstants.EndPoints.Params.EVENTS_PENALTY_SHOOTOUTS, MatchEventManager.toPenaltyShootoutsDataMapList(f.match));

        // Deleting locally means the rows asserted afterwards can only come from the DataMap.
        Goal.getDao().delete(goal);
        Substitution.getDao().delete(sub);
        // Rebuilding returns one event per entry in the map, here the goal and the substitution.
        assertEquals(2, MatchEventManager.fromDataMapList(map).size());

        Goal received = Goal.getDao().queryForId(goal.getId());
        assertEquals(goal.getSecond(), received.getSecond());
        assertEquals(f.a1.getId(), received.getPlayer().getId());
        assertTrue(received.getPenalty());
        Substitution receivedSub = Substitution.getDao().queryForId(sub.getId());
        assertEquals(f.s1.getId(), receivedSub.getOnPlayer().getId());
        assertEquals(f.a2.getId(), receivedSub.getOffPlayer().getId());
        // the event list marks the player off as out and the player on as in
        assertEquals(Substitution.SUB_OUT_IMAGE_HTML + " 2 " + Substitution.SUB_IN_IMAGE_HTML + " 12", receivedSub.eventDetail());
    }

    @Test
    public void timerTravelsToTheOtherDeviceThroughADataMap() {
        f.match.setPausedOffsetSeconds(42L);
        f.match.setPausedOffsetNanos(7);
        // Captured before the local match is changed, so the map holds the original second-half
        // start and offsets.
        DataMap map = MatchManager.toTimerDataMap(f.match);
        long secondHalf = f.match.getSecondHalfStartedAt().getTime();

        // Clearing the start and setting READY lets the asserts prove the map restores the time
        // and moves the status back to IN_PROGRESS.
        f.match.setSecondHalfStartedAt(null);
        f.match.setMatchStatusEnum(MatchStatus.READY);
        Match.getDao().update(f.match);
        Match received = MatchManager.fromTimerDataMap(map, RuntimeEnvironment.getApplication(), false);
        assertEquals(secondHalf, received.getSecondHalfStartedAt().getTime());
        assertEquals(Long.valueOf(42), received.getPausedOffsetSeconds());
        assertEquals(Integer.valueOf(7), received.getPausedOffsetNanos());
        assertEquals(MatchStatus.IN_PROGRESS, Match.getDao().queryForId(f.match.getId()).getMatchStatusEnum());

        // a finished second half with nothing to follow completes the match
        map.putLong("second_half_completed_at", System.currentTimeMillis());
        assertEquals(MatchStatus.COMPLETED, MatchManager.fromTimerDataMap(map, RuntimeEnvironment.getApplication(), false).getMatchStatusEnum());
        // A map without a match yields null rather than a match.
        assertNull(MatchManager.fromTimerDataMap(new DataMap(), RuntimeEnvironment.getApplication(), false));
    }
}
