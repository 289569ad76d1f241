/*
 * Tests drive the match details screen through Robolectric as a person would. They start it for a
 * new match or a saved one, open the team and location pickers, tap a row's select button and hand
 * the picker's result back. Then they tap done and read the single match the database holds. Each
 * test gets a fresh database holding the two teams created in setUp. start must run first, since
 * pick, text and done all use the controller and screen it sets.
 */
package com.jalrimex.jalrimex.activities.matches.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.location.Address;
import android.widget.Checkable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalrimex.jalrimex.R;
import com.jalrimex.jalrimex.TestSupport;
import com.jalrimex.jalrimex.activities.matches.details.locations.PickLocationActivity;
import com.jalrimex.jalrimex.activities.matches.details.teams.PickTeamActivity;
import com.jalrimex.jalrimex.common.model.MatchManager;
import com.jalrimex.jalrimex.common.model.RLLocationManager;
import com.jalrimex.jalrimex.common.model.TeamManager;
import com.jalrimex.jalrimex.common.model.dao.Match;
import com.jalrimex.jalrimex.common.model.dao.MatchStatus;
import com.jalrimex.jalrimex.common.model.dao.MatchTimerStyle;
import com.jalrimex.jalrimex.common.model.dao.RLLocation;
import com.jalrimex.jalrimex.common.model.dao.Team;

import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MatchDetailsActivityTest {

    /**
     * Created in this order: picker row 0 yields Albion Bay City and row 1 yields Bees, as the
     * assertions show.
     */
    private Team albion, bees;
    /**
     * Kept so that Screens.returnResult can pause the details screen, deliver a picker's result
     * and resume it.
     */
    private ActivityController<MatchDetailsActivity> controller;
    private MatchDetailsActivity details;

    @Before
    public void setUp() throws Exception {
        // A fresh database means the only rows are the ones each test makes, which lets done()
        // expect exactly one match.
        TestSupport.freshDatabase();
        albion = TeamManager.createTeam("ABC", "Albion Bay City");
        bees = TeamManager.createTeam("BEE", "Bees");
    }

    /** The screen as the matches list starts it: for a new match, or to edit one. */
    private void start(Long matchId) {
        // A plain activity serves as the context that newIntent builds its intent from.
        Activity matches = Robolectric.buildActivity(Activity.class).setup().get();
        // A null id selects the intent for a new match; otherwise the id goes into the intent, so
        // the saved match is loaded for editing.
        controller = Robolectric.buildActivity(MatchDetailsActivity.class,
                matchId == null ? MatchDetailsActivity.newIntent(matches) : MatchDetailsActivity.newIntent(matches, matchId)).setup();
        details = controller.get();
        // Lets lists and bound text lay out before the test reads any view.
        Screens.settle();
    }

    /**
     * Taps the given row, builds the picker from the intent the details screen started, taps the
     * select button in row position, then returns the picker's result so the details screen
     * resumes with the choice.
     */
    private void pick(int rowId, Class<? extends Activity> picker, int position) {
        details.findViewById(rowId).performClick();
        Activity screen = Screens.next(details, picker);
        Screens.clickRow((RecyclerView) screen.findViewById(R.id.recycler_view), position, R.id.select_button);
        Screens.returnResult(controller, screen);
    }

    private String text(int viewId) {
        return ((TextView) details.findViewById(viewId)).getText().toString();
    }

    /**
     * Taps done and checks that the screen finishes with RESULT_OK and that the table holds one
     * match, so an edit must update the saved row rather than add a new one.
     */
    private Match done() {
        shadowOf(details).clickMenuItem(R.id.done_item);
        assertTrue(details.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(details).getResultCode());
        assertEquals(1, Match.getDao().countOf());
        return Match.getDao().queryForAll().get(0);
    }

    @Test
    public void createsANewMatchThatIsReady() {
        // The location text joins line, locality, admin area, postal code and country with ", " in
        // that order, as the assertion below shows.
        Address address = new Address(Locale.getDefault());
        address.setAddressLine(0, "Oval Lane");
        address.setLocality("Perth");
        address.setAdminArea("WA");
        address.setPostalCode("6000");
        address.setCountryName("Australia");
        address.setLatitude(-31.95);
        address.setLongitude(115.86);
        // Created before the screen starts, so the location picker lists it at row 0.
        RLLocation oval = RLLocationManager.createLocation(address);
        start(null);
        pick(R.id.home_team_text_view, PickTeamActivity.class, 0);
        pick(R.id.away_team_text_view, PickTeamActivity.class, 1);
        pick(R.id.location_text_view, PickLocationActivity.class, 0);
        assertEquals("Albion Bay City (ABC)", text(R.id.home_team_text_view));
        assertEquals("Bees (BEE)", text(R.id.away_team_text_view));
        assertEquals("Oval Lane, Perth, WA, 6000, Australia", text(R.id.location_text_view));

        Match match = done();
        assertEquals(MatchStatus.READY, match.getMatchStatusEnum());
        assertEquals(albion.getId(), match.getHomeTeam().getId());
        assertEquals(bees.getId(), match.getAwayTeam().getId());
        assertEquals(oval.getId(), match.getLocation().getId());
        // No half length is set in this flow, so 45 is the value the screen saves for a new match.
        assertEquals(45, (int) match.getHalfLength());
    }

    @Test
    public void editsAMatchUntilItIsReady() {
        // Saved with Albion as home team, a countdown timer, 30 and 10 minute halves and the
        // substitution and penalty shootout options on, as the checks below read them back.
        Match saved = MatchManager.createOrUpdateMatch(-1, albion.getId(), -1, -1, false, MatchTimerStyle.COUNTDOWN, 30, 10, true, false, true);
        start(saved.getId());
        assertEquals("Albion Bay City (ABC)", text(R.id.home_team_text_view));
        assertEquals("Countdown Timer", text(R.id.timer_style_text_view));
        assertEquals("30 minutes", text(R.id.half_length_text_view));
        assertEquals("10 minutes", text(R.id.extra_time_half_length_text_view));
        assertTrue(((Checkable) details.findViewById(R.id.record_substitution_switch)).isChecked());

        // Only the away team changes, so every other saved value must survive done.
        pick(R.id.away_team_text_view, PickTeamActivity.class, 1);
        Match match = done();
        // The same id, together with done()'s count of one, shows the saved match was updated in
        // place.
        assertEquals(saved.getId(), match.getId());
        assertEquals(MatchStatus.READY, match.getMatchStatusEnum());
        assertEquals(MatchTimerStyle.COUNTDOWN, match.getTimerStyle());
        assertEquals(30, (int) match.getHalfLength());
        assertTrue(match.getRecordPenaltyShootout());
    }

    @Test
    public void aMatchWithoutBothTeamsIsNotReady() {
        // Only a home team is picked, yet done still saves the match, marked as needing
        // configuration.
        start(null);
        pick(R.id.home_team_text_view, PickTeamActivity.class, 0);

        assertEquals(MatchStatus.CONFIGURATION_REQUIRED, done().getMatchStatusEnum());
    }
}
