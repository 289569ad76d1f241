/*
 * Stores one card shown during a match as a row in cards, linking the match, team, player and foul
 * code, and implements MatchEvent so it can be handled like a goal. eventDetail and undoMessage
 * read through the foreign player and foul code, so the code refreshes those objects from their
 * DAOs before reading them. Undo is a soft delete: the row stays and deleted is set to true. The
 * segment is stored as an ordinal or, when absent, derived from the elapsed seconds by
 * MatchSegment.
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

@DatabaseTable(tableName = "cards")
public class Card implements MatchEvent {

    /**
     * Inline image tag put before red-card entries in eventDetail; the yellow tag below is used
     * the same way.
     */
    public static final String RED_CARD_IMAGE_HTML = "<img src=\"https://res.cloudinary.com/example-cloud/image/upload/v1462323653/redCard.png\" height=\"16\" width=\"16\" style=\"margin-bottom:-2px\">";

    public static final String YELLOW_CARD_IMAGE_HTML = "<img src=\"https://res.cloudinary.com/example-cloud/image/upload/v1462323653/yellowCard.png\" height=\"16\" width=\"16\" style=\"margin-bottom:-2px\">";

    @DatabaseField(columnName="_id",generatedId=true,allowGeneratedIdInsert=true)
    private long id;

    @DatabaseField(canBeNull = false, foreign = true)
    private Match match;

    @DatabaseField(canBeNull = false, foreign = true)
    private Team team;

    @DatabaseField(canBeNull = false, foreign = true)
    private Player player;

    @DatabaseField(canBeNull = false, foreign = true)
    private FoulCode foulCode;

    /**
     * Soft-delete flag set by the undo dialog; both constructors start it at false.
     */
    @DatabaseField(defaultValue="false")
    private Boolean deleted;

    @DatabaseField
    private Long minute;

    /**
     * Elapsed match time in whole seconds; eventTime unboxes it and segment derivation depends on
     * it, so it must be set before either is called.
     */
    @DatabaseField
    private Long second;

    /**
     * MatchSegment ordinal, or null to make getSegment derive it from the time.
     */
    @DatabaseField
    private Integer segment;

    public Card() {
        //Required by ORM lite
    }

    public Card(final Match match, final Team team, final Player player, final FoulCode foulCode) {
        this.match = match;
        this.team = team;
        this.player = player;
        this.foulCode = foulCode;
        this.deleted = false;
    }

    public Card(final long id, final Match match, final Team team, final Player player,
                final FoulCode foulCode) {
        this.id = id;
        this.match = match;
        this.team = team;
        this.player = player;
        this.foulCode = foulCode;
        this.deleted = false;
    }

    public static RuntimeExceptionDao<Card, Long> getDao() {
        return DatabaseHelper.getInstance().getCardDao();
    }

    public String eventDetail() {
        // Foreign fields hold only the id until refreshed, so the player and foul code are loaded
        // before their values are read.
        this.getPlayer().getDao().refresh(player);
        this.getFoulCode().getDao().refresh(foulCode);

        StringBuilder sb = new StringBuilder();

        // Only YELLOW_CARD gets the yellow image; every other type gets the red one.
        if (foulCode.getFoulCodeTypeEnum() == FoulCodeType.YELLOW_CARD) {
            sb.append(YELLOW_CARD_IMAGE_HTML);
        } else {
            sb.append(RED_CARD_IMAGE_HTML);
        }

        sb.append(" ");
        sb.append(player.getJerseyNumber());

        // The code is shown unless the foul code is flagged empty, and a null flag counts as not
        // empty. A yellow card with code C1 to jersey 7 gives the yellow tag followed by " 7
        // (C1)".
        if (foulCode.isEmpty() == null || !foulCode.isEmpty()){
            sb.append(" (");
            sb.append(foulCode.getCode());
            sb.append(")");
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

    public FoulCode getFoulCode() {
        return foulCode;
    }

    public long getId() {
        return id;
    }

    public Match getMatch() {
        return match;
    }

    public Long getMinute() {
        return this.minute;
    }

    public Player getPlayer() {
        return player;
    }

    public Long getSecond() {
        return this.second;
    }

    @Override
    public MatchSegment getSegment() {
        // A missing segment is derived from the event time on each call rather than stored.
        if (this.segment == null) {
            return MatchSegment.getSegmentFromEventTime(this);
        }
        // The stored value is an index into MatchSegment.values(), matching what setSegment
        // writes.
        return MatchSegment.values()[this.segment];
    }

    public Team getTeam() {
        return team;
    }

    @Override
    public void presentUndoAlert(Context context, final TimerOverviewButton.OnButtonTappedListener listener) {
        // Loads the foul code, the player and the player's team so undoMessage can read the code,
        // jersey number and short name.
        FoulCode.getDao().refresh(this.getFoulCode());
        Player.getDao().refresh(this.getPlayer());
        Team.getDao().refresh(this.getPlayer().getTeam());

        AlertDialog.Builder alert = new AlertDialog.Builder(context);

        alert.setMessage(undoMessage());
        alert.setPositiveButton("undo", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Confirming marks the card deleted and saves it, then notifies the listener if
                // one was given; the Cancel button has no handler and changes nothing.
                Card.this.setDeleted(true);
                Card.getDao().update(Card.this);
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

    public void setFoulCode(FoulCode foulCode) {
        this.foulCode = foulCode;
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
        // For code C1, jersey 7 and team ABC this reads "Undo card: C1 #7 from ABC"; the player
        // and team must already be refreshed.
        return "Undo card: " + this.getFoulCode().getCode() + " #" + this.getPlayer().getJerseyNumber() + " from " + this.getPlayer().getTeam().getShortName();
    }
}
