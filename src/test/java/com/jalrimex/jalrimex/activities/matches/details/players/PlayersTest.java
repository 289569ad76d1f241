/*
 * Tests the screen for the home team's players, opened from the details of a saved match whose
 * home team is the one created in setUp. setUp also adds one substitute named "Sub", which makes
 * the layout in the class comment. A tall screen keeps all 14 rows laid out. Players are edited
 * inline and saved when the user taps up. A starter becomes a substitute by being dragged below
 * the header, a player is removed by swiping and choosing from a dialog, and one is added through
 * a form. A repeated jersey number blocks both saving and adding.
 */
package com.jalrimex.jalrimex.activities.matches.details.players;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.text.InputType;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrimex.jalrimex.R;
import com.jalrimex.jalrimex.TestSupport;
import com.jalrimex.jalrimex.activities.matches.details.MatchDetailsActivity;
import com.jalrimex.jalrimex.activities.matches.details.Screens;
import com.jalrimex.jalrimex.common.model.MatchManager;
import com.jalrimex.jalrimex.common.model.PlayerManager;
import com.jalrimex.jalrimex.common.model.TeamManager;
import com.jalrimex.jalrimex.common.model.dao.Match;
import com.jalrimex.jalrimex.common.model.dao.MatchTimerStyle;
import com.jalrimex.jalrimex.common.model.dao.Player;
import com.jalrimex.jalrimex.common.model.dao.PlayerType;
import com.jalrimex.jalrimex.common.model.dao.Team;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The home team's players, as the match details screen opens them: rows 0 and 12 are the headers,
 * 1 to 11 the starters (jerseys 1 to 11) and 13 the substitute (jersey 12), all on a tall screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1400dp")
public class PlayersTest {

    /**
     * The team whose players the screen lists, queried by "order" to check saved changes.
     */
    private Team team;
    private SelectPlayersActivity screen;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshDatabase();
        team = TeamManager.createTeam("ABC", "Albion Bay City");
        // The match has this team as home team, so the home players row opens this team's players.
        Match match = MatchManager.createOrUpdateMatch(-1, team.getId(), -1, -1, false, MatchTimerStyle.COUNTDOWN, 45, 0, false, false, false);
        // The only substitute, shown at row 13 under the second header.
        PlayerManager.create("Sub", 12, PlayerType.SUBSTITUTE, team, 12);

        Activity matches = Robolectric.buildActivity(Activity.class).setup().get();
        MatchDetailsActivity details = Robolectric.buildActivity(MatchDetailsActivity.class, MatchDetailsActivity.newIntent(matches, match.getId())).setup().get();
        details.findViewById(R.id.home_players_text_view).performClick();
        screen = Screens.next(details, SelectPlayersActivity.class);
        list = screen.findViewById(R.id.recycler_view);
    }

    /**
     * Reads a view from a row after scrolling it into view.
     */
    private String text(int position, int viewId) {
        return ((TextView) Screens.row(list, position).findViewById(viewId)).getText().toString();
    }

    /**
     * Opens the row for editing, checks that the jersey field takes numbers only, then types the
     * new number.
     */
    private void editJersey(int position, String jersey) {
        Screens.clickRow(list, position, R.id.edit_button);
        EditText jerseyField = Screens.row(list, position).findViewById(R.id.abbreviation_edit_text);
        assertEquals(InputType.TYPE_CLASS_NUMBER, jerseyField.getInputType() & InputType.TYPE_MASK_CLASS);
        jerseyField.setText(jersey);
    }

    /**
     * Matches the type column against the type's string form.
     */
    private List<Player> players(PlayerType type) {
        return Player.getDao().queryForEq("type", type.toString());
    }

    @Test
    public void showsTheStartingAndSubstituteLists() {
        // Each header counts its section: 11 starters and 1 substitute.
        assertEquals("Starting lineup (11)", text(0, R.id.section_header_text_view));
        assertEquals("1", text(1, R.id.circle_text_view));
        assertEquals("Substitutions (1)", text(12, R.id.section_header_text_view));
        assertEquals("Sub", text(13, R.id.label_text_view));
    }

    @Test
    public void editsAPlayerInlineAndSaves() {
        editJersey(1, "99");
        ((EditText) Screens.row(list, 1).findViewById(R.id.label_edit_text)).setText("Smith");
        shadowOf(screen).clickMenuItem(android.R.id.home);

        assertTrue(screen.isFinishing());
        // Row 1 holds the first player by "order", so index 0 carries the saved name and jersey.
        assertEquals("Smith", PlayerManager.findPlayers(team.getId(), "order").get(0).getName());
        assertEquals(99, (int) PlayerManager.findPlayers(team.getId(), "order").get(0).getJerseyNumber());
    }

    @Test
    public void movesAStarterToTheSubstitutes() {
        // Dragging the last starter, row 11, one row down moves it past the header. The header
        // moves up to row 11 and counts two substitutes.
        Screens.dragDown(list, 11, 1);
        assertEquals("Substitutions (2)", text(11, R.id.section_header_text_view));
        shadowOf(screen).clickMenuItem(android.R.id.home);

        // Going back saves the change of type: 10 starters and 2 substitutes.
        assertEquals(10, players(PlayerType.STARTING).size());
        assertEquals(2, players(PlayerType.SUBSTITUTE).size());
    }

    @Test
    public void removesAPlayerBySwiping() {
        // Swipes the substitute, then picks the second item of the dialog's list, which removes
        // the player.
        Screens.swipe(list, 13);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);

        // 14 rows become 13, and the team has 11 players where it had 12.
        assertEquals(13, list.getAdapter().getItemCount());
        assertEquals(11, PlayerManager.findPlayers(team.getId(), "order").size());
    }

    @Test
    public void addsAPlayer() {
        // The form's jersey field is also numeric; the new player is saved 13th by order, as a
        // substitute.
        shadowOf(screen).clickMenuItem(R.id.add_item);
        CreatePlayerActivity form = Screens.next(screen, CreatePlayerActivity.class);
        EditText jerseyField = form.findViewById(R.id.abbreviation_edit_text);
        assertEquals(InputType.TYPE_CLASS_NUMBER, jerseyField.getInputType() & InputType.TYPE_MASK_CLASS);
        jerseyField.setText("23");
        ((EditText) form.findViewById(R.id.label_edit_text)).setText("Jones");
        shadowOf(form).clickMenuItem(R.id.done_item);

        assertTrue(form.isFinishing());
        assertEquals("Jones", PlayerManager.findPlayers(team.getId(), "order").get(12).getName());
        assertEquals(2, players(PlayerType.SUBSTITUTE).size());
    }

    @Test
    public void refusesARepeatedJerseyNumber() {
        // Row 2 holds jersey 2; setting it to 1 repeats row 1's number.
        editJersey(2, "1");
        shadowOf(screen).clickMenuItem(android.R.id.home);

        // Tapping up shows the error and keeps the screen open, and the database still holds
        // jersey 2.
        assertTrue(Screens.dialogText().contains("Cannot have duplicate jersey numbers"));
        assertFalse(screen.isFinishing());
        assertEquals(2, (int) PlayerManager.findPlayers(team.getId(), "order").get(1).getJerseyNumber());

        // adding a player first asks for the same correction, so the edits are not lost
        ShadowDialog.getLatestDialog().dismiss();
        // Add shows the same error and starts no form, so the edits on screen stay as they are.
        shadowOf(screen).clickMenuItem(R.id.add_item);
        assertTrue(Screens.dialogText().contains("Cannot have duplicate jersey numbers"));
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
