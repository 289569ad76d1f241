/*
 * Persists one match as a row of the "matches" table through ORMLite, holding its settings (half
 * lengths, timer style, shootout and substitution flags), a timestamp for each start and end of
 * the halves and extra-time halves, and the pause state. Query helpers fetch the match's
 * non-deleted goals, cards, substitutions and penalty shootouts per team, and the summary methods
 * join them into display strings. The timing methods measure running, paused and stoppage time
 * from a segment start, using pausedAt and the stored paused offset. inProgressMatchStatus checks
 * the stored status string, then walks the timestamps from the latest segment back to the
 * earliest, using those durations and the draw and shootout checks to choose a state. The only
 * unpersisted state is a shootout-eligibility cache flag that canEnterPenaltyShootout sets and
 * clears.
 */
package com.jalrimex.jalrimex.common.model.dao;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.jalrimex.jalrimex.common.model.DatabaseHelper;
import com.jalrimex.jalrimex.helpers.DateHelper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.threeten.bp.Duration;
import org.threeten.bp.LocalDateTime;

@DatabaseTable(tableName = "matches")
public class Match {
    /**
     * With allowGeneratedIdInsert, ORMLite inserts an id the caller has set; otherwise the
     * database generates one.
     */
    @DatabaseField(columnName = "_id", generatedId = true, allowGeneratedIdInsert = true)
    private long id;
    
    /**
     * Holds the name of a MatchStatus constant, which getMatchStatusEnum parses back with valueOf.
     */
    @DatabaseField
    private String status;
    
    /**
     * As foreign fields, the location and both teams are stored by id only, so their other fields
     * stay unfilled until the object is refreshed through its DAO.
     */
    @DatabaseField(canBeNull = true, foreign = true)
    private RLLocation location;
    
    @DatabaseField(canBeNull = true, foreign = true)
    private Team homeTeam;
    
    @DatabaseField(canBeNull = true, foreign = true)
    private Team awayTeam;
    
    /**
     * DATE_STRING stores each of these dates as formatted text in its column. A null timestamp
     * means that moment has not happened yet, and inProgressMatchSegment and inProgressMatchStatus
     * read which ones are set.
     */
    @DatabaseField(dataType = DataType.DATE_STRING)
    private Date startedAt;
    
    @DatabaseField(dataType = DataType.DATE_STRING)
    private Date firstHalfStartedAt;
    
    @DatabaseField(dataType = DataType.DATE_STRING)
    private Date firstHalfCompletedAt;
    
    @DatabaseField(dataType = DataType.DATE_STRING)
    private Date secondHalfStartedAt;
    
    @DatabaseField(dataType = DataType.DATE_STRING)
    private Date secondHalfCompletedAt;
    
    @DatabaseField(dataType = DataType.DATE_STRING)
    private Date extraTimeFirstHalfStartedAt;
    
    @DatabaseField(dataType = DataType.DATE_STRING)
    private Date extraTimeFirstHalfCompletedAt;
    
    @DatabaseField(dataType = DataType.DATE_STRING)
    private Date extraTimeSecondHalfStartedAt;
    
    @DatabaseField(dataType = DataType.DATE_STRING)
    private Date extraTimeSecondHalfCompletedAt;
    
    /**
     * Length in minutes of each extra-time half. The getter turns null into 0, and 0 means no
     * extra time in canEnterExtraTime, inProgressMatchSegment and isPenaltyShootoutComplete.
     */
    @DatabaseField
    private Integer extraTimeHalfLength;
    
    /**
     * Length in minutes of each regular half, compared against Duration.toMinutes() in
     * inProgressMatchStatus; it is unboxed there and in durationStoppageTimeSinceStarted, so it
     * must be set before those run.
     */
    @DatabaseField
    private Integer halfLength;
    
    /**
     * While set, durationSinceStartedIncludingPaused measures up to this moment instead of now, so
     * the running clock stands still.
     */
    @DatabaseField(dataType = DataType.DATE_STRING)
    private Date pausedAt;
    
    /**
     * Seconds and nanos added to a segment's start time before measuring running time, so they
     * shift the start forward by the time spent paused; null counts as zero.
     */
    @DatabaseField
    private Long pausedOffsetSeconds;
    
    @DatabaseField
    private Integer pausedOffsetNanos;
    
    @DatabaseField
    private Boolean foulCodesEnabled;
    
    @DatabaseField
    private Boolean isRollingSubsOn;
    
    @DatabaseField
    private Boolean recordSubstitution;
    
    @DatabaseField
    private Boolean recordPenaltyShootout;
    
    /**
     * Stored as an int: setTimerStyle writes getValue() and getTimerStyle reads it back as an
     * index into MatchTimerStyle.values(), so the two agree only while each constant's getValue()
     * equals its position.
     */
    @DatabaseField
    private Integer timerStyle;
    
