/*
 * Robolectric tests of the watch app's record screens for goals, cards and substitutions, its
 * penalty shoot-out screen, and the substitutions row of SubstitutionsView. setUp stores a home
 * and an away team, three players and a match that has been in progress for ten minutes. Each
 * screen is built straight from its own newIntent by open, which settles pending work before
 * returning. tapRow clicks the select button of one list row and settles again. Every assertion
 * reads back what the screen stored through the DAOs, and whether the screen finished.
 */
package com.jalrimex.jalrimex.activities.record;

import static com.jalrimex.jalrimex.activities.matches.details.Screens.row;
import static com.jalrimex.jalrimex.activities.matches.details.Screens.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalrimex.jalrimex.R;
import com.jalrimex.jalrimex.TestSupport;
import com.jalrimex.jalrimex.activities.PenaltyShootoutActivity;
import com.jalrimex.jalrimex.activities.timer.SubstitutionsView;
import com.jalrimex.jalrimex.common.model.MatchEventManager;
import com.jalrimex.jalrimex.common.model.MatchManager;
import com.jalrimex.jalrimex.common.model.PlayerManager;
import com.jalrimex.jalrimex.common.model.TeamManager;
import com.jalrimex.jalrimex.common.model.dao.Card;
import com.jalrimex.jalrimex.common.model.dao.FoulCodeType;
import com.jalrimex.jalrimex.common.model.dao.Goal;
import com.jalrimex.jalrimex.common.model.dao.Match;
import com.jalrimex.jalrimex.common.model.dao.MatchStatus;
import com.jalrimex.jalrimex.common.model.dao.MatchTimerStyle;
import com.jalrimex.jalrimex.common.model.dao.PenaltyShootout;
import com.jalrimex.jalrimex.common.model.dao.Player;
import com.jalrimex.jalrimex.common.model.dao.PlayerType;
import com.jalrimex.jalrimex.common.model.dao.Substitution;
import com.jalrimex.jalrimex.common.model.dao.Team;

import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The watch version's record screens and shoot-out screen, each opened from its own intent. */
@RunWith(RobolectricTestRunner.class)
public class WatchScreensTest {

