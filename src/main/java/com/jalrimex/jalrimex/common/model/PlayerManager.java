/*
 * Manages Player and MatchPlayer rows: creating players, syncing them over Wearable DataMaps, and
 * working out per-match lists of who is on the field, who can be substituted and who can be
 * booked. The availability checks start from findMatchPlayers, which joins MatchPlayer to one
 * team's non-deleted players. They then filter using red and yellow card counts from
 * MatchEventManager and the match's non-deleted Substitution rows. Each Player taken from a
 * MatchPlayer is refreshed before its id or fields are used. Query failures produce empty lists
 * instead of exceptions.
 */
package com.jalrimex.jalrimex.common.model;

import com.google.android.gms.wearable.DataMap;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.jalrimex.jalrimex.common.model.dao.FoulCodeType;
import com.jalrimex.jalrimex.common.model.dao.Match;
import com.jalrimex.jalrimex.common.model.dao.MatchPlayer;
import com.jalrimex.jalrimex.common.model.dao.Player;
import com.jalrimex.jalrimex.common.model.dao.PlayerType;
import com.jalrimex.jalrimex.common.model.dao.Substitution;
import com.jalrimex.jalrimex.common.model.dao.Team;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class PlayerManager {

    // data map keys
    private static final String DATA_MAP_ID = "id";
    private static final String DATA_MAP_JERSEY_NUMBER = "jersey_number";
    private static final String DATA_MAP_NAME = "name";
    private static final String DATA_MAP_DELETED = "deleted";
    private static final String DATA_MAP_PLAYER_TYPE = "type";
    private static final String DATA_MAP_TEAM_SHORT_NAME = "team_short_name";

    /**
     * currentMaxPlayerListPosition is passed straight into the Player constructor, so the caller
     * decides the new player's list position.
     */
    public static Player create(String name, int jerseyNumber, PlayerType playerType, Team team, int currentMaxPlayerListPosition) {
        Player player = new Player(jerseyNumber, name, playerType, team, currentMaxPlayerListPosition);
        Player.getDao().create(player);

        return player;
    }

    /**
     * For a red card, any player without a red card qualifies. For any other type, a player needs
     * no red card and fewer than two yellows. Example: one yellow and no red qualifies for another
     * yellow (1 < 2); two yellows is excluded for yellows but still eligible for a red.
     */
    public static List<Player> findCurrentlyAbleToReceiveFoulCodeType(Match match, Team team, FoulCodeType foulCodeType) {
        List<Player> players = new ArrayList<>();

        List<MatchPlayer> matchPlayers = PlayerManager.findMatchPlayers(match, team);
        for (MatchPlayer matchPlayer : matchPlayers) {
            // check if the player can receive this foul code type
            Player player = matchPlayer.getPlayer();
            // The refresh loads the full Player before it is counted against and returned.
            Player.getDao().refresh(player);

            long redCards = MatchEventManager.foulCount(match, team, player, FoulCodeType.RED_CARD);

            if (foulCodeType == FoulCodeType.RED_CARD) {
                if (redCards < 1) {
                    players.add(player);
                }
            } else {
                long yellowCards = MatchEventManager.foulCount(match, team, player, FoulCodeType.YELLOW_CARD);
                if (redCards < 1 && yellowCards < 2) {
                    players.add(player);
                }
            }
        }

        return players;
    }

    /**
     * With rolling subs, any player who is not red-carded and not currently on the field can come
     * on, including players who were subbed off. Without rolling subs, only non-starters who have
     * never been subbed on qualify.
     */
    public static List<Player> findCurrentlyAvailableForSubstitution(Match match, Team team) {
        List<Player> players;

        try {
            boolean rollingSubs = match.getIsRollingSubsOn();

            // get a list of all the subs so we can determine who has been subbed on already and can't be subbed on again
            List<Long> playerIdsThatHaveAlreadyBeenSubbedOn = new ArrayList<>();
            // Only this team's non-deleted substitutions in this match count toward who has
            // already come on.
            List<Substitution> substitutions = Substitution.getDao().queryBuilder().where().eq("match_id", match).and().eq("team_id", team).and().ne("deleted", true).query();
            for (Substitution substitution : substitutions) {
                playerIdsThatHaveAlreadyBeenSubbedOn.add(substitution.getOnPlayer().getId());
            }

            players = new ArrayList<>();

            List<MatchPlayer> matchPlayers = PlayerManager.findMatchPlayers(match, team);
            for (MatchPlayer matchPlayer : matchPlayers) {
                // skip players that have received a red card
                Player.getDao().refresh(matchPlayer.getPlayer());
                long redCardCount = MatchEventManager.foulCount(match, team, matchPlayer.getPlayer(), FoulCodeType.RED_CARD);
                if (redCardCount > 0) {
                    continue;
                }

                // When the match does not record substitutions, findCurrentlyPlaying returns every
                // match player, so this branch adds no one.
                if (rollingSubs) {
                    boolean currentlyPlaying = false;

                    List<Player> currentlyPlayingPlayers = findCurrentlyPlaying(match, team);
                    for (Player player : currentlyPlayingPlayers) {
                        if (player.getId() == matchPlayer.getPlayer().getId()) {
                            currentlyPlaying = true;
                        }
                    }

                    if (!currentlyPlaying) {
                        players.add(matchPlayer.getPlayer());
                    }
                } else {
                    // always disallow starting players for substitution
                    if (matchPlayer.getPlayerTypeEnum() != PlayerType.STARTING) {
                        // determine if the player has already been subbed on
                        if (!playerIdsContainsMatchPlayer(matchPlayer, playerIdsThatHaveAlreadyBeenSubbedOn)) {
                            players.add(matchPlayer.getPlayer());
                        }
                    }
                }
            }
        } catch(SQLException e) {
            players = new ArrayList<>();
        }

        return players;
    }

    /**
     * Without recorded substitutions, every match player counts as playing, red-carded ones
     * included. Otherwise each player's latest substitution decides whether they are on.
     */
    public static List<Player> findCurrentlyPlaying(Match match, Team team) {
        List<Player> players;

        if (match.getRecordSubstitution() == null || !match.getRecordSubstitution()) {
            players = new ArrayList<>();

            List<MatchPlayer> matchPlayers = findMatchPlayers(match, team);
            for (MatchPlayer matchPlayer : matchPlayers) {
                Player.getDao().refresh(matchPlayer.getPlayer());
                players.add(matchPlayer.getPlayer());
            }
        } else {

            try {
                // get a list of all the subs so we can determine who is currently playing
                List<Long> playerIdsThatHaveBeenSubbedOn = new ArrayList<>();
                List<Long> playerIdsThatHaveBeenSubbedOff = new ArrayList<>();
                List<Long> playerIdsThatHaveAppearedInDb = new ArrayList<>();
                // Substitutions are read newest second first, and each player id is recorded only
                // at its first appearance, so the most recent event per player wins. Example: A
                // goes off at 30 and on at 60. The event at 60 is seen first, so A lands in the
                // subbed-on list and never in the subbed-off list.
                List<Substitution> substitutions = Substitution.getDao().queryBuilder().orderBy("second", false).where().eq("match_id", match).and().eq("team_id", team).and().ne("deleted", true).query();
                for (Substitution substitution : substitutions) {
                    if (!playerIdsThatHaveAppearedInDb.contains(substitution.getOnPlayer().getId())) {
                        playerIdsThatHaveBeenSubbedOn.add(substitution.getOnPlayer().getId());
                        playerIdsThatHaveAppearedInDb.add(substitution.getOnPlayer().getId());
                    }

                    if (!playerIdsThatHaveAppearedInDb.contains(substitution.getOffPlayer().getId())) {
                        playerIdsThatHaveBeenSubbedOff.add(substitution.getOffPlayer().getId());
                        playerIdsThatHaveAppearedInDb.add(substitution.getOffPlayer().getId());
                    }
                }

                players = new ArrayList<>();

                List<MatchPlayer> matchPlayers = PlayerManager.findMatchPlayers(match, team);
                for (MatchPlayer matchPlayer : matchPlayers) {
                    // always disallow red carded players
                    Player.getDao().refresh(matchPlayer.getPlayer());
                    long redCardCount = MatchEventManager.foulCount(match, team, matchPlayer.getPlayer(), FoulCodeType.RED_CARD);
                    if (redCardCount > 0) {
                        continue;
                    }

                    // always disallow subbed off players
                    if (playerIdsContainsMatchPlayer(matchPlayer, playerIdsThatHaveBeenSubbedOff)) {
                        continue;
                    }

                    // if starting player it is definitely playing
                    if (matchPlayer.getPlayerTypeEnum() == PlayerType.STARTING) {
                        players.add(matchPlayer.getPlayer());
                    } else {
                        // not a starting player, check whether the player has been subbed on
                        if (playerIdsContainsMatchPlayer(matchPlayer, playerIdsThatHaveBeenSubbedOn)) {
                            players.add(matchPlayer.getPlayer());
                        }
                    }
                }
            } catch (SQLException e) {
                players = new ArrayList<>();
            }

        }
        return players;
    }

    /**
     * Overload with no player-type filter.
     */
    public static List<MatchPlayer> findMatchPlayers(Match match, Team team) {
        return findMatchPlayers(match, team, null);
    }

    /**
     * playerListOrderString names a Player column used as the secondary sort after type. The join
     * on Team _id limits the result to one team, and deleted players are dropped.
     */
    public static List<Player> findPlayers(long teamId, String playerListOrderString) {
        List<Player> players;

        try {
            QueryBuilder<Team, Long> teamQueryBuilder = Team.getDao().queryBuilder();
            teamQueryBuilder.where().eq("_id", teamId);

            players = Player.getDao().queryBuilder().orderBy("type", true).orderBy(playerListOrderString, true).join(teamQueryBuilder).where().eq("deleted", false).query();
        } catch (SQLException e) {
            players = new ArrayList<>();
        }

        return players;
    }

    /**
     * Each map goes through the single-map fromDataMap, and the results keep the input order.
     */
    public static List<Player> fromDataMap(List<DataMap> dataMaps, Team team) {
        List<Player> players = new ArrayList<>();

        for (DataMap dataMap : dataMaps) {
            Player player = fromDataMap(dataMap, team);
            players.add(player);
        }

        return players;
    }

    /**
     * The scan continues after a hit and returns false for an empty list.
     */
    private static boolean playerIdsContainsMatchPlayer(MatchPlayer matchPlayer, List<Long> playerIds) {
        boolean playerIdContained = false;

        for (long playerId : playerIds) {
            if (matchPlayer.getPlayer().getId() == playerId) {
                playerIdContained = true;
            }
        }

        return playerIdContained;
    }

    /**
     * The team is refreshed so that its short name is loaded. The payload identifies the team by
     * short name, not by team id.
     */
    public static DataMap toDataMap(Player player) {
        Team.getDao().refresh(player.getTeam());

        DataMap dataMap = new DataMap();
        dataMap.putLong(DATA_MAP_ID, player.getId());
        dataMap.putInt(DATA_MAP_JERSEY_NUMBER, player.getJerseyNumber());
        dataMap.putString(DATA_MAP_NAME, player.getName());
        dataMap.putString(DATA_MAP_PLAYER_TYPE, player.getType());
        dataMap.putString(DATA_MAP_TEAM_SHORT_NAME, player.getTeam().getShortName());
        dataMap.putBoolean(DATA_MAP_DELETED, player.getDeleted());
        return dataMap;
    }

    /**
     * No deleted filter is applied here; each payload carries the deleted flag so the receiver can
     * store it.
     */
    public static ArrayList<DataMap> toDataMapList(Team team) {
        ArrayList<DataMap> dataMap = new ArrayList<>();

        Iterable<Player> players = team.getPlayers();
        for (Player player : players) {
            Player.getDao().refresh(player);

            dataMap.add(toDataMap(player));
        }
        return dataMap;
    }

    /**
     * The team and deleted filters sit on the joined Player query. playerTypeParam filters on the
     * type stored in the MatchPlayer row, which is copied from the Player when the roster is
     * built.
     */
    public static List<MatchPlayer> findMatchPlayers(Match match, Team team, PlayerType playerTypeParam) {
        List<MatchPlayer> matchPlayers;

        try {
            QueryBuilder<Player, Long> playerQueryBuilder = Player.getDao().queryBuilder();
            playerQueryBuilder.where().eq("team_id", team).and().eq("deleted", false);

            Where<MatchPlayer, Long> matchPlayerWhere = MatchPlayer.getDao().queryBuilder().join(playerQueryBuilder).where().eq("match_id", match);
            if (playerTypeParam != null) {
                matchPlayerWhere.and().eq("playerType", playerTypeParam.toString());
            }

            matchPlayers = matchPlayerWhere.query();
        } catch (SQLException e) {
            matchPlayers = new ArrayList<>();
        }

        return matchPlayers;
    }

    /**
     * The sender's id is reused so rows match across devices. The team is applied only when the
     * row is created, so an existing player keeps its stored team while its other fields are
     * overwritten.
     */
    public static Player fromDataMap(DataMap dataMap, Team team) {
        long idLong = dataMap.getLong(DATA_MAP_ID);
        int jerseyNumberInt = dataMap.getInt(DATA_MAP_JERSEY_NUMBER);
        String nameString = dataMap.getString(DATA_MAP_NAME);
        String playerTypeString = (String) dataMap.get(DATA_MAP_PLAYER_TYPE);
        boolean deleted = (Boolean) dataMap.get(DATA_MAP_DELETED);

        Player player;

        player = Player.getDao().queryForId(idLong);
        if (player == null) {
            // A new row is created first so that the single update below covers both the new and
            // the existing case.
            player = new Player(idLong, jerseyNumberInt, nameString, playerTypeString, team);
            Player.getDao().create(player);
        }

        player.setJerseyNumber(jerseyNumberInt);
        player.setName(nameString);
        player.setType(playerTypeString);
        player.setDeleted(deleted);

        Player.getDao().update(player);

        return player;
    }
}