    /**
     * Not a database field, so a match read back from the database starts with false. Once set
     * true it stays true while the status is IN_PROGRESS, even if a later goal breaks the draw.
     */
    private boolean _canEnterPenaltyShootoutCache = false;
    
    /**
     * ORMLite needs a no-argument constructor to build instances from rows.
     */
    public Match() {
        
    }

    /**
     * Needs a positive extra-time length and equal goal counts; a null length reads as 0 and so
     * rules extra time out.
     */
    public boolean canEnterExtraTime() {
        return getExtraTimeHalfLength() != null && getExtraTimeHalfLength() > 0 && isDraw();
    }
    
    /**
     * Any status other than IN_PROGRESS clears the cache, so eligibility is worked out afresh the
     * next time the match is in progress.
     */
    public boolean canEnterPenaltyShootout() {
        if (getMatchStatusEnum() != MatchStatus.IN_PROGRESS) {
            _canEnterPenaltyShootoutCache = false;
            return false;
        }
        
        // A cached true skips the two goal queries inside isDraw.
        if (_canEnterPenaltyShootoutCache) {
            return true;
        }
        
        if (getRecordPenaltyShootout() != null && getRecordPenaltyShootout() && isDraw()) {
            _canEnterPenaltyShootoutCache = true;
            return true;
        }
        
        return false;
    }
    
    /**
     * Builds "<jersey number and name>: <foul code>" for each non-deleted card, joined by ", ",
     * and returns an empty string when the team has none.
     */
    public String cardSummaryForTeam(Team team) {
        StringBuilder summary = new StringBuilder();
        for (Card card : cardsForTeam(team)) {
            if (summary.length() != 0) {
                summary.append(", ");
            }
            
            Player player = card.getPlayer();
            // The card's player and foul code are foreign references holding only ids, so each is
            // refreshed before its name or code is read.
            Player.getDao().refresh(player);
            
            String playerName = player.getJerseyNumberAndName();
            FoulCode.getDao().refresh(card.getFoulCode());
            
            summary.append(playerName);
            summary.append(": ");
            summary.append(card.getFoulCode().getCode());
        }
        
        return summary.toString();
    }
    
    /**
     * Returns the team's non-deleted cards in this match; a failing query gives an empty list, so
     * an error looks the same as having no cards.
     */
    public List<Card> cardsForTeam(Team team) {
        try {
            return Card.getDao().queryBuilder()
                    .where()
                    .eq("match_id", this)
                    .and()
                    .eq("team_id", team)
                    .and()
                    .ne("deleted", true)
                    .query();
        } catch (SQLException e) {
            return new ArrayList<>();
        }
    }
    
    /**
     * Keeps only cards whose foul code is of the given type, refreshing each foul code first so
     * that its type has been loaded.
     */
    public List<Card> cardsForTeam(Team team, FoulCodeType type) {
        List<Card> cards = new ArrayList<>();
        for (Card card : cardsForTeam(team)) {
            FoulCode.getDao().refresh(card.getFoulCode());
            if (card.getFoulCode().getFoulCodeTypeEnum() == type) {
                cards.add(card);
            }
        }
        
        return cards;
    }

    /**
     * For PENALTY_SHOOTOUT no case matches, and segmentStart keeps its initial value from
     * LocalDateTime.now().
     */
    public Duration durationPausedInCurrentSegment() {
        LocalDateTime segmentStart = LocalDateTime.now();
        switch (inProgressMatchSegment()) {
            case FIRST_HALF:
                segmentStart = getFirstHalfStartedAtLocalDateTime();
                break;
            case SECOND_HALF:
                segmentStart = getSecondHalfStartedAtLocalDateTime();
                break;
            case EXTRA_TIME_FIRST_HALF:
                segmentStart = getExtraTimeFirstHalfStartedAtLocalDateTime();
                break;
            case EXTRA_TIME_SECOND_HALF:
                segmentStart = getExtraTimeSecondHalfStartedAtLocalDateTime();
                break;
        }

        // Wall time since the segment start minus the running time that excludes pauses, so the
        // result is the time paused in the segment, counting any pause still in progress.
        return durationPausedSinceStarted(segmentStart, LocalDateTime.now());
    }


    /**
     * Example: start 10:00, now 10:30, offset 300 s, not paused gives a running time from 10:05 to
     * 10:30 of 25 min, so 30 − 25 = 5 min paused. With pausedAt at 10:28 the running time is 23
     * min, so 7 min paused.
     */
    public Duration durationPausedSinceStarted(LocalDateTime startTime, LocalDateTime now) {
        return Duration.between(startTime, now).minus(durationSinceStartedIncludingPaused(startTime, now));
    }

    /**
     * FREE_RUNNING and COUNTDOWN leave pauses out of the elapsed time; any other style counts
     * plain wall time from start to now. A null stored style reads as FREE_RUNNING.
     */
    public Duration durationSinceStarted(LocalDateTime startTime, LocalDateTime now) {
        if (getTimerStyle() == MatchTimerStyle.FREE_RUNNING || getTimerStyle() == MatchTimerStyle.COUNTDOWN) {
            return durationSinceStartedIncludingPaused(startTime, now);
        }

        return Duration.between(startTime, now);
    }

