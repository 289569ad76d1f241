/*
 * Robolectric tests of which players PlayerManager lists as playing and as free to come on. The
 * lists are checked as MatchEventManager records substitutions and cards, and after a recorded
 * substitution is marked deleted. names() turns each list into player names, so the assertions
 * check the order as well as the contents.
 */
package com.jalrimex.jalrimex.common.model;

import static org.junit.Assert.assertEquals;

import com.jalrimex.jalrimex.TestSupport;
import com.jalrimex.jalrimex.common.model.dao.Player;
import com.jalrimex.jalrimex.common.model.dao.Substitution;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlayerManagerTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.freshDatabase();
    }

    private static List<String> names(List<Player> players) {
        List<String> names = new ArrayList<>();
        for (Player player : players) {
            names.add(player.getName());
        }
        return names;
    }

    @Test
    public void substitutesComeOnOnce() {
        MatchFixture f = new MatchFixture(0, false, false);
        assertEquals(Arrays.asList("S1", "S2"), names(PlayerManager.findCurrentlyAvailableForSubstitution(f.match, f.home)));

        // After f.s1 replaces f.a1, S1 leaves the bench list and is expected among the players on
        // the field, listed after A2.
        Substitution sub = MatchEventManager.recordSubstitution(f.match, f.home, f.s1, f.a1);
        assertEquals(Arrays.asList("S2"), names(PlayerManager.findCurrentlyAvailableForSubstitution(f.match, f.home)));
        assertEquals(Arrays.asList("A2", "S1"), names(PlayerManager.findCurrentlyPlaying(f.match, f.home)));

        // an undone substitution frees the substitute again
        sub.setDeleted(true);
        Substitution.getDao().update(sub);
        assertEquals(Arrays.asList("S1", "S2"), names(PlayerManager.findCurrentlyAvailableForSubstitution(f.match, f.home)));

        // A red card takes S2 off the available list. get(0) needs at least one editable red-card
        // foul code and throws otherwise.
        MatchEventManager.recordCard(f.match, f.home, f.s2, FoulCodeManager.allEditableRedCardFoulCodes().get(0));
        assertEquals(Arrays.asList("S1"), names(PlayerManager.findCurrentlyAvailableForSubstitution(f.match, f.home)));
    }

    @Test
    public void rollingSubstitutionsLetPlayersComeBack() {
        // With the fixture's second flag true, the replaced A1 is expected back on the available
        // list beside S2.
        MatchFixture f = new MatchFixture(0, true, false);
        MatchEventManager.recordSubstitution(f.match, f.home, f.s1, f.a1);
        assertEquals(Arrays.asList("A1", "S2"), names(PlayerManager.findCurrentlyAvailableForSubstitution(f.match, f.home)));
    }
}
