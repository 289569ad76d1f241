/*
 * Maps a row of teams through OrmLite, with short and full names, a sort order and a soft-delete
 * flag, plus lazy collections of its home matches, away matches and players. The two Match
 * collections are told apart by foreignFieldName, which names the Match field, homeTeam or
 * awayTeam, that refers back to the team. getActivePlayers walks the players collection and keeps
 * those not marked deleted.
 */
package com.jalrimex.jalrimex.common.model.dao;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.jalrimex.jalrimex.common.model.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

@DatabaseTable(tableName = "teams")
public class Team {

    /**
     * Lazy: each iteration queries the Match rows whose awayTeam column holds this team's id.
     */
    @ForeignCollectionField(eager = false, foreignFieldName = "awayTeam")
    private ForeignCollection<Match> awayMatches;
    /**
     * The column cannot be null and defaults to false; a team with the flag set stays in the
     * table.
     */
    @DatabaseField(defaultValue = "false", canBeNull = false)
    private Boolean deleted;
    @ForeignCollectionField(eager = false, foreignFieldName = "homeTeam")
    private ForeignCollection<Match> homeMatches;
    @DatabaseField(columnName = "_id", generatedId = true, allowGeneratedIdInsert = true)
    private long id;
    @DatabaseField
    private String shortName;
    @DatabaseField
    private String fullName;
    @DatabaseField
    private Integer sortOrder;
    @ForeignCollectionField(eager = false)
    private ForeignCollection<Player> players;

    public Team() {
    }

    /**
     * The boxed id is unboxed into the primitive field, so null cannot be passed; a non-zero id is
     * kept on create because of allowGeneratedIdInsert.
     */
    public Team(Long id, String shortName, String fullName) {
        this.id = id;
        this.shortName = shortName;
        this.fullName = fullName;
    }

    public Team(String shortName, String fullName) {
        this.shortName = shortName;
        this.fullName = fullName;
    }

    public static RuntimeExceptionDao<Team, Long> getDao() {
        return DatabaseHelper.getInstance().getTeamDao();
    }

    public List<Player> getActivePlayers() {
        List<Player> activePlayers = new ArrayList<>();
        // Iterating the lazy collection reads the players from the database; players is only set
        // on a team read through the DAO.
        for (Player p : getPlayers()) {
            // The player's flag is unboxed, so it must be non-null; deleted players are left out
            // of the result but stay in the collection.
            if (!p.getDeleted()) {
                activePlayers.add(p);
            }
        }
        // A new list, so changes to it do not touch the players collection.
        return activePlayers;
    }

    public ForeignCollection<Match> getAwayMatches() {
        return awayMatches;
    }

    public Boolean getDeleted() {
        return deleted;
    }

    public String getFullName() {
        return fullName;
    }

    public ForeignCollection<Match> getHomeMatches() {
        return homeMatches;
    }

    public long getId() {
        return id;
    }

    public ForeignCollection<Player> getPlayers() {
        return players;
    }

    public String getShortName() {
        return shortName;
    }

    public Integer getSortOrder() {
        return sortOrder;
    }

    public void setAwayMatches(ForeignCollection<Match> awayFixtures) {
        this.awayMatches = awayFixtures;
    }

    public void setDeleted(Boolean deleted) {
        this.deleted = deleted;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public void setHomeMatches(ForeignCollection<Match> homeFixtures) {
        this.homeMatches = homeFixtures;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setPlayers(ForeignCollection<Player> players) {
        this.players = players;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public void setSortOrder(Integer sortOrder) {
        this.sortOrder = sortOrder;
    }
}