    /**
     * The clock ends at pausedAt when paused, otherwise at now, and starts at startTime shifted by
     * the stored offset. Example: start 15:00, offset 120 s, now 15:30, not paused gives between
     * 15:02 and 15:30, which is 28 min.
     */
    public Duration durationSinceStartedIncludingPaused(LocalDateTime startTime, LocalDateTime now) {
        LocalDateTime pauseTime = now;
        if (getPausedAtLocalDateTime() != null) {
            pauseTime = getPausedAtLocalDateTime();
        }

        LocalDateTime startTimeAdjusted = startTime
                .plusSeconds(getPausedOffsetSeconds() == null ? 0 : getPausedOffsetSeconds())
                .plusNanos(getPausedOffsetNanos() != null ? getPausedOffsetNanos() : 0);

        return Duration.between(startTimeAdjusted, pauseTime);
    }

    /**
     * Before the nominal half length has passed in wall time, returns the time paused so far.
     * After that, returns the nominal length minus the running time, clamped at zero.
     */
    public Duration durationStoppageTimeSinceStarted(LocalDateTime startTime, LocalDateTime now) {
        Duration duration = Duration.between(startTime, now);

        // Once the first extra-time half has started, the extra-time length is used, whatever
        // segment startTime belongs to.
        Integer length = getHalfLength();
        if (getExtraTimeFirstHalfStartedAtLocalDateTime() != null) {
            length = getExtraTimeHalfLength();
        }

        Integer regularTimeSeconds = 60*(length);
        if (duration.getSeconds() < regularTimeSeconds) {
            return durationPausedSinceStarted(startTime, now);
        }

        // Example: half 45, start 15:00, offset 0, pausedAt 15:40, now 15:50. Wall time is 50 min
        // ≥ 2700 s, running time is 40 min, so 45 − 40 = 5 min is returned.
        Duration durationSinceStartedIncludingPaused = durationSinceStartedIncludingPaused(startTime, now);
        Duration stoppageTimeDuration = Duration.ofMinutes(length).minus(durationSinceStartedIncludingPaused);

        // Duration.ZERO is returned in place of a negative result.
        if (stoppageTimeDuration.toMillis() < 0) {
            return Duration.ZERO;
        }

        return stoppageTimeDuration;
    }
    
    // For use with undo functionality
    public List<MatchEvent> eventsForUndo(MatchSegment matchSegment) {
        List<MatchEvent> homeTeamEvents = allEvents(this, getHomeTeam(), matchSegment);
        List<MatchEvent> awayTeamEvents = allEvents(this, getAwayTeam(), matchSegment);
        
        List<MatchEvent> allEvents = new ArrayList<>();
        allEvents.addAll(homeTeamEvents);
        allEvents.addAll(awayTeamEvents);
        
        // Each team's list arrives sorted, but the two are only appended one after the other, so
        // the combined list must be sorted again.
        Collections.sort(allEvents, new Comparator<MatchEvent>() {
            @Override
            public int compare(MatchEvent lhs,  MatchEvent rhs) {
                return lhs.eventTime().compareTo(rhs.eventTime());
            }
        });
        
        if (allEvents.size() > 1) {
            MatchEvent last = allEvents.get(allEvents.size() - 1);
            MatchEvent secondToLast = allEvents.get(allEvents.size() - 2);
            
            allEvents = new ArrayList<>();
            
            // Minute and second are compared with equals, so both must be non-null on the last
            // event. When they match, the two events come back latest first.
            if (last.getMinute().equals(secondToLast.getMinute()) &&
                last.getSecond().equals(secondToLast.getSecond())) {
                allEvents.add(last);
                allEvents.add(secondToLast);
            } else {
                allEvents.add(last);
            }
        }
        
        return allEvents;
    }
    
