/*
 * Reads and writes Team rows through the shared ORMLite DAO and converts teams to and from Wear
 * DataMap bundles. Queries catch SQLException and return an empty list or null, so callers must
 * handle a missing result. toDataMap and fromDataMap use the same three keys, so a map built on
 * one side can be rebuilt into a local row on the other, keyed by the team id. Soft-deleted teams
 * stay in the table and are filtered out by the deleted column.
 */
package com.jalrimex.jalrimex.common.model;

import com.google.android.gms.wearable.DataMap;
import com.jalrimex.jalrimex.common.model.dao.Player;
import com.jalrimex.jalrimex.common.model.dao.PlayerType;
import com.jalrimex.jalrimex.common.model.dao.Team;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class TeamManager {

    public static final String DATA_MAP_FULL_NAME = "full_name";
    public static final String DATA_MAP_SHORT_NAME = "short_name";
    private static final String DATA_MAP_ID = "id";
    /**
     * Number of placeholder starting players created for a team that has none.
     */
    public static final int STARTING_PLAYERS_COUNT = 11;

    public static List<Team> allSortedTeams() {
        try {
            // Returns only teams that are not soft-deleted, ordered by short name ascending;
            // returns an empty list when the query fails.
            return Team.getDao().queryBuilder().orderBy("shortName", true).where().eq("deleted", false).query();
        } catch (SQLException e) {
            return new ArrayList<>();
        }
    }

    public static void confirmMinimumStartingPlayers(Team team) {
        List<Player> players = team.getActivePlayers();
        // Players are added only when the team has no active players at all; a team with even one
        // keeps its roster unchanged.
        if (players.size() > 0) {
            return;
        }

        for (int i = 0; i < STARTING_PLAYERS_COUNT; i++) {
            if (i < players.size()) {
                continue;
            }

            // Each placeholder is a STARTING player built from i + 1 and i, so for i = 0 to 10
            // these run 1 to 11 and 0 to 10, with an empty string for the text argument.
            Player player = new Player(i + 1, "", PlayerType.STARTING, team, i);
            Player.getDao().create(player);
        }
    }

    public static Team createTeam(final String shortName, final String fullName) {
        Team team = new Team(shortName, fullName);
        Team.getDao().create(team);
        return team;
    }

    public static Team findTeamByShortName(final String shortName) {
        try {
            // Sorting deleted ascending puts a live team (false) ahead of a deleted one with the
            // same short name, but a deleted team is still returned when no live one exists.
            // Returns null when nothing matches or the query fails.
            return Team.getDao().queryBuilder().orderBy("deleted", true).where().eq("shortName", shortName).queryForFirst();
        } catch (SQLException exp) {
            return null;
        }
    }

    public static Team fromDataMap(final DataMap map) {
        long id = map.getLong(DATA_MAP_ID);
        String shortName = map.getString(DATA_MAP_SHORT_NAME);
        String fullName = map.getString(DATA_MAP_FULL_NAME);
        // An id not found locally creates a row with the sender's id, so both sides refer to the
        // same team; an existing row keeps its id and just takes the incoming names.
        Team team = Team.getDao().queryForId(id);
        if (team == null) {
            team = new Team(id, shortName, fullName);
            team.setId(id);
            Team.getDao().create(team);
        }
        team.setShortName(shortName);
        team.setFullName(fullName);
        Team.getDao().update(team);
        return team;
    }

    public static DataMap toDataMap(final Team team) {
        DataMap dataMap = new DataMap();

        dataMap.putLong(DATA_MAP_ID, team.getId());
        dataMap.putString(DATA_MAP_SHORT_NAME, team.getShortName());
        dataMap.putString(DATA_MAP_FULL_NAME, team.getFullName());

        return dataMap;
    }

    public static Team findTeamByShortName(final String shortName, final boolean exclDeleted) {
        // With exclDeleted false this falls back to the lookup above, which may return a deleted
        // team.
        if (exclDeleted) {
            try {
                return Team.getDao().queryBuilder().where().eq("shortName", shortName).and().eq("deleted", false).queryForFirst();
            } catch (SQLException e) {
                return null;
            }
        } else {
            return findTeamByShortName(shortName);
        }
    }
}
