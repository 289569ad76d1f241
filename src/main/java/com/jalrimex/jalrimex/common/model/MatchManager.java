/*
 * Stores Match rows through the Match DAO and converts them to and from Wearable DataMap payloads.
 * There are two payload shapes. toDataMap and fromDataMap carry a match's configuration and the
 * team short names. toTimerDataMap and fromTimerDataMap carry only the id, the phase timestamps as
 * epoch-millisecond longs, and the pause offset. createOrUpdateMatch and fromDataMap both save the
 * match row first and then rebuild its MatchPlayer roster from scratch, so the match always exists
 * before players are attached to it. fromTimerDataMap only touches matches that are already
 * stored, and it works out the status from the received timestamps.
 */
package com.jalrimex.jalrimex.common.model;

import android.content.Context;

import com.google.android.gms.wearable.DataMap;
import com.jalrimex.jalrimex.common.model.dao.Match;
import com.jalrimex.jalrimex.common.model.dao.MatchPlayer;
import com.jalrimex.jalrimex.common.model.dao.MatchStatus;
import com.jalrimex.jalrimex.common.model.dao.MatchTimerStyle;
import com.jalrimex.jalrimex.common.model.dao.Player;
import com.jalrimex.jalrimex.common.model.dao.RLLocation;
import com.jalrimex.jalrimex.common.model.dao.Team;
import com.jalrimex.jalrimex.helpers.AnalyticsManager;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MatchManager {

    // data map keys
    private static final String DATA_MAP_STARTED_AT = "started_at";
    private static final String DATA_MAP_FIRST_HALF_STARTED_AT = "first_half_started_at";
    private static final String DATA_MAP_FIRST_HALF_COMPLETED_AT = "first_half_completed_at";
    private static final String DATA_MAP_PAUSED_AT = "paused_at";
    /**
     * The pause offset is split into whole seconds (a long) and nanoseconds (an int).
     * toTimerDataMap always writes both keys and sends 0 when the match has no offset.
     */
    private static final String DATA_MAP_PAUSED_AT_OFFSET_SECONDS = "paused_at_offset_seconds";
    private static final String DATA_MAP_PAUSED_AT_OFFSET_NANOS = "paused_at_offset_nanos";
    private static final String DATA_MAP_SECOND_HALF_STARTED_AT = "second_half_started_at";
    private static final String DATA_MAP_SECOND_HALF_COMPLETED_AT = "second_half_completed_at";
    private static final String DATA_MAP_EXTRA_TIME_FIRST_HALF_STARTED_AT = "extra_time_first_half_started_at";
    private static final String DATA_MAP_EXTRA_TIME_FIRST_HALF_COMPLETED_AT = "extra_time_first_half_completed_at";
    private static final String DATA_MAP_EXTRA_TIME_SECOND_HALF_STARTED_AT = "extra_time_second_half_started_at";
    private static final String DATA_MAP_EXTRA_TIME_SECOND_HALF_COMPLETED_AT = "extra_time_second_half_completed_at";
    private static final String DATA_MAP_ID = "id";
    private static final String DATA_MAP_TIMER_STYLE = "timer_style";
    private static final String DATA_MAP_MATCH_STATUS = "match_status";
    /**
     * toDataMap puts the home team's short name under this key; the away key below works the same
     * way.
     */
    private static final String DATA_MAP_HOME_TEAM_SHORT_NAME = "home_team_id";
    private static final String DATA_MAP_AWAY_TEAM_SHORT_NAME = "away_team_id";
    private static final String DATA_MAP_FOUL_CODES_ENABLED = "foul_codes_enabled";
    private static final String DATA_MAP_RECORD_SUBSTITUTION = "record_substitution";
    private static final String DATA_MAP_IS_ROLLING_SUBS_ON = "is_rolling_subs_on";
    private static final String DATA_MAP_RECORD_PENALTY_SHOOTOUT = "record_penalty_shootout";
    private static final String DATA_MAP_HALF_LENGTH = "half_length";
    private static final String DATA_MAP_EXTRA_TIME_HALF_LENGTH = "extra_time_half_length";

    /**
     * A null date is left out of the map instead of being stored as a sentinel value.
     * getDateFromDataMap checks containsKey, so a missing key reads back as null rather than as
     * the epoch.
     */
    private static void addDateToDataMap(DataMap dataMap, String key, Date date) {
        if (date != null) {
            dataMap.putLong(key, date.getTime());
        }
    }

    /**
     * Completed matches come back newest startedAt first. A SQLException gives an empty list
     * instead of propagating.
     */
    public static List<Match> allCompletedMatches() {
        List<Match> matches;
        try {
            matches = Match.getDao().queryBuilder().orderBy("startedAt", false).where().eq("status", MatchStatus.COMPLETED.toString()).query();
        } catch (SQLException e) {
            matches = new ArrayList<>();
        }
        return matches;
    }

    /**
     * This query has no ordering; it matches on the stored status string.
     */
    public static List<Match> allConfigurationRequiredMatches() {
        return Match.getDao().queryForEq("status", MatchStatus.CONFIGURATION_REQUIRED.toString());
    }

    /**
     * Same shape as allCompletedMatches, filtered to IN_PROGRESS instead.
     */
    public static List<Match> allInProgressMatches() {
        List<Match> matches;
        try {
            matches = Match.getDao().queryBuilder().orderBy("startedAt", false).where().eq("status", MatchStatus.IN_PROGRESS.toString()).query();
        } catch (SQLException e) {
            matches = new ArrayList<>();
        }
        return matches;
    }

    public static List<Match> allReadyMatches() {
        return Match.getDao().queryForEq("status", MatchStatus.READY.toString());
    }

    /**
     * Finds the match by id or creates it, overwrites its configuration, and then rebuilds its
     * MatchPlayer roster from each team's active players.
     */
    public static Match createOrUpdateMatch(long idLong, long homeTeamId, long awayTeamId, long locationId, boolean foulCodesEnabled, MatchTimerStyle timerStyle, int halfLengthInMinutes, int extraTimeHalfLengthInMinutes, boolean recordSubstitution, boolean isRollingSubsOn, boolean recordPenaltyShootout) {
        Match match;

        match = Match.getDao().queryForId(idLong);

        // A new row starts as CONFIGURATION_REQUIRED. Unlike fromDataMap, idLong is not copied
        // onto it, so the new row's id is whatever Match and the DAO assign on create.
        if (match == null) {
            match = new Match();
            match.setMatchStatusEnum(MatchStatus.CONFIGURATION_REQUIRED);
            // The row is created before the setters run so that the single update below works for
            // both new and existing matches.
            Match.getDao().create(match);
        }

        // getTeam returns null for unknown ids. A null team is still stored on the match, but it
        // is skipped when building players below.
        Team homeTeam = getTeam(homeTeamId);
        Team awayTeam = getTeam(awayTeamId);

        match.setHomeTeam(homeTeam);
        match.setAwayTeam(awayTeam);

        // The location is replaced only when the id resolves, so an unknown locationId keeps any
        // location the match already had.
        RLLocation location = RLLocation.getDao().queryForId(locationId);
        if (location != null) {
            match.setLocation(location);
        }

        match.setTimerStyle(timerStyle);
        match.setHalfLength(halfLengthInMinutes);
        match.setExtraTimeHalfLength(extraTimeHalfLengthInMinutes);
        match.setFoulCodesEnabled(foulCodesEnabled);
        match.setRecordSubstitution(recordSubstitution);
        match.setIsRollingSubsOn(isRollingSubsOn);
        match.setRecordPenaltyShootout(recordPenaltyShootout);

        Match.getDao().update(match);

        // make sure both teams have their minimum starting players
        if (homeTeam != null) {
            // This runs before the roster is rebuilt, so any players it adds to the team are
            // picked up by getActivePlayers below.
            TeamManager.confirmMinimumStartingPlayers(homeTeam);
        }

        if (awayTeam != null) {
            TeamManager.confirmMinimumStartingPlayers(awayTeam);
        }

        // delete existing match players for match
        try {
            // Wiping the match's roster first means repeated calls do not stack MatchPlayer rows.
            // If the query throws, the delete is skipped silently and creation below still runs.
            List<MatchPlayer> matchPlayers = MatchPlayer.getDao().queryBuilder().where().eq("match_id", match).query();
            MatchPlayer.getDao().delete(matchPlayers);
        } catch (SQLException e) {

        }

        // create home match players
        if (homeTeam != null) {
            for (Player player : homeTeam.getActivePlayers()) {
                // The player type is captured from the Player at the moment the roster is built.
                MatchPlayer matchPlayer = new MatchPlayer(match, player, player.getPlayerTypeEnum());
                MatchPlayer.getDao().create(matchPlayer);
            }
        }

        // create away match players
        if (awayTeam != null) {
            for (Player player : awayTeam.getActivePlayers()) {
                MatchPlayer matchPlayer = new MatchPlayer(match, player, player.getPlayerTypeEnum());
                MatchPlayer.getDao().create(matchPlayer);
            }
        }

        return match;
    }

    /**
     * Mirrors a match sent from another device. The row is keyed by the sender's id, and the
     * roster comes from the player lists passed in rather than from the teams' active players.
     */
    public static Match fromDataMap(DataMap dataMap, Team homeTeam, Team awayTeam, List<Player> homePlayers, List<Player> awayPlayers) {
        long idLong = dataMap.getLong(DATA_MAP_ID);
        int timerStyleInt = dataMap.getInt(DATA_MAP_TIMER_STYLE);
        String matchStatus = dataMap.getString(DATA_MAP_MATCH_STATUS);
        boolean foulCodesEnabled = dataMap.getBoolean(DATA_MAP_FOUL_CODES_ENABLED);
        int halfLengthInMinutes = dataMap.getInt(DATA_MAP_HALF_LENGTH);
        int extraTimeHalfLength = dataMap.getInt(DATA_MAP_EXTRA_TIME_HALF_LENGTH);
        boolean recordSubstitution = dataMap.getBoolean(DATA_MAP_RECORD_SUBSTITUTION);
        boolean isRollingSubsOn = dataMap.getBoolean(DATA_MAP_IS_ROLLING_SUBS_ON);
        boolean recordPenaltyShootout = dataMap.getBoolean(DATA_MAP_RECORD_PENALTY_SHOOTOUT);

        // create match
        Match match;

        match = Match.getDao().queryForId(idLong);

        // Setting the id before create keeps the local id equal to the remote one, which later
        // fromTimerDataMap lookups by DATA_MAP_ID depend on.
        if (match == null) {
            match = new Match();
            match.setId(idLong);
            Match.getDao().create(match);
        }

        match.setHomeTeam(homeTeam);
        match.setAwayTeam(awayTeam);
        match.setStatus(matchStatus);
        // The timer style arrives as an int used as an index into values(). A value outside 0 to
        // values().length-1 throws ArrayIndexOutOfBoundsException.
        match.setTimerStyle(MatchTimerStyle.values()[timerStyleInt]);
        match.setHalfLength(halfLengthInMinutes);
        match.setExtraTimeHalfLength(extraTimeHalfLength);
        match.setFoulCodesEnabled(foulCodesEnabled);
        match.setRecordSubstitution(recordSubstitution);
        match.setIsRollingSubsOn(isRollingSubsOn);
        match.setRecordPenaltyShootout(recordPenaltyShootout);

        Match.getDao().update(match);

        // delete existing match players for match
        try {
            List<MatchPlayer> matchPlayers = MatchPlayer.getDao().queryBuilder().where().eq("match_id", match).query();
            MatchPlayer.getDao().delete(matchPlayers);
        } catch (SQLException e) {

        }

        // create home match players
        if (homeTeam != null) {
            // A team's list is attached only when that team is non-null; with a null team its
            // players are dropped even if the list has entries.
            for (Player player : homePlayers) {
                MatchPlayer matchPlayer = new MatchPlayer(match, player, player.getPlayerTypeEnum());
                MatchPlayer.getDao().create(matchPlayer);
            }
        }

        // create away match players
        if (awayTeam != null) {
            for (Player player : awayPlayers) {
                MatchPlayer matchPlayer = new MatchPlayer(match, player, player.getPlayerTypeEnum());
                MatchPlayer.getDao().create(matchPlayer);
            }
        }

        return match;
    }

    /**
     * Applies a timer payload to an existing match; an unknown id creates nothing.
     */
    public static Match fromTimerDataMap(DataMap dataMap, Context context, boolean logAnalytics) {
        long idLong = dataMap.getLong(DATA_MAP_ID);

        // fetch existing Match
        Match match;
        match = Match.getDao().queryForId(idLong);

        // if match not found return null
        if (match == null) {
            return match;
        }

        // fetch the dates
        Date startedAt = getDateFromDataMap(dataMap, DATA_MAP_STARTED_AT);
        Date firstHalfStartedAt = getDateFromDataMap(dataMap, DATA_MAP_FIRST_HALF_STARTED_AT);
        Date firstHalfCompletedAt = getDateFromDataMap(dataMap, DATA_MAP_FIRST_HALF_COMPLETED_AT);
        Date secondHalfStartedAt = getDateFromDataMap(dataMap, DATA_MAP_SECOND_HALF_STARTED_AT);
        Date secondHalfCompletedAt = getDateFromDataMap(dataMap, DATA_MAP_SECOND_HALF_COMPLETED_AT);
        Date extraTimeFirstHalfStartedAt = getDateFromDataMap(dataMap, DATA_MAP_EXTRA_TIME_FIRST_HALF_STARTED_AT);
        Date extraTimeFirstHalfCompletedAt = getDateFromDataMap(dataMap, DATA_MAP_EXTRA_TIME_FIRST_HALF_COMPLETED_AT);
        Date extraTimeSecondHalfStartedAt = getDateFromDataMap(dataMap, DATA_MAP_EXTRA_TIME_SECOND_HALF_STARTED_AT);
        Date extraTimeSecondHalfCompletedAt = getDateFromDataMap(dataMap, DATA_MAP_EXTRA_TIME_SECOND_HALF_COMPLETED_AT);
        // Every phase date is overwritten later, with null wherever a key is absent, so the
        // sender's timestamps fully replace the local ones.
        Date pausedAt = getDateFromDataMap(dataMap, DATA_MAP_PAUSED_AT);
        // DataMap getters return 0 for missing keys, so absent offsets become 0.
        long pausedAtOffsetSeconds = dataMap.getLong(DATA_MAP_PAUSED_AT_OFFSET_SECONDS);
        int pausedAtOffsetNanos = dataMap.getInt(DATA_MAP_PAUSED_AT_OFFSET_NANOS);

        // This check runs before the setters so that getStartedAt still holds the stored value.
        // That lets the code detect the first time startedAt becomes non-null.
        if (logAnalytics) {
            // log analytics event if started_at was not set and it has now been set
            if (match.getStartedAt() == null && startedAt != null) {
                AnalyticsManager analyticsManager = new AnalyticsManager(context);
                analyticsManager.logMatchStarted(match);
            }
        }

        // store the status before updating the match
        MatchStatus oldMatchStatus = match.getMatchStatusEnum();

        // set all dates and status
        match.setStartedAt(startedAt);
        match.setFirstHalfStartedAt(firstHalfStartedAt);
        match.setFirstHalfCompletedAt(firstHalfCompletedAt);
        match.setSecondHalfStartedAt(secondHalfStartedAt);
        match.setSecondHalfCompletedAt(secondHalfCompletedAt);
        match.setExtraTimeFirstHalfStartedAt(extraTimeFirstHalfStartedAt);
        match.setExtraTimeFirstHalfCompletedAt(extraTimeFirstHalfCompletedAt);
        match.setExtraTimeSecondHalfStartedAt(extraTimeSecondHalfStartedAt);
        match.setExtraTimeSecondHalfCompletedAt(extraTimeSecondHalfCompletedAt);
        match.setPausedAt(pausedAt);
        match.setPausedOffsetSeconds(pausedAtOffsetSeconds);
        match.setPausedOffsetNanos(pausedAtOffsetNanos);

        // The status is chosen in priority order, and canEnterExtraTime and
        // canEnterPenaltyShootout see the dates just set. Example: second half completed, no
        // extra-time start, no extra time possible, but a shootout possible. The second branch
        // fails, startedAt is set, so the result is IN_PROGRESS. If startedAt is null and no
        // branch matches, the previous status is kept.
        if (extraTimeSecondHalfCompletedAt != null && !match.canEnterPenaltyShootout()) {
            match.setMatchStatusEnum(MatchStatus.COMPLETED);
        } else if (secondHalfCompletedAt != null && extraTimeFirstHalfStartedAt == null && !match.canEnterExtraTime() && !match.canEnterPenaltyShootout()) {
            match.setMatchStatusEnum(MatchStatus.COMPLETED);
        } else if (startedAt != null) {
            match.setMatchStatusEnum(MatchStatus.IN_PROGRESS);
        }

        if (logAnalytics) {
            // log analytics event if status was not completed and it has now been set to completed
            if (oldMatchStatus != MatchStatus.COMPLETED && match.getMatchStatusEnum() == MatchStatus.COMPLETED) {
                AnalyticsManager analyticsManager = new AnalyticsManager(context);
                analyticsManager.logMatchCompleted(match);
            }
        }

        Match.getDao().update(match);

        return match;
    }

    /**
     * A present key holds epoch milliseconds. Only absence means null; a stored 0 becomes the
     * epoch date.
     */
    private static Date getDateFromDataMap(DataMap dataMap, String field) {
        Date date = null;

        if (dataMap.containsKey(field)) {
            date = new Date(dataMap.getLong(field));
        }

        return date;
    }

    private static Team getTeam(long idLong) {
        return Team.getDao().queryForId(idLong);
    }

    /**
     * Returns the first IN_PROGRESS row the database yields (no ordering). It returns null when
     * there is none or the query fails.
     */
    public static Match inProgressMatch() {
        Match inProgressMatch;

        try {
            inProgressMatch = Match.getDao().queryBuilder().where().eq("status", MatchStatus.IN_PROGRESS.toString()).queryForFirst();
        } catch (SQLException e) {
            inProgressMatch = null;
        }

        return inProgressMatch;
    }

    /**
     * Both teams must be set on the match. They are refreshed from the database before their short
     * names are read, so the names sent are the stored ones.
     */
    public static DataMap toDataMap(Match match) {
        DataMap dataMap = new DataMap();
        dataMap.putLong(DATA_MAP_ID, match.getId());
        dataMap.putInt(DATA_MAP_TIMER_STYLE, match.getTimerStyle().getValue());
        dataMap.putInt(DATA_MAP_HALF_LENGTH, match.getHalfLength());
        dataMap.putInt(DATA_MAP_EXTRA_TIME_HALF_LENGTH, match.getExtraTimeHalfLength());
        dataMap.putBoolean(DATA_MAP_FOUL_CODES_ENABLED, match.getFoulCodesEnabled());
        dataMap.putBoolean(DATA_MAP_RECORD_SUBSTITUTION, match.getRecordSubstitution());
        dataMap.putBoolean(DATA_MAP_IS_ROLLING_SUBS_ON, match.getIsRollingSubsOn());
        dataMap.putBoolean(DATA_MAP_RECORD_PENALTY_SHOOTOUT, match.getRecordPenaltyShootout());
        dataMap.putString(DATA_MAP_MATCH_STATUS, match.getStatus());
        Team.getDao().refresh(match.getHomeTeam());
        Team.getDao().refresh(match.getAwayTeam());
        dataMap.putString(DATA_MAP_HOME_TEAM_SHORT_NAME, match.getHomeTeam().getShortName());
        dataMap.putString(DATA_MAP_AWAY_TEAM_SHORT_NAME, match.getAwayTeam().getShortName());
        return dataMap;
    }

    /**
     * Null dates are omitted, but both offset keys are always written with null turned into 0, so
     * fromTimerDataMap reads a number either way.
     */
    public static DataMap toTimerDataMap(Match match) {
        DataMap dataMap = new DataMap();
        dataMap.putLong(DATA_MAP_ID, match.getId());
        addDateToDataMap(dataMap, DATA_MAP_STARTED_AT, match.getStartedAt());
        addDateToDataMap(dataMap, DATA_MAP_FIRST_HALF_STARTED_AT, match.getFirstHalfStartedAt());
        addDateToDataMap(dataMap, DATA_MAP_FIRST_HALF_COMPLETED_AT, match.getFirstHalfCompletedAt());
        addDateToDataMap(dataMap, DATA_MAP_SECOND_HALF_STARTED_AT, match.getSecondHalfStartedAt());
        addDateToDataMap(dataMap, DATA_MAP_SECOND_HALF_COMPLETED_AT, match.getSecondHalfCompletedAt());
        addDateToDataMap(dataMap, DATA_MAP_EXTRA_TIME_FIRST_HALF_STARTED_AT, match.getExtraTimeFirstHalfStartedAt());
        addDateToDataMap(dataMap, DATA_MAP_EXTRA_TIME_FIRST_HALF_COMPLETED_AT, match.getExtraTimeFirstHalfCompletedAt());
        addDateToDataMap(dataMap, DATA_MAP_EXTRA_TIME_SECOND_HALF_STARTED_AT, match.getExtraTimeSecondHalfStartedAt());
        addDateToDataMap(dataMap, DATA_MAP_EXTRA_TIME_SECOND_HALF_COMPLETED_AT, match.getExtraTimeSecondHalfCompletedAt());
        addDateToDataMap(dataMap, DATA_MAP_PAUSED_AT, match.getPausedAt());
        dataMap.putLong(DATA_MAP_PAUSED_AT_OFFSET_SECONDS, match.getPausedOffsetSeconds() == null ? 0 : match.getPausedOffsetSeconds());
        dataMap.putInt(DATA_MAP_PAUSED_AT_OFFSET_NANOS, match.getPausedOffsetNanos() == null ? 0 : match.getPausedOffsetNanos());
        return dataMap;
    }
}