    /**
     * Collects the team's non-deleted goals, cards, substitutions and penalty shootouts for the
     * match. Each query has its own try block, so a failing query leaves out only that kind of
     * event and no error reaches the caller.
     */
    public static List<MatchEvent> allEvents(Match match, Team team, MatchSegment matchSegment) {
        List<MatchEvent> allEvents = new ArrayList<>();

        try {
            allEvents.addAll(Goal.getDao().queryBuilder()
                    .where()
                    .eq("match_id", match)
                    .and()
                    .eq("team_id", team)
                    .and()
                    .ne("deleted", true)
                    .query());
        } catch (SQLException e) {}

        try {
            allEvents.addAll(Card.getDao().queryBuilder()
                    .where()
                    .eq("match_id", match)
                    .and()
                    .eq("team_id", team)
                    .and()
                    .ne("deleted", true)
                    .query());
        } catch (SQLException e) {}

        try {
            allEvents.addAll(Substitution.getDao().queryBuilder()
                    .where()
                    .eq("match_id", match)
                    .and()
                    .eq("team_id", team)
                    .and()
                    .ne("deleted", true)
                    .query());
        } catch (SQLException e) {}

        try {
            allEvents.addAll(PenaltyShootout.getDao().queryBuilder()
                    .where()
                    .eq("match_id", match)
                    .and()
                    .eq("team_id", team)
                    .and()
                    .ne("deleted", true)
                    .query());
        } catch (SQLException e) {}

        // A null segment keeps every event; otherwise events are matched by enum identity with the
        // requested segment.
        List<MatchEvent> matchSegmentEvents = new ArrayList<>();
        if (matchSegment == null) {
            matchSegmentEvents.addAll(allEvents);
        } else {
            for (MatchEvent event : allEvents) {
                if (matchSegment == event.getSegment()) {
                    matchSegmentEvents.add(event);
                }
            }
        }

        // Returned in ascending eventTime order, whichever kind each event is.
        Collections.sort(matchSegmentEvents, new Comparator<MatchEvent>() {
            @Override
            public int compare(MatchEvent lhs,  MatchEvent rhs) {
                return lhs.eventTime().compareTo(rhs.eventTime());
            }
        });

        return matchSegmentEvents;
    }

    /**
     * Every query helper in this class reads through the DAOs taken from the DatabaseHelper
     * singleton.
     */
    public static RuntimeExceptionDao<Match, Long> getDao() {
        return DatabaseHelper.getInstance().getMatchDao();
    }

    /**
     * Lists one entry per non-deleted goal, so a player who scored twice appears twice, joined by
     * ", ".
     */
    public String goalSummaryForTeam(Team team) {
        StringBuilder summary = new StringBuilder();
        for (Goal goal : goalsForTeam(team)) {
            if (summary.length() != 0) {
                summary.append(", ");
            }
            
            Player player = goal.getPlayer();
            Player.getDao().refresh(player);
            
            String playerName = player.getJerseyNumberAndName();
            summary.append(playerName);
        }
        
        return summary.toString();
    }
    
    public List<Goal> goalsForTeam(Team team) {
        try {
            return Goal.getDao().queryBuilder()
                    .where()
                    .eq("match_id", this)
                    .and()
                    .eq("team_id", team)
                    .and()
                    .ne("deleted", true)
                    .query();
        } catch (SQLException e) {
            return new ArrayList<>();
        }
    }

    /**
     * The shootout comes first when recording is on and playing time is over: either the second
     * extra-time half has completed, or there is no extra time (length 0) and the second half has
     * completed. Otherwise the latest segment with a start time wins.
     */
    public MatchSegment inProgressMatchSegment() {
        if (getRecordPenaltyShootout() &&
                (getExtraTimeSecondHalfCompletedAt() != null ||
                        (getExtraTimeHalfLength() == 0 && getSecondHalfCompletedAt() != null))) {
            return MatchSegment.PENALTY_SHOOTOUT;
        }
        // No start time for the first half is checked, so a match that has not kicked off also
        // reports FIRST_HALF.
        if (getSecondHalfStartedAt() == null) {
            return MatchSegment.FIRST_HALF;
        } else if (getExtraTimeFirstHalfStartedAt() == null) {
            return MatchSegment.SECOND_HALF;
        } else if (getExtraTimeSecondHalfStartedAt() == null) {
            return MatchSegment.EXTRA_TIME_FIRST_HALF;
        } else {
            return MatchSegment.EXTRA_TIME_SECOND_HALF;
        }
    }

