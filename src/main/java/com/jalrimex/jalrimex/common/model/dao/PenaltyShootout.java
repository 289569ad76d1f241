/*
 * Records one penalty-shootout kick in a match as an ORMLite row, linked to its match, team and
 * kicking player, with a flag for whether it scored. As a MatchEvent it supplies the HTML detail
 * line, the event time and the undo text that other match-event code shows. The segment is stored
 * as a MatchSegment ordinal. When no segment is stored, MatchSegment works it out from the event
 * itself.
 */
package com.jalrimex.jalrimex.common.model.dao;

import android.content.Context;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.jalrimex.jalrimex.common.model.DatabaseHelper;
import com.jalrimex.jalrimex.common.views.timer.TimerOverviewButton;

import org.threeten.bp.Duration;

@DatabaseTable(tableName = "penalty_shootouts")
public class PenaltyShootout implements MatchEvent {

    @DatabaseField(columnName = "_id", generatedId = true, allowGeneratedIdInsert = true)
    private long id;
    @DatabaseField(canBeNull=false,foreign=true)
    Match match;
    @DatabaseField(canBeNull=false,foreign=true)
    Team team;
    /**
     * Both constructors start new rows with deleted false, and the column default covers null
     * values.
     */
    @DatabaseField(defaultValue = "false")
    private Boolean deleted;
    @DatabaseField(canBeNull=false,foreign=true)
    Player player;
    @DatabaseField()
    private Long minute;
    @DatabaseField
    private Long second;
    /**
     * Holds a MatchSegment ordinal rather than the segment itself; null means no segment has been
     * set.
     */
    @DatabaseField()
    private Integer segment;
    @DatabaseField
    private Boolean isGoal;

    public static final String GOAL_IMAGE_HTML = "<img src=\"https://res.cloudinary.com/CLOUD_NAME/image/upload/v1462323653/goal.png\" height=\"16\" width=\"16\" style=\"margin-bottom:-2px\">";

    public static final String MISS_IMAGE_HTML = "<img src=\"https://res.cloudinary.com/CLOUD_NAME/image/upload/v1480412444/miss.png\" height=\"16\" width=\"16\" style=\"margin-bottom:-2px\">";

    public PenaltyShootout() { //Needed for ORMLite
    }

    public static RuntimeExceptionDao<PenaltyShootout, Long> getDao(){
        return DatabaseHelper.getInstance().getPenaltyShootoutDao();
    }

    /**
     * Leaves id at 0, so ORMLite generates one on insert.
     */
    public PenaltyShootout(Match match, Team team, Player player, boolean isGoal) {
        this.match  = match;
        this.team = team;
        this.player = player;
        this.isGoal = isGoal;

        this.deleted = false;
    }

    /**
     * Keeps the given server id as the row id; allowGeneratedIdInsert lets ORMLite insert it
     * instead of generating a new one.
     */
    public PenaltyShootout(long serverId, Match match, Team team, Player player, boolean isGoal) {
        this.id  = serverId;
        this.match  = match;
        this.team = team;
        this.player = player;
        this.isGoal = isGoal;

        this.deleted = false;
    }

    @Override
    public String eventDetail() {
        // A foreign player field may hold only the id until it is refreshed, so the row is loaded
        // before its jersey number is read.
        Player.getDao().refresh(this.player);
        StringBuilder description = new StringBuilder();
        // A goal gets the goal icon and anything else gets the miss icon. For example, a missed
        // kick by number 7 gives the miss image tag, a space and "7".
        if (isGoal) {
            description.append(GOAL_IMAGE_HTML);
        }
        else
        {
            description.append(MISS_IMAGE_HTML);
        }
        description.append(" ");
        description.append(player.getJerseyNumber());
        return description.toString();
    }

    @Override
    public Duration eventTime() {
        // Only second feeds the duration, read as whole seconds, and minute is not used; for
        // example, second 125 gives a Duration of 2 minutes 5 seconds.
        return Duration.ofSeconds(this.getSecond());
    }

    public void setTeam(Team team){
        this.team = team;
    }
    @Override
    public Team getTeam() {
        return this.team;
    }
    @Override
    public String undoMessage() {
        if (this.getIsGoal()) {
            return "Undo penalty shootout: Goal #" + this.getPlayer().getJerseyNumber() + " from " + this.getTeam().getShortName();
        }
        else
        {
            return "Undo penalty shootout: Miss #" + this.getPlayer().getJerseyNumber() + " from " + this.getTeam().getShortName();
        }
    }
    @Override
    public void setSegment(MatchSegment segment){
        this.segment = segment.getValue();
    }
    @Override
    public MatchSegment getSegment() {
        // A stored ordinal takes precedence. Only when none was set is the segment derived from
        // this event by MatchSegment.
        if(this.segment == null) {
            return MatchSegment.getSegmentFromEventTime(this);
        } else {
            return MatchSegment.values()[this.segment];
        }
    }
    @Override
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    @Override
    public Match getMatch() {
        return match;
    }

    @Override
    public Long getMinute() {
        return minute;
    }

    @Override
    public Long getSecond() {
        return second;
    }

    @Override
    public void setSecond(Long second) {
        this.second = second;
    }

    public void setMatch(Match match) {
        this.match = match;
    }

    @Override
    public void setMinute(Long minute) {
        this.minute = minute;
    }

    @Override
    public Boolean getDeleted() {
        return deleted;
    }

    @Override
    public void setDeleted(Boolean deleted) {
        this.deleted = deleted;
    }

    public Player getPlayer() {
        return player;
    }

    public void setPlayer(Player player) {
        this.player = player;
    }

    public Boolean getIsGoal() {
        return isGoal;
    }

    public void setIsGoal(Boolean isGoal) {
        this.isGoal = isGoal;
    }

    @Override
    public void presentUndoAlert(Context mContext, TimerOverviewButton.OnButtonTappedListener delegate) {}
}
