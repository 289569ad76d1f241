/*
 * Builds a small in-progress match in the database at construction: two teams, four home players,
 * one away player, and a match between the teams. Field initialisers run before the constructor
 * body, so the teams exist when the match is created. The database must be configured beforehand,
 * as the tests do with freshDatabase. minutesAgo gives past timestamps 5 seconds older than whole
 * minutes.
 */
package com.jalrimex.jalrimex.common.model;

import com.jalrimex.jalrimex.common.model.dao.Match;
import com.jalrimex.jalrimex.common.model.dao.MatchStatus;
import com.jalrimex.jalrimex.common.model.dao.MatchTimerStyle;
import com.jalrimex.jalrimex.common.model.dao.Player;
import com.jalrimex.jalrimex.common.model.dao.PlayerType;
import com.jalrimex.jalrimex.common.model.dao.Team;

import java.util.Date;

/** Two teams of two starters (a1, a2) and two substitutes (s1, s2) each, in a 45-minute match. */
class MatchFixture {
    final Team home = TeamManager.createTeam("HOM", "Home");
    final Team away = TeamManager.createTeam("AWA", "Away");
    /**
     * The last argument orders the players within their team, 0 to 3 for home.
     */
    final Player a1 = PlayerManager.create("A1", 1, PlayerType.STARTING, home, 0);
    final Player a2 = PlayerManager.create("A2", 2, PlayerType.STARTING, home, 1);
    final Player s1 = PlayerManager.create("S1", 12, PlayerType.SUBSTITUTE, home, 2);
    final Player s2 = PlayerManager.create("S2", 13, PlayerType.SUBSTITUTE, home, 3);
    /**
     * The away starter shares shirt number 1 with the home starter a1.
     */
    final Player b1 = PlayerManager.create("B1", 1, PlayerType.STARTING, away, 0);
    final Match match;

    MatchFixture(int extraTimeHalfLength, boolean rollingSubs, boolean penaltyShootout) {
        match = MatchManager.createOrUpdateMatch(0, home.getId(), away.getId(), 0, true,
                MatchTimerStyle.FREE_RUNNING, 45, extraTimeHalfLength, true, rollingSubs, penaltyShootout);
        // Status and start time are set after creation and saved, so the fixture is already
        // running.
        match.setMatchStatusEnum(MatchStatus.IN_PROGRESS);
        match.setStartedAt(minutesAgo(60));
        Match.getDao().update(match);
    }

    static Date minutesAgo(int minutes) {
        // The extra 5 seconds keep elapsed times just past a whole minute, so minute counts do not
        // fall short by one when a few milliseconds pass.
        return new Date(System.currentTimeMillis() - minutes * 60_000L - 5_000L);
    }
}