    /**
     * The checks run from the latest timestamp back to the earliest, so a set later timestamp
     * decides the state whatever the earlier ones hold; reordering the regions would change the
     * results.
     */
    public InProgressMatchStatus inProgressMatchStatus() {
        if (getMatchStatusEnum() != MatchStatus.READY &&
                getMatchStatusEnum() != MatchStatus.IN_PROGRESS &&
                getMatchStatusEnum() != MatchStatus.COMPLETED) {
            return InProgressMatchStatus.INVALID;
        }

        if (getMatchStatusEnum() == MatchStatus.READY) {
            return InProgressMatchStatus.NOT_STARTED;
        }

        // A COMPLETED status with neither completion timestamp set falls through to the timestamp
        // checks below.
        if (getMatchStatusEnum() == MatchStatus.COMPLETED &&
                (getSecondHalfCompletedAt() != null || getExtraTimeSecondHalfCompletedAt() != null)) {
            return InProgressMatchStatus.MATCH_COMPLETED;
        }

        // Comes before the timestamp checks, so a decided shootout overrides
        // EXTRA_TIME_SECOND_HALF_COMPLETED and SECOND_HALF_COMPLETED.
        if (canEnterPenaltyShootout() && isPenaltyShootoutComplete()) {
            return InProgressMatchStatus.MATCH_CAN_BE_COMPLETED;
        }

        // A single reading of now is shared by every duration check below, so they all measure
        // against the same moment.
        LocalDateTime now = LocalDateTime.now();

        //region if extraTimeSecondHalfCompletedAt != null
        if (getExtraTimeSecondHalfCompletedAtLocalDateTime() != null) {
            return InProgressMatchStatus.EXTRA_TIME_SECOND_HALF_COMPLETED;
        }
        //endregion

        //region if extraTimeSecondHalfStartedAt != null
        LocalDateTime extraTimeSecondHalfStartedAt = getExtraTimeSecondHalfStartedAtLocalDateTime();
        if (extraTimeSecondHalfStartedAt != null) {
            // If extra time half is completed
            if (durationSinceStarted(extraTimeSecondHalfStartedAt, now).toMinutes() >= getExtraTimeHalfLength()) {
                // When a shootout can follow, the half ends into it; otherwise the whole match can
                // be ended.
                if (canEnterPenaltyShootout()) {
                    return InProgressMatchStatus.EXTRA_TIME_SECOND_HALF_CAN_BE_COMPLETED;
                }

                return InProgressMatchStatus.MATCH_CAN_BE_COMPLETED;
            }

            if (getPausedAt() != null) {
                return InProgressMatchStatus.EXTRA_TIME_SECOND_HALF_PAUSED;
            }

            return InProgressMatchStatus.EXTRA_TIME_SECOND_HALF_STARTED;
        }
        //endregion

        //region if extraTimeFirstHalfCompletedAt != null
        if (getExtraTimeFirstHalfCompletedAtLocalDateTime() != null) {
            return InProgressMatchStatus.EXTRA_TIME_FIRST_HALF_COMPLETED;
        }
        //endregion

        //region if extraTimeFirstHalfStartedAt != null
        LocalDateTime extraTimeFirstHalfStartedAt = getExtraTimeFirstHalfStartedAtLocalDateTime();
        if (extraTimeFirstHalfStartedAt != null) {
            // If extra time half is completed
            if (durationSinceStarted(extraTimeFirstHalfStartedAt, now).toMinutes() >= getExtraTimeHalfLength()) {
                return InProgressMatchStatus.EXTRA_TIME_FIRST_HALF_CAN_BE_COMPLETED;
            }

            if (getPausedAt() != null) {
                return InProgressMatchStatus.EXTRA_TIME_FIRST_HALF_PAUSED;
            }

            return InProgressMatchStatus.EXTRA_TIME_FIRST_HALF_STARTED;
        }
        //endregion

        //region if secondHalfCompletedAt != null
        if (getSecondHalfCompletedAtLocalDateTime() != null) {
            return InProgressMatchStatus.SECOND_HALF_COMPLETED;
        }
        //endregion

        //region if secondHalfStartedAt != null
        LocalDateTime secondHalfStartedAt = getSecondHalfStartedAtLocalDateTime();
        if (secondHalfStartedAt != null) {
            //region If second half is completed
            if (durationSinceStarted(secondHalfStartedAt, now).toMinutes() >= getHalfLength()) {
                // The match can end here unless extra time or a penalty shootout follows
                if (!canEnterExtraTime() && !canEnterPenaltyShootout()) {
                    return InProgressMatchStatus.MATCH_CAN_BE_COMPLETED;
                }
                return InProgressMatchStatus.SECOND_HALF_CAN_BE_COMPLETED;
            }
            //endregion

            if (getPausedAt() != null) {
                return InProgressMatchStatus.SECOND_HALF_PAUSED;
            }

            return InProgressMatchStatus.SECOND_HALF_STARTED;
        }
        //endregion

        //region if firstHalfCompletedAt != null
        if (getFirstHalfCompletedAtLocalDateTime() != null) {
            return InProgressMatchStatus.FIRST_HALF_COMPLETED;
        }
        //endregion

        //region if firstHalfStartedAt != null
        LocalDateTime firstHalfStartedAt = getFirstHalfStartedAtLocalDateTime();
        if (firstHalfStartedAt != null) {
            // If first half is completed
            if (durationSinceStarted(firstHalfStartedAt, now).toMinutes() >= getHalfLength()) {
                return InProgressMatchStatus.FIRST_HALF_CAN_BE_COMPLETED;
            }

            if (getPausedAt() != null) {
                return InProgressMatchStatus.FIRST_HALF_PAUSED;
            }

            return InProgressMatchStatus.FIRST_HALF_STARTED;
        }
        //endregion

        // No half has been started yet
        return InProgressMatchStatus.INVALID;
    }

    /**
     * Compares the counts of non-deleted goals with two queries; two teams with no goals count as
     * a draw.
     */
    public boolean isDraw() {
        return goalsForTeam(getHomeTeam()).size() == goalsForTeam(getAwayTeam()).size();
    }
    
