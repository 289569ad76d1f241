/*
 * Records one player substitution in a match as a row in substitutions, joining match, team,
 * incoming and outgoing player through non-null foreign columns, and implements MatchEvent so it
 * is handled like the other match events. Foreign players and teams hold only their ids after a
 * query, so eventDetail and presentUndoAlert refresh them through their DAOs before reading jersey
 * numbers or team names. Undo is soft: confirming the dialog sets deleted and updates the row
 * without removing it. Timing comes from second, and the segment is derived from the event time
 * when none was stored.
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

@DatabaseTable(tableName = "substitutions")
public class Substitution implements MatchEvent {

    /**
     * Inline HTML image tags that eventDetail puts before each jersey number, so the detail text
     * is HTML rather than plain text.
     */
    public static final String SUB_IN_IMAGE_HTML = "<img src=\"https://res.cloudinary.com/YOUR_CLOUD_NAME/image/upload/v1462323653/subIn.png\" height=\"16\" width=\"5\" style=\"margin-bottom:-2px\">";
    public static final String SUB_OUT_IMAGE_HTML = "<img src=\"https://res.cloudinary.com/YOUR_CLOUD_NAME/image/upload/v1462323653/subOut.png\" height=\"16\" width=\"5\" style=\"margin-bottom:-2px\">";
    /**
     * Soft-delete flag; the column defaults to false, and confirming presentUndoAlert sets it to
     * true.
     */
    @DatabaseField(defaultValue = "false")
    private Boolean deleted;
    @DatabaseField(columnName = "_id", generatedId = true, allowGeneratedIdInsert = true)
    private long id;
    @DatabaseField(foreign = true, canBeNull = false)
    private Match match;
    @DatabaseField
    private Long minute;
    @DatabaseField(foreign = true, canBeNull = false)
    private Player offPlayer;
    @DatabaseField(foreign = true, canBeNull = false)
    private Player onPlayer;
    @DatabaseField
    private Long second;
    /**
     * Holds MatchSegment.getValue(); getSegment uses it as an index into MatchSegment.values(), so
     * the value must equal the constant's position, and null means a segment is derived instead.
     */
    @DatabaseField
    private Integer segment;
    @DatabaseField(foreign = true, canBeNull = false)
    private Team team;

    public Substitution() { }

    public Substitution(Match match, Team team, Player onPlayer, Player offPlayer) {
        this.match = match;
        this.team = team;
        this.onPlayer = onPlayer;
        this.offPlayer = offPlayer;
    }

    /**
     * With allowGeneratedIdInsert on id, a non-zero id passed here is kept when the row is
     * created.
     */
    public Substitution(long id, Match match, Team team, Player onPlayer, Player offPlayer) {
        this.id = id;
        this.match = match;
        this.team = team;
        this.onPlayer = onPlayer;
        this.offPlayer = offPlayer;
    }

    public static RuntimeExceptionDao<Substitution, Long> getDao() {
        return DatabaseHelper.getInstance().getSubstitutionDao();
    }

    @Override
    public String eventDetail() {
        // Loads the players' columns, since after a query they carry only their ids and the jersey
        // numbers would be missing.
        Player.getDao().refresh(offPlayer);
        Player.getDao().refresh(onPlayer);
        // Out player 7 and in player 12 give the out image, " 7 ", the in image, " 12".
        return SUB_OUT_IMAGE_HTML + " " + getOffPlayer().getJerseyNumber() + " " + SUB_IN_IMAGE_HTML + " " + getOnPlayer().getJerseyNumber();
    }

    @Override
    public Duration eventTime() {
        // Built from second alone, with minute playing no part; second must be set, since it is
        // unboxed to a long.
        return Duration.ofSeconds(getSecond());
    }

    @Override
    public Boolean getDeleted() {
        return deleted;
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public Match getMatch() {
        return match;
    }

    @Override
    public Long getMinute() {
        return minute;
    }

    public Player getOffPlayer() {
        return offPlayer;
    }

    public Player getOnPlayer() {
        return onPlayer;
    }

    @Override
    public Long getSecond() {
        return second;
    }

    @Override
    public MatchSegment getSegment() {
        if (segment == null) {
            // No stored segment, so one is worked out from this event's time.
            return MatchSegment.getSegmentFromEventTime(this);
        } else {
            return MatchSegment.values()[segment];
        }
    }

    @Override
    public Team getTeam() {
        return team;
    }

    @Override
    public void presentUndoAlert(Context context, final TimerOverviewButton.OnButtonTappedListener listener) {
        // Both players and the incoming player's team are loaded first, because undoMessage reads
        // their jersey numbers and short name.
        Player.getDao().refresh(getOnPlayer());
        Player.getDao().refresh(getOffPlayer());
        Team.getDao().refresh(getOnPlayer().getTeam());
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(undoMessage());
        builder.setPositiveButton("undo", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The row stays in the table with only its flag changed by update, and the
                // listener runs after the write.
                setDeleted(true);
                Substitution.getDao().update(Substitution.this);
                if (listener != null) {
                    listener.onUndo();
                }
            }
        });
        // Cancel has no listener, so the dialog just closes and nothing is written.
        builder.setNegativeButton("Cancel", null);
        builder.show();
    }

    @Override
    public void setDeleted(Boolean deleted) {
        this.deleted = deleted;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setMatch(Match match) {
        this.match = match;
    }

    @Override
    public void setMinute(Long minute) {
        this.minute = minute;
    }

    public void setOffPlayer(Player offPlayer) {
        this.offPlayer = offPlayer;
    }

    public void setOnPlayer(Player onPlayer) {
        this.onPlayer = onPlayer;
    }

    @Override
    public void setSecond(Long second) {
        this.second = second;
    }

    @Override
    public void setSegment(MatchSegment segment) {
        // Stores getValue, which getSegment reads back as an index; a null segment cannot be
        // passed here.
        this.segment = segment.getValue();
    }

    public void setTeam(Team team) {
        this.team = team;
    }

    @Override
    public String undoMessage() {
        // Needs the players and the incoming player's team loaded, as presentUndoAlert does; the
        // team named is onPlayer's team, not the team field, e.g. "Undo substitution: On #12 , Off
        // #7 from ABC".
        return "Undo substitution: On #" + getOnPlayer().getJerseyNumber() + " , Off #" + getOffPlayer().getJerseyNumber() + " from " + getOnPlayer().getTeam().getShortName();
    }

}
