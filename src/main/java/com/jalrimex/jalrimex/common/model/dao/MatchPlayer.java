/*
 * Links a player to a match in the match_player table and records the player's role for that match
 * as a PlayerType constant name. The enum accessors convert between the stored string and
 * PlayerType, so the same player can have a different type in each match.
 */
package com.jalrimex.jalrimex.common.model.dao;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.jalrimex.jalrimex.common.model.DatabaseHelper;

@DatabaseTable(tableName = "match_player")
public class MatchPlayer {

    /**
     * Generated id without allowGeneratedIdInsert, so ids come from the database and not from
     * callers.
     */
    @DatabaseField(columnName="_id",generatedId=true)
    private long id;

    @DatabaseField(canBeNull = true, foreign = true)
    private Match match;

    @DatabaseField(canBeNull = true, foreign = true)
    private Player player;

    /**
     * PlayerType constant name; getPlayerTypeEnum throws IllegalArgumentException for any other
     * string and NullPointerException when it is unset.
     */
    @DatabaseField
    private String playerType;

    public MatchPlayer() {
        //Required by ORM lite
    }

    public MatchPlayer(final Match match, final Player player, final PlayerType playerType) {
        this.match = match;
        this.player = player;
        this.setPlayerTypeEnum(playerType);
    }

    public static RuntimeExceptionDao<MatchPlayer, Long> getDao() {
        return DatabaseHelper.getInstance().getMatchPlayerDao();
    }

    public long getId() {
        return id;
    }

    public Match getMatch() {
        return match;
    }

    public Player getPlayer() {
        return player;
    }

    public String getPlayerType() {
        return this.playerType;
    }

    public PlayerType getPlayerTypeEnum() {
        return PlayerType.valueOf(this.getPlayerType());
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setMatch(Match match) {
        this.match = match;
    }

    public void setPlayer(Player player) {
        this.player = player;
    }

    public void setPlayerType(String type) {
        this.playerType = type;
    }

    public void setPlayerTypeEnum(PlayerType type) {
        this.setPlayerType(type.toString());
    }
}