    public boolean isPenaltyShootoutComplete() {
        // With no extra time the second half must have completed; with extra time the second
        // extra-time half must have completed.
        if ((getSecondHalfCompletedAtLocalDateTime() == null && getExtraTimeHalfLength() == 0) ||
            (getExtraTimeSecondHalfCompletedAtLocalDateTime() == null && getExtraTimeHalfLength() != 0)) {
            
            // Playing time (regular or extra) isn't completed yet
            return false;
        }
        
        List<PenaltyShootout> homePenaltyShootouts = penaltyShootoutsForTeam(getHomeTeam());
        List<PenaltyShootout> awayPenaltyShootouts = penaltyShootoutsForTeam(getAwayTeam());
        
        int homePenaltyShootoutsTaken = homePenaltyShootouts.size();
        int awayPenaltyShootoutsTaken = awayPenaltyShootouts.size();
        
        int homeGoals = 0;
        int awayGoals = 0;
        
        for (PenaltyShootout penaltyShootout : homePenaltyShootouts) {
            if (penaltyShootout.getIsGoal()) {
                homeGoals++;
            }
        }
        
        for (PenaltyShootout penaltyShootout : awayPenaltyShootouts) {
            if (penaltyShootout.getIsGoal()) {
                awayGoals++;
            }
        }
        
        // Kicks left in a best of five; these go to zero or below once a team has taken five or
        // more.
        int homeMaxAdditionalGoals = (5 - homePenaltyShootoutsTaken);
        int awayMaxAdditionalGoals = (5 - awayPenaltyShootoutsTaken);
        
        if (homeMaxAdditionalGoals > 0 || awayMaxAdditionalGoals > 0) {
            // Still teams to take shootouts
            if (homeGoals > awayGoals + awayMaxAdditionalGoals) {
                // Home team has more goals than away team can ever equal
                return true;
            }
            
            if (awayGoals > homeGoals + homeMaxAdditionalGoals) {
                // Away team has more goals than home team can ever equal
                return true;
            }
            
            // Still potential for tie
            return false;
        }
        
        // Past five kicks each, equal kicks with unequal goals decide it: 6 each with 5 against 4
        // is complete, while 6 against 5 taken waits for the other team.
        if (homePenaltyShootoutsTaken != awayPenaltyShootoutsTaken) {
            // A sudden death round is not finished yet
            return false;
        } else {
            // Both teams have taken the same number of shootouts
            if (homeGoals != awayGoals) {
                // Teams are not equal
                return true;
            } else {
                // Teams are still tied
                return false;
            }
        }
    }
    
    /**
     * Returns the team's non-deleted shootout kicks; a failing query gives an empty list.
     */
    public List<PenaltyShootout> penaltyShootoutsForTeam(Team team) {
        try {
            return PenaltyShootout.getDao().queryBuilder()
                    .where()
                    .eq("match_id", this)
                    .and()
                    .eq("team_id", team)
                    .and()
                    .ne("deleted", true)
                    .query();
        } catch (SQLException e) {
            return new ArrayList<>();
        }
    }
    
    /**
     * Filters on the isGoal column as well, so passing true returns only the scored kicks;
     * winningTeam counts these.
     */
    public List<PenaltyShootout> penaltyShootoutsForTeam(Team team, boolean isGoal) {
        try {
            return PenaltyShootout.getDao().queryBuilder()
                    .where()
                    .eq("match_id", this)
                    .and()
                    .eq("team_id", team)
                    .and()
                    .eq("isGoal", isGoal)
                    .and()
                    .ne("deleted", true)
                    .query();
        } catch (SQLException e) {
            return new ArrayList<>();
        }
    }
    
    /**
     * Counts with a SQL COUNT using the same filters as goalsForTeam, so it matches
     * goalsForTeam(team).size(); a failing query returns 0.
     */
    public Long scoreForTeam(Team team) {
        try {
            return Goal.getDao().queryBuilder()
                    .where()
                    .eq("match_id", this)
                    .and()
                    .eq("team_id", team)
                    .and()
                    .ne("deleted", true)
                    .countOf();
        } catch (SQLException e) {
            return 0l;
        }
    }
    
    /**
     * On a draw with shootout recording on, the team with more shootout goals wins; equal counts,
     * including none, return null, as does a draw without it. Otherwise the goal counts differ, so
     * the higher one wins.
     */
    public Team winningTeam() {
        if (isDraw()) {
            if (getRecordPenaltyShootout()) {
                List<PenaltyShootout> homePenaltyShootoutGoals = penaltyShootoutsForTeam(homeTeam, true);
                List<PenaltyShootout> awayPenaltyShootoutGoals = penaltyShootoutsForTeam(awayTeam, true);
                if (homePenaltyShootoutGoals.size() > awayPenaltyShootoutGoals.size()) {
                    return homeTeam;
                } else if (awayPenaltyShootoutGoals.size() > homePenaltyShootoutGoals.size()) {
                    return awayTeam;
                } else {
                    return null;
                }
            } else {
                return null;
            }
        } else {
            // isDraw was false, so the counts differ and awayTeam is returned only when the away
            // count is higher.
            int homeScore = goalsForTeam(homeTeam).size();
            int awayScore = goalsForTeam(awayTeam).size();
            if (homeScore > awayScore) {
                return homeTeam;
            } else {
                return awayTeam;
            }
        }
    }

