/*
 * Robolectric tests of the team picker and team form reached from the match details screen:
 * creating a team, picking one, deleting one by swipe, and the refusals those screens show. Before
 * each test, setUp calls TestSupport.freshDatabase and then builds a MatchDetailsActivity through
 * to resume. The picker helper clicks one side's team row and takes the activity that click
 * started from Screens.next. createTeam goes from the home picker's add menu item to the form,
 * fills both names and presses done. Assertions read teams back through TeamManager and the Team
 * DAO, check whether each screen is finishing and what result it set, and read the latest dialog's
 * text.
 */
package com.jalrimex.jalrimex.activities.matches.details.teams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrimex.jalrimex.R;
import com.jalrimex.jalrimex.TestSupport;
import com.jalrimex.jalrimex.activities.matches.details.MatchDetailsActivity;
import com.jalrimex.jalrimex.activities.matches.details.Screens;
import com.jalrimex.jalrimex.common.model.TeamManager;
import com.jalrimex.jalrimex.common.model.dao.Team;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TeamsTest {

    /**
     * Kept so a picker's result can be handed back to the details screen through
     * Screens.returnResult.
     */
    private ActivityController<MatchDetailsActivity> controller;
    private MatchDetailsActivity details;

    @Before
    public void setUp() throws Exception {
        // Runs before the activity is built, so the screen opens over the database as this test
        // leaves it.
        TestSupport.freshDatabase();
        // setup() takes the activity through create, start and resume, so its views exist for
        // findViewById.
        controller = Robolectric.buildActivity(MatchDetailsActivity.class).setup();
        details = controller.get();
    }

    /** The team picker as the match details screen opens it for one side. */
    private PickTeamActivity picker(int teamRowId) {
        details.findViewById(teamRowId).performClick();
        // The click starts the picker; Screens.next returns that started activity, typed as the
        // picker class.
        return Screens.next(details, PickTeamActivity.class);
    }

    private CreateTeamActivity createTeam(String shortName, String fullName) {
        // Always opens the home side's picker; the side plays no part in creating a team.
        PickTeamActivity picker = picker(R.id.home_team_text_view);
        shadowOf(picker).clickMenuItem(R.id.add_item);
        CreateTeamActivity form = Screens.next(picker, CreateTeamActivity.class);
        ((EditText) form.findViewById(R.id.short_name_edit_text)).setText(shortName);
        ((EditText) form.findViewById(R.id.full_name_edit_text)).setText(fullName);
        // The form comes back whether or not done was accepted, so callers decide by isFinishing
        // and by the dialog text.
        shadowOf(form).clickMenuItem(R.id.done_item);
        return form;
    }

    @Test
    public void createsATeam() {
        // Finishing shows the form accepted both names; the lookup by short name then proves the
        // full name was stored.
        assertTrue(createTeam("ABC", "Albion Bay City").isFinishing());
        assertEquals("Albion Bay City", TeamManager.findTeamByShortName("ABC").getFullName());
    }

    @Test
    public void picksATeam() {
        TeamManager.createTeam("ABC", "Albion Bay City");
        // With ABC and BEE stored, the row clicked at position 1 is Bees, which is why its id is
        // the expected result.
        Team bees = TeamManager.createTeam("BEE", "Bees");
        PickTeamActivity picker = picker(R.id.home_team_text_view);
        Screens.clickRow((RecyclerView) picker.findViewById(R.id.recycler_view), 1, R.id.select_button);

        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // A missing extra would come back as -1 and so could never equal the stored team's id.
        assertEquals(bees.getId(), shadowOf(picker).getResultIntent().getLongExtra(PickTeamActivity.TEAM_ID_INTENT_RESULT, -1));
    }

    @Test
    public void softDeletesATeamBySwiping() {
        Team albion = TeamManager.createTeam("ABC", "Albion Bay City");
        TeamManager.createTeam("BEE", "Bees");
        RecyclerView list = picker(R.id.home_team_text_view).findViewById(R.id.recycler_view);
        // Swiping row 0 (Albion Bay City) opens a list dialog; choosing its first item leads to
        // the deletion asserted below.
        Screens.swipe(list, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);

        // The list drops the swiped row, leaving only Bees.
        assertEquals(1, list.getAdapter().getItemCount());
        // The row is still in the table and is only flagged deleted, while allSortedTeams no
        // longer counts it.
        assertTrue(Team.getDao().queryForId(albion.getId()).getDeleted());
        assertEquals(1, TeamManager.allSortedTeams().size());
    }

    @Test
    public void refusesTheTeamPlayingOnTheOtherSide() {
        TeamManager.createTeam("ABC", "Albion Bay City");
        PickTeamActivity homePicker = picker(R.id.home_team_text_view);
        Screens.clickRow((RecyclerView) homePicker.findViewById(R.id.recycler_view), 0, R.id.select_button);
        // Hands the home picker's result back to the details screen, so the home side holds ABC
        // before the away picker opens.
        Screens.returnResult(controller, homePicker);

        PickTeamActivity awayPicker = picker(R.id.away_team_text_view);
        // Row 0 is ABC again, the same team already set for home.
        Screens.clickRow((RecyclerView) awayPicker.findViewById(R.id.recycler_view), 0, R.id.select_button);
        assertTrue(Screens.dialogText().contains("Team can't play against itself"));
        // The refusal keeps the away picker open instead of returning a result.
        assertFalse(awayPicker.isFinishing());
    }

    @Test
    public void refusesADuplicateShortName() {
        TeamManager.createTeam("ABC", "Albion Bay City");
        // The second ABC is refused; the form stays open and the store still holds one team.
        CreateTeamActivity form = createTeam("ABC", "Another Bay Club");
        assertTrue(Screens.dialogText().contains("Cannot have duplicate short names"));
        assertFalse(form.isFinishing());
        assertEquals(1, TeamManager.allSortedTeams().size());
    }

    @Test
    public void refusesAMissingName() {
        // An empty full name is refused before anything is stored, so the count stays at zero.
        CreateTeamActivity form = createTeam("ABC", "");
        assertTrue(Screens.dialogText().contains("Please enter both names before adding"));
        assertFalse(form.isFinishing());
        assertEquals(0, TeamManager.allSortedTeams().size());
    }
}