    /**
     * The stored teams, players and match from setUp, which the intents and assertions refer to by
     * id.
     */
    private Team home;
    private Team away;
    private Player striker;
    private Player substitute;
    private Player booked;
    private Match match;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshDatabase();
        home = TeamManager.createTeam("HOM", "Home");
        away = TeamManager.createTeam("AWA", "Away");
        // Ann (9) is home's only starting player and Bea (12) its only substitute, so row 0 of
        // each home list is known; Cat (4) is away's only player.
        striker = PlayerManager.create("Ann", 9, PlayerType.STARTING, home, 0);
        substitute = PlayerManager.create("Bea", 12, PlayerType.SUBSTITUTE, home, 1);
        booked = PlayerManager.create("Cat", 4, PlayerType.STARTING, away, 0);
        // Stores the match between the two teams; its status and times are set below, before the
        // record screens read it.
        match = MatchManager.createOrUpdateMatch(0, home.getId(), away.getId(), 0, true,
                MatchTimerStyle.FREE_RUNNING, 45, 0, true, false, true);
        match.setMatchStatusEnum(MatchStatus.IN_PROGRESS);
        // 600_000 ms puts the kick-off ten minutes before now, and the first half is taken to have
        // started at the same instant.
        match.setStartedAt(new Date(System.currentTimeMillis() - 600_000));
        match.setFirstHalfStartedAt(match.getStartedAt());
        // Writes status and times back, since the screens load the match by id from the store.
        Match.getDao().update(match);
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        // Settles after setup so lists and dialogs are in place before a test clicks them.
        settle();
        return activity;
    }

    private static void tapRow(View screen, int listId, int position) {
        // Screens.row gives the view at that position; its own select button is what the screens
        // react to.
        row((RecyclerView) screen.findViewById(listId), position).findViewById(R.id.select_button).performClick();
        settle();
    }

    @Test
    public void goalIsRecordedForThePickedPlayer() {
        RecordGoalActivity activity = open(RecordGoalActivity.class,
                RecordGoalActivity.newIntent(Robolectric.buildActivity(Activity.class).get(), match.getId(), home.getId(), away.getId()));
        ((View) activity.findViewById(R.id.penalty_switch)).performClick();
        // tapRow looks views up from a View, hence the window's decor view.
        tapRow(activity.getWindow().getDecorView(), R.id.list_view, 0);

        // The goal from this test is the first row returned.
        Goal goal = Goal.getDao().queryForAll().get(0);
        assertEquals(striker.getId(), goal.getPlayer().getId());
        assertTrue(goal.getPenalty());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cardIsRecordedOnceCodeAndPlayerArePicked() {
        RecordCardActivity activity = open(RecordCardActivity.class,
                RecordCardActivity.newIntent(RuntimeEnvironment.getApplication(), match.getId(), away.getId(), FoulCodeType.YELLOW_CARD));
        // Picking only the player stores no card; the card waits for a foul code as well.
        tapRow(activity.getWindow().getDecorView(), R.id.player_list_view, 0);
        assertEquals(0, Card.getDao().countOf());

        // Once foul code row 0 is also picked, the card is stored for Cat and the screen finishes.
        tapRow(activity.getWindow().getDecorView(), R.id.foul_code_list_view, 0);
        assertEquals(booked.getId(), Card.getDao().queryForAll().get(0).getPlayer().getId());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void substitutionIsRecordedOffThenOn() {
        RecordSubstitutionActivity activity = open(RecordSubstitutionActivity.class,
                RecordSubstitutionActivity.newIntent(Robolectric.buildActivity(Activity.class).get(), match.getId(), home.getId()));
        // The player going off is picked from the starting list first, then the one coming on from
        // the substitutes.
        tapRow(activity.getWindow().getDecorView(), R.id.starting_players_list_view, 0);
        tapRow(activity.getWindow().getDecorView(), R.id.substitute_players_list_view, 0);

        Substitution substitution = Substitution.getDao().queryForAll().get(0);
        assertEquals(striker.getId(), substitution.getOffPlayer().getId());
        assertEquals(substitute.getId(), substitution.getOnPlayer().getId());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void substitutionRowMarksThePlayerOffAsOutAndThePlayerOnAsIn() {
        // With the arguments in this order, the shown row has Ann (9) going off and Bea (12)
        // coming on, as the assertions below expect.
        MatchEventManager.recordSubstitution(match, home, substitute, striker);
        SubstitutionsView view = new SubstitutionsView(RuntimeEnvironment.getApplication());
        view.setMatch(match);
        view.updateSubstitutionsList();
        // Child 0 is the home column and its child 0 the first substitution; that row holds, in
        // order, the out icon, the off number, the in icon and the on number.
        ViewGroup homeColumn = (ViewGroup) view.getChildAt(0);
        ViewGroup row = (ViewGroup) homeColumn.getChildAt(0);
        // getCreatedFromResId compares the drawable by the resource it was loaded from.
        assertEquals(R.drawable.sub_out_white, shadowOf(((ImageView) row.getChildAt(0)).getDrawable()).getCreatedFromResId());
        assertEquals("9", ((TextView) row.getChildAt(1)).getText().toString());
        assertEquals(R.drawable.sub_in_white, shadowOf(((ImageView) row.getChildAt(2)).getDrawable()).getCreatedFromResId());
        assertEquals("12", ((TextView) row.getChildAt(3)).getText().toString());
    }

    @Test
    public void theDecidingKickCompletesTheMatch() {
        // Records an end to the second half before any kicks are stored.
        match.setSecondHalfCompletedAt(new Date());
        Match.getDao().update(match);
        // Home scores three kicks and away misses one, four kicks in all before the screen opens.
        for (int i = 0; i < 3; i++) {
            MatchEventManager.recordPenaltyShootout(match, home, striker, true);
        }
        MatchEventManager.recordPenaltyShootout(match, away, booked, false);
        // The screen loads the match and its four stored kicks by id.
        PenaltyShootoutActivity activity = open(PenaltyShootoutActivity.class,
                PenaltyShootoutActivity.newIntent(RuntimeEnvironment.getApplication(), match.getId()));
        // The away page holds away's player list and its goal and miss buttons.
        View awayPage = activity.findViewById(R.id.away_container);

        // Row 0 is Cat, away's only player, and then a miss is recorded.
        tapRow(awayPage, R.id.list_view, 0);
        awayPage.findViewById(R.id.miss_button).performClick();
        settle();
        // Five kicks are stored, but away could still draw level at 3 to 3 with three kicks left,
        // so the screen stays open.
        assertEquals(5, PenaltyShootout.getDao().countOf());
        assertFalse(activity.isFinishing());

        tapRow(awayPage, R.id.list_view, 0);
        // A third away miss leaves away at most two goals from its last two kicks against home's
        // three, so the screen completes the match.
        awayPage.findViewById(R.id.miss_button).performClick();
        settle();
        assertEquals(MatchStatus.COMPLETED, Match.getDao().queryForId(match.getId()).getMatchStatusEnum());
        assertTrue(activity.isFinishing());
    }
}