    public Team getAwayTeam() {
        return awayTeam;
    }

    public Date getExtraTimeFirstHalfCompletedAt() {
        return extraTimeFirstHalfCompletedAt;
    }

    public LocalDateTime getExtraTimeFirstHalfCompletedAtLocalDateTime() {
        return DateHelper.asLocalDateTime(getExtraTimeFirstHalfCompletedAt());
    }

    public Date getExtraTimeFirstHalfStartedAt() {
        return extraTimeFirstHalfStartedAt;
    }

    public LocalDateTime getExtraTimeFirstHalfStartedAtLocalDateTime() {
        return DateHelper.asLocalDateTime(getExtraTimeFirstHalfStartedAt());
    }

    /**
     * Null is turned into 0 so callers can compare with 0 and unbox without a null check.
     */
    public Integer getExtraTimeHalfLength() {
        return extraTimeHalfLength == null ? 0 : extraTimeHalfLength;
    }

    public Date getExtraTimeSecondHalfCompletedAt() {
        return extraTimeSecondHalfCompletedAt;
    }

    public LocalDateTime getExtraTimeSecondHalfCompletedAtLocalDateTime() {
        return DateHelper.asLocalDateTime(getExtraTimeSecondHalfCompletedAt());
    }

    public Date getExtraTimeSecondHalfStartedAt() {
        return extraTimeSecondHalfStartedAt;
    }

    public LocalDateTime getExtraTimeSecondHalfStartedAtLocalDateTime() {
        return DateHelper.asLocalDateTime(getExtraTimeSecondHalfStartedAt());
    }

    public Date getFirstHalfCompletedAt() {
        return firstHalfCompletedAt;
    }

    public LocalDateTime getFirstHalfCompletedAtLocalDateTime() {
        return DateHelper.asLocalDateTime(getFirstHalfCompletedAt());
    }

    public Date getFirstHalfStartedAt() {
        return firstHalfStartedAt;
    }

    public LocalDateTime getFirstHalfStartedAtLocalDateTime() {
        return DateHelper.asLocalDateTime(getFirstHalfStartedAt());
    }

    public Boolean getFoulCodesEnabled() {
        return foulCodesEnabled;
    }

    /**
     * Unlike the extra-time length, this returns null as is.
     */
    public Integer getHalfLength() {
        return halfLength;
    }

    public Team getHomeTeam() {
        return homeTeam;
    }

    public long getId() {
        return id;
    }

    /**
     * A null flag reads as false.
     */
    public Boolean getIsRollingSubsOn() {
        return isRollingSubsOn == null ? false : isRollingSubsOn;
    }

    public RLLocation getLocation() {
        return location;
    }

    /**
     * valueOf throws IllegalArgumentException for a name matching no constant and
     * NullPointerException when status is null.
     */
    public MatchStatus getMatchStatusEnum() {
        return MatchStatus.valueOf(getStatus());
    }

    public Date getPausedAt() {
        return pausedAt;
    }

    public LocalDateTime getPausedAtLocalDateTime() {
        return DateHelper.asLocalDateTime(getPausedAt());
    }

    public Integer getPausedOffsetNanos() {
        return pausedOffsetNanos;
    }

    public Long getPausedOffsetSeconds() {
        return pausedOffsetSeconds;
    }

    /**
     * A null flag reads as false, which inProgressMatchSegment and winningTeam rely on when they
     * unbox it.
     */
    public Boolean getRecordPenaltyShootout() {
        return recordPenaltyShootout == null ? false : recordPenaltyShootout;
    }

    public Boolean getRecordSubstitution() {
        return recordSubstitution;
    }

    public Date getSecondHalfCompletedAt() {
        return secondHalfCompletedAt;
    }

    public LocalDateTime getSecondHalfCompletedAtLocalDateTime() {
        return DateHelper.asLocalDateTime(getSecondHalfCompletedAt());
    }

    public Date getSecondHalfStartedAt() {
        return secondHalfStartedAt;
    }

    public LocalDateTime getSecondHalfStartedAtLocalDateTime() {
        return DateHelper.asLocalDateTime(getSecondHalfStartedAt());
    }

