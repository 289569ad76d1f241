/*
 * Stores a member of a team's squad as an ORMLite row with a jersey number, an optional name, an
 * order and a player type kept as the enum's name string. getJerseyNumberAndName builds the roster
 * label. The enum accessors convert between the stored string and PlayerType.
 */
package com.jalrimex.jalrimex.common.model.dao;

import android.text.TextUtils;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.jalrimex.jalrimex.common.model.DatabaseHelper;

@DatabaseTable(tableName = "players")
public class Player {

    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true, columnName = "_id")
    private long id;

    @DatabaseField
    private Integer jerseyNumber;

    @DatabaseField
    private String name;

    /**
     * The column forbids null, so both constructors set deleted to false before any insert.
     */
    @DatabaseField(canBeNull = false)
    private Boolean deleted;

    @DatabaseField(canBeNull = false, foreign = true)
    private Team team;

    @DatabaseField
    private Integer order;

    /**
     * Holds a PlayerType constant name such as "STARTING", which getPlayerTypeEnum parses.
     */
    @DatabaseField
    private String type;

    public Player() { //Needed for ORMLite
    }

    public static RuntimeExceptionDao<Player, Long> getDao(){
            return DatabaseHelper.getInstance().getPlayerDao();
    }

    /**
     * Takes the type as a raw string and leaves order null.
     */
    public Player(Long id, Integer jerseyNumber, String name, String playerType, Team team) {
        this.id = id;
        this.jerseyNumber = jerseyNumber;
        this.name = name;
        this.team = team;
        this.type = playerType;
        this.deleted = false;
    }

    /**
     * Leaves id at 0 for ORMLite to generate, and stores the type through its enum name.
     */
    public Player(Integer jerseyNumber, String name, PlayerType playerType, Team team, int order) {
        this.jerseyNumber = jerseyNumber;
        this.name = name;
        this.team = team;
        this.order = order;
        this.deleted = false;
        setPlayerTypeEnum(playerType);
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Integer getJerseyNumber() {
        return jerseyNumber;
    }

    public void setJerseyNumber(Integer jerseyNumber) {
        this.jerseyNumber = jerseyNumber;
    }

    public String getJerseyNumberAndName() {
        // Example: jersey 10 and name "Ana" give "(10) Ana"; a null or empty name gives just
        // "(10)", and a null number prints "(null)".
        StringBuilder description = new StringBuilder();
        description.append("(");
        description.append(getJerseyNumber());
        description.append(")");
        if (!TextUtils.isEmpty(getName())) {
            description.append(" ");
            description.append(getName());
        }
        return description.toString();
    }

    public Team getTeam() {
        return team;
    }

    public void setTeam(Team team) {
        this.team = team;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Boolean getDeleted() {
        return deleted;
    }

    public void setDeleted(Boolean deleted) {
        this.deleted = deleted;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Integer getOrder() {
        return order;
    }

    public void setOrder(Integer order) {
        this.order = order;
    }

    public PlayerType getPlayerTypeEnum() {
        // valueOf needs the exact constant name, so a null type or any other text throws instead
        // of returning a default.
        return PlayerType.valueOf(getType());
    }

    public void setPlayerTypeEnum(PlayerType playerType) { setType(playerType.toString()); }
}
