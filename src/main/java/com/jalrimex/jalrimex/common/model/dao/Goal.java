/*
 * Stores one goal as a row in goals, linking the match, team and scoring player with penalty and
 * own-goal flags, and implements MatchEvent alongside Card. eventDetail and undoMessage read the
 * foreign player and its team, so those are refreshed first. Undo sets deleted and updates the row
 * rather than removing it. The segment is kept as a MatchSegment ordinal or derived from the
 * elapsed seconds when absent.
 */
package com.jalrimex.jalrimex.common.model.dao;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.jalrimex.jalrimex.common.model.DatabaseHelper;
import com.jalrimex.jalrimex.common.views.timer.TimerOverviewButton;

import org.threeten.bp.Duration;

@DatabaseTable(tableName = "goals")
public class Goal implements MatchEvent {

    public static final String GOAL_IMAGE_HTML = "<img src=\"https://res.cloudinary.com/example-cloud/image/upload/v1462323653/goal.png\" height=\"16\" width=\"16\" style=\"margin-bottom:-2px\">";

    @DatabaseField(columnName="_id",generatedId=true,allowGeneratedIdInsert=true)
    private long id;

    /**
     * Package-private, unlike the other fields; foreign and non-null, so a goal cannot be saved
     * without a match, team and player.
     */
    @DatabaseField(canBeNull = false, foreign = true)
    Match match;

    @DatabaseField(canBeNull = false, foreign = true)
    Team team;

    @DatabaseField(canBeNull = false, foreign = true)
    Player player;

    /**
     * Nullable flag, like ownGoal below; eventDetail treats null as false.
     */
    @DatabaseField
    private Boolean penalty;

    @DatabaseField
    private Boolean ownGoal;

    @DatabaseField(defaultValue = "false")
    private Boolean deleted;

    @DatabaseField
    private Long minute;

    /**
     * Elapsed match time in whole seconds, read by eventTime and by segment derivation.
     */
    @DatabaseField
    private Long second;

    @DatabaseField
    private Integer segment;

    public Goal() {
        //Required by ORM lite
    }

    public Goal(final Match match, final Team team, final Player player, final boolean penalty,
                final boolean ownGoal) {
        this.match = match;
        this.team = team;
        this.player = player;
        this.penalty = penalty;
        this.ownGoal = ownGoal;
        this.deleted = false;
    }

    public Goal(final long id, final Match match, final Team team, final Player player,
                final boolean penalty, final boolean ownGoal) {
        this.id = id;
        this.match = match;
        this.team = team;
        this.player = player;
        this.penalty = penalty;
        this.ownGoal = ownGoal;
        this.deleted = false;
    }

    public static RuntimeExceptionDao<Goal, Long> getDao() {
        return DatabaseHelper.getInstance().getGoalDao();
    }

    public String eventDetail() {
        // The player holds only its id until refreshed, so it is loaded before the jersey number
        // is read.
        this.getPlayer().getDao().refresh(player);

        StringBuilder sb = new StringBuilder();

        sb.append(GOAL_IMAGE_HTML);

        sb.append(" ");
        sb.append(player.getJerseyNumber());

        // Own goal is appended before penalty: jersey 9 scoring from a penalty gives the goal tag
        // then " 9 (P)", and with both flags set " 9 (OG) (P)".
        if (this.getOwnGoal() != null && this.getOwnGoal()) {
            sb.append(" (OG)");
        }

        if (this.getPenalty() != null && this.getPenalty()) {
            sb.append(" (P)");
        }

        return sb.toString();
    }

    @Override
    public Duration eventTime() {
        return Duration.ofSeconds(this.getSecond());
    }

    public Boolean getDeleted() {
        return deleted;
    }

    public long getId() {
        return id;
    }

    public Match getMatch() {
        return match;
    }

    public Long getMinute() {
        return minute;
    }

    public Boolean getOwnGoal() {
        return ownGoal;
    }

    public Boolean getPenalty() {
        return penalty;
    }

    public Player getPlayer() {
        return player;
    }

    public Long getSecond() {
        return second;
    }

    public MatchSegment getSegment() {
        // A null segment is derived from the event time on each call; otherwise the stored ordinal
        // indexes MatchSegment.values().
        if (this.segment == null) {
            return MatchSegment.getSegmentFromEventTime(this);
        }
        return MatchSegment.values()[this.segment];
    }

    public Team getTeam() {
        return team;
    }

    @Override
    public void presentUndoAlert(Context context, final TimerOverviewButton.OnButtonTappedListener listener) {
        // Loads the player and its team so undoMessage can read them.
        Player.getDao().refresh(this.getPlayer());
        Team.getDao().refresh(this.getPlayer().getTeam());

        AlertDialog.Builder alert = new AlertDialog.Builder(context);

        alert.setMessage(undoMessage());
        alert.setPositiveButton("undo", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Soft delete: the row stays with deleted set to true, then the listener is
                // notified if one was given; Cancel has no handler.
                Goal.this.setDeleted(true);
                Goal.getDao().update(Goal.this);
                if (listener != null) {
                    listener.onUndo();
                }
            }
        });
        alert.setNegativeButton("Cancel", null);
        alert.show();
    }

    public void setDeleted(Boolean deleted) {
        this.deleted = deleted;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setMatch(Match match) {
        this.match = match;
    }

    public void setMinute(Long minute) {
        this.minute = minute;
    }

    public void setOwnGoal(Boolean ownGoal) {
        this.ownGoal = ownGoal;
    }

    public void setPenalty(Boolean penalty) {
        this.penalty = penalty;
    }

    public void setPlayer(Player player) {
        this.player = player;
    }

    public void setSecond(Long second) {
        this.second = second;
    }

    public void setSegment(MatchSegment segment) {
        this.segment = segment.getValue();
    }

    public void setTeam(Team team) {
        this.team = team;
    }

    public String undoMessage() {
        // Jersey 9 of team ABC reads "Undo goal: #9 from ABC".
        return "Undo goal: #" + this.getPlayer().getJerseyNumber() + " from " + this.getPlayer().getTeam().getShortName();
    }
}