    public Date getStartedAt() {
        return startedAt;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Null reads as FREE_RUNNING; a stored value outside the range of values() throws
     * ArrayIndexOutOfBoundsException.
     */
    public MatchTimerStyle getTimerStyle() {
        return timerStyle == null ? MatchTimerStyle.FREE_RUNNING : MatchTimerStyle.values()[timerStyle];
    }

    public void setAwayTeam(Team awayTeam) {
        this.awayTeam = awayTeam;
    }

    public void setExtraTimeFirstHalfCompletedAt(Date extraTimeFirstHalfCompletedAt) {
        this.extraTimeFirstHalfCompletedAt = extraTimeFirstHalfCompletedAt;
    }

    public void setExtraTimeFirstHalfStartedAt(Date extraTimeFirstHalfStartedAt) {
        this.extraTimeFirstHalfStartedAt = extraTimeFirstHalfStartedAt;
    }

    public void setExtraTimeHalfLength(Integer extraTimeHalfLength) {
        this.extraTimeHalfLength = extraTimeHalfLength;
    }

    public void setExtraTimeSecondHalfCompletedAt(Date extraTimeSecondHalfCompletedAt) {
        this.extraTimeSecondHalfCompletedAt = extraTimeSecondHalfCompletedAt;
    }

    public void setExtraTimeSecondHalfStartedAt(Date extraTimeSecondHalfStartedAt) {
        this.extraTimeSecondHalfStartedAt = extraTimeSecondHalfStartedAt;
    }

    public void setFirstHalfCompletedAt(Date firstHalfCompletedAt) {
        this.firstHalfCompletedAt = firstHalfCompletedAt;
    }

    public void setFirstHalfStartedAt(Date firstHalfStartedAt) {
        this.firstHalfStartedAt = firstHalfStartedAt;
    }

    public void setFoulCodesEnabled(Boolean foulCodesEnabled) {
        this.foulCodesEnabled = foulCodesEnabled;
    }

    public void setHalfLength(Integer halfLength) {
        this.halfLength = halfLength;
    }

    public void setHomeTeam(Team homeTeam) {
        this.homeTeam = homeTeam;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setIsRollingSubsOn(Boolean rollingSubsOn) {
        isRollingSubsOn = rollingSubsOn;
    }

    public void setLocation(RLLocation location) {
        this.location = location;
    }

    /**
     * Stores matchStatus.toString(), which getMatchStatusEnum parses back with valueOf.
     */
    public void setMatchStatusEnum(MatchStatus matchStatus) {
        setStatus(matchStatus.toString());
    }

    public void setPausedAt(Date pausedAt) {
        this.pausedAt = pausedAt;
    }

    public void setPausedOffsetNanos(Integer pausedOffsetNanos) {
        this.pausedOffsetNanos = pausedOffsetNanos;
    }

    public void setPausedOffsetSeconds(Long pausedOffsetSeconds) {
        this.pausedOffsetSeconds = pausedOffsetSeconds;
    }

    public void setRecordPenaltyShootout(Boolean recordPenaltyShootout) {
        this.recordPenaltyShootout = recordPenaltyShootout;
    }

    public void setRecordSubstitution(Boolean recordSubstitution) {
        this.recordSubstitution = recordSubstitution;
    }

    public void setSecondHalfCompletedAt(Date secondHalfCompletedAt) {
        this.secondHalfCompletedAt = secondHalfCompletedAt;
    }

    public void setSecondHalfStartedAt(Date secondHalfStartedAt) {
        this.secondHalfStartedAt = secondHalfStartedAt;
    }

    public void setStartedAt(Date startedAt) {
        this.startedAt = startedAt;
    }

    public void setStatus(String status) {
        this.status = status;
    }
    
    /**
     * Calls getValue() on the argument, so a null style throws NullPointerException.
     */
    public void setTimerStyle(MatchTimerStyle timerStyle) {
        this.timerStyle = timerStyle.getValue();
    }

    /**
     * Writes each substitution as "<off player> -> <on player>", joined by ", ", after refreshing
     * both foreign players so their names are loaded.
     */
    public String substitutionSummaryForTeam(Team team) {
        StringBuilder summary = new StringBuilder();
        for (Substitution substitution : substitutionsForTeam(team)) {
            if (summary.length() != 0) {
                summary.append(", ");
            }
            
            Player onPlayer = substitution.getOnPlayer();
            Player offPlayer = substitution.getOffPlayer();
            Player.getDao().refresh(onPlayer);
            Player.getDao().refresh(offPlayer);
            
            String onPlayerName = onPlayer.getJerseyNumberAndName();
            String offPlayerName = offPlayer.getJerseyNumberAndName();
            
            summary.append(offPlayerName);
            summary.append(" -> ");
            summary.append(onPlayerName);
        }
        
        return summary.toString();
    }
    
    /**
     * Returns the team's non-deleted substitutions; a failing query gives an empty list.
     */
    public List<Substitution> substitutionsForTeam(Team team) {
        try {
            return Substitution.getDao().queryBuilder()
                    .where()
                    .eq("match_id", this)
                    .and()
                    .eq("team_id", team)
                    .and()
                    .ne("deleted", true)
                    .query();
        } catch (SQLException e) {
            return new ArrayList<>();
        }
    }
}
