package com.jalrimex.jalrimex.common.model;

import com.google.android.gms.wearable.DataMap;
import com.j256.ormlite.stmt.QueryBuilder;
import com.jalrimex.jalrimex.common.model.dao.Card;
import com.jalrimex.jalrimex.common.model.dao.FoulCode;
import com.jalrimex.jalrimex.common.model.dao.FoulCodeType;
import com.jalrimex.jalrimex.common.model.dao.Goal;
import com.jalrimex.jalrimex.common.model.dao.Match;
import com.jalrimex.jalrimex.common.model.dao.MatchEvent;
import com.jalrimex.jalrimex.common.model.dao.MatchSegment;
import com.jalrimex.jalrimex.common.model.dao.PenaltyShootout;
import com.jalrimex.jalrimex.common.model.dao.Player;
import com.jalrimex.jalrimex.common.model.dao.Substitution;
import com.jalrimex.jalrimex.common.model.dao.Team;
import com.jalrimex.jalrimex.common.networking.WearConstants;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.threeten.bp.Duration;
import org.threeten.bp.LocalDateTime;

/**
 * Manages match events (goals, cards, substitutions, penalty shootout shots).
 */
public class MatchEventManager {

    /**
     * These keys are shared by the writer methods (toDataMap) and the reader methods
     * (...FromDataMap). Renaming a key on one side breaks syncing with the other side.
     */
    private static final String DATA_MAP_DELETED = "deleted";
    private static final String DATA_MAP_FOUL_CODE_ID = "foul_code_id";
    private static final String DATA_MAP_ID = "id";
    private static final String DATA_MAP_IS_GOAL = "is_goal";
    private static final String DATA_MAP_MATCH_ID = "match_id";
    private static final String DATA_MAP_MINUTE = "minute";
    public static final String DATA_MAP_OFF_PLAYER = "off_player";
    public static final String DATA_MAP_ON_PLAYER = "on_player";
    private static final String DATA_MAP_OWN_GOAL = "own_goal";
    private static final String DATA_MAP_PENALTY = "penalty";
    private static final String DATA_MAP_PLAYER_ID = "player_id";
    private static final String DATA_MAP_SECOND = "second";
    private static final String DATA_MAP_SEGMENT = "segment";
    private static final String DATA_MAP_TEAM_ID = "team_id";

    /**
     * @param match Match
     * @return Duration since the start of the match. Will be zero if the match hasn't started or if it is in an invalid state.
     */
    private static Duration actualDurationForMatch(Match match) {
        Duration duration = Duration.ZERO;

        final LocalDateTime localDateTimeNow = LocalDateTime.now();

        // Each running state adds the time elapsed in the current half to the fixed length of all
        // earlier halves, in the unit getHalfLength() returns. Paused states share the running
        // formula, so the event time is still measured from that half's start.
        switch (match.inProgressMatchStatus()) {
            case FIRST_HALF_STARTED:
            case FIRST_HALF_CAN_BE_COMPLETED:
            case FIRST_HALF_PAUSED:
                duration = match.durationSinceStartedIncludingPaused(match.getFirstHalfStartedAtLocalDateTime(),
                        localDateTimeNow);
                break;
            case FIRST_HALF_COMPLETED:
                // Completed halves use their nominal length, not the clock time that passed.
                duration = Duration.ofMinutes(match.getHalfLength());
                break;
            case SECOND_HALF_STARTED:
            case SECOND_HALF_CAN_BE_COMPLETED:
            case SECOND_HALF_PAUSED:
                // With half length 45 and 10 elapsed in the second half, this gives 45 + 10 = 55.
                duration = Duration.ofMinutes(match.getHalfLength()).plus(match.durationSinceStartedIncludingPaused(match.getSecondHalfStartedAtLocalDateTime(), localDateTimeNow));
                break;
            case SECOND_HALF_COMPLETED:
                duration = Duration.ofMinutes(match.getHalfLength() * 2).plus(match.durationSinceStartedIncludingPaused(match.getSecondHalfCompletedAtLocalDateTime(), localDateTimeNow));
                break;
            case MATCH_COMPLETED:
                if (match.getExtraTimeFirstHalfStartedAt() != null) {
                    // Extra time counts only if its first half was started. With half length 45
                    // and extra half length 15 this gives 90 + 30 = 120; without extra time it
                    // gives 90.
                    duration = Duration.ofMinutes((match.getHalfLength() * 2) + (match.getExtraTimeHalfLength() * 2));
                } else {
                    duration = Duration.ofMinutes(match.getHalfLength() * 2);
                }
                break;
            case EXTRA_TIME_FIRST_HALF_STARTED:
            case EXTRA_TIME_FIRST_HALF_CAN_BE_COMPLETED:
            case EXTRA_TIME_FIRST_HALF_PAUSED:
                duration = Duration.ofMinutes(match.getHalfLength() * 2).plus(match.durationSinceStartedIncludingPaused(match.getExtraTimeFirstHalfStartedAtLocalDateTime(), localDateTimeNow));
                break;
            case EXTRA_TIME_FIRST_HALF_COMPLETED:
                duration = Duration.ofMinutes((match.getHalfLength() * 2) + match.getExtraTimeHalfLength());
                break;
            case EXTRA_TIME_SECOND_HALF_STARTED:
            case EXTRA_TIME_SECOND_HALF_CAN_BE_COMPLETED:
            case EXTRA_TIME_SECOND_HALF_PAUSED:
                // The offset is two halves plus one extra half. With 45 and 15 that is 105, plus
                // the time elapsed in the extra second half.
                duration = Duration.ofMinutes((match.getHalfLength() * 2) + (match.getExtraTimeHalfLength())).plus(match.durationSinceStartedIncludingPaused(match.getExtraTimeSecondHalfStartedAtLocalDateTime(), localDateTimeNow));
                break;
            case EXTRA_TIME_SECOND_HALF_COMPLETED:
                duration = Duration.ofMinutes((match.getHalfLength() * 2) + (match.getExtraTimeHalfLength() * 2)).plus(match.durationSinceStartedIncludingPaused(match.getExtraTimeSecondHalfCompletedAtLocalDateTime(), localDateTimeNow));
                break;
            // The timestamp of the first extra-time half decides which half is measured: without
            // extra time this matches the second-half formula, with it the extra-second-half
            // formula.
            case MATCH_CAN_BE_COMPLETED:
                if (match.getExtraTimeFirstHalfStartedAt() == null) {
                    duration = Duration.ofMinutes(match.getHalfLength()).plus(match.durationSinceStartedIncludingPaused(match.getSecondHalfStartedAtLocalDateTime(), localDateTimeNow));
                } else {
                    duration = Duration.ofMinutes((match.getHalfLength() * 2) + (match.getExtraTimeHalfLength())).plus(match.durationSinceStartedIncludingPaused(match.getExtraTimeSecondHalfStartedAtLocalDateTime(), localDateTimeNow));
                }
                break;
            // Other statuses, such as before kick-off, keep the initial value.
            default:
                break;
        }

        return duration;
    }

    /**
     * Adds values common to all match events to a DataMap.
     *
     * @param dataMap Data map
     * @param matchEvent Match event
     */
    private static void addMatchEventCommonToDataMap(DataMap dataMap, MatchEvent matchEvent) {
        // Segment, match and team must be non-null here, since each one is dereferenced.
        dataMap.putLong(DATA_MAP_ID, matchEvent.getId());
        dataMap.putLong(DATA_MAP_MINUTE, matchEvent.getMinute());
        dataMap.putLong(DATA_MAP_SECOND, matchEvent.getSecond());
        dataMap.putInt(DATA_MAP_SEGMENT, matchEvent.getSegment().getValue());
        dataMap.putLong(DATA_MAP_MATCH_ID, matchEvent.getMatch().getId());
        dataMap.putLong(DATA_MAP_TEAM_ID, matchEvent.getTeam().getId());
    }

    /**
     * Creates a card from a DataMap (or returns an already existing one).
     *
     * @param dataMap DataMap
     * @param match Match
     * @param homeTeam Home team
     * @param awayTeam Away team
     * @return Card
     */
    private static Card cardFromDataMap(DataMap dataMap, Match match, Team homeTeam, Team awayTeam) {
        long playerId = dataMap.getLong(DATA_MAP_PLAYER_ID);
        Player player = Player.getDao().queryForId(playerId);
        // Any unresolved reference (player, foul code or team) drops this card and writes nothing.
        if (player == null) {
            return null;
        }

        boolean deleted = dataMap.getBoolean(DATA_MAP_DELETED);

        long foulCodeId = dataMap.getLong(DATA_MAP_FOUL_CODE_ID);
        FoulCode foulCode = FoulCode.getDao().queryForId(foulCodeId);
        if (foulCode == null) {
            return null;
        }

        long teamId = dataMap.getLong(DATA_MAP_TEAM_ID);
        Team team = null;
        // The team id must be one of this match's two teams. The away team is checked first, so it
        // wins if both share an id.
        if (awayTeam.getId() == teamId) {
            team = awayTeam;
        } else if (homeTeam.getId() == teamId) {
            team = homeTeam;
        }
        if (team == null) {
            return null;
        }

        long cardId = dataMap.getLong(DATA_MAP_ID);
        // The sender's id is reused as the primary key, so both sides refer to the same row.
        // Receiving the same card again updates it and does not duplicate it.
        Card card = Card.getDao().queryForId(cardId);
        if (card == null) {
            // A new row is created first. The update below then writes the received time, segment
            // and deleted flag onto it.
            card = new Card(cardId, match, team, player, foulCode);
            card.setId(cardId);
            Card.getDao().create(card);
        }

        setCommonFromDataMap(dataMap, card);
        card.setMatch(match);
        card.setTeam(team);
        card.setPlayer(player);
        card.setFoulCode(foulCode);
        card.setDeleted(deleted);

        // For an existing row, the received values overwrite the stored ones, including the
        // deleted flag.
        Card.getDao().update(card);
        return card;
    }

    /**
     * Returns number of fouls received by a player during a particular match.
     *
     * @param match Match
     * @param team Team
     * @param player Player
     * @param foulCodeType Foul code type
     * @return Match card count
     */
    public static long foulCount(Match match, Team team, Player player, FoulCodeType foulCodeType) {
        long foulCount = 0;

        try {
            QueryBuilder<FoulCode, Long> foulCodeQueryBuilder = FoulCode.getDao().queryBuilder();
            foulCodeQueryBuilder.where().eq("type", foulCodeType.toString());

            // The join keeps only cards whose foul code has the requested type. Cards flagged
            // deleted are not counted.
            foulCount = Card.getDao().queryBuilder().join(foulCodeQueryBuilder).where().eq("match_id", match).
                    and().eq("team_id", team).and().eq("player_id", player).and().ne("deleted", true).countOf();
        } catch (SQLException ignored) { }

        return foulCount;
    }

    /**
     * Creates a list of goals, cards, substitutions, and penalty shootout shots (or returns already
     * existing ones) from a DataMap.
     *
     * @param dataMapList DataMap holding the match id and the lists of events
     * @return Goal, card, substitution, and penalty shootout shot list
     */
    public static List<MatchEvent> fromDataMapList(DataMap dataMapList) {
        List<MatchEvent> matchEvents = new ArrayList<>();

        // The match comes from the top-level id. The per-event match_id written by
        // addMatchEventCommonToDataMap is not read back.
        long matchId = dataMapList.getLong(WearConstants.EndPoints.Params.MATCH_ID);
        Match match = Match.getDao().queryForId(matchId);
        // An unknown match gives an empty list and nothing is written.
        if (match == null) {
            return matchEvents;
        }

        // The teams are refreshed from the database before their ids are compared in the per-event
        // readers.
        Team.getDao().refresh(match.getHomeTeam());
        Team.getDao().refresh(match.getAwayTeam());

        // Results are grouped by kind (goals, cards, substitutions, shootout shots), not ordered
        // by time. Events that do not resolve are dropped without notice.
        for (DataMap dataMap : dataMapList.getDataMapArrayList(WearConstants.EndPoints.Params.EVENTS_GOALS)) {
            Goal goal = goalFromDataMap(dataMap, match, match.getHomeTeam(), match.getAwayTeam());
            if (goal != null) {
                matchEvents.add(goal);
            }
        }

        for (DataMap dataMap : dataMapList.getDataMapArrayList(WearConstants.EndPoints.Params.EVENTS_CARDS)) {
            Card card = cardFromDataMap(dataMap, match, match.getHomeTeam(), match.getAwayTeam());
            if (card != null) {
                matchEvents.add(card);
            }
        }

        for (DataMap dataMap : dataMapList.getDataMapArrayList(WearConstants.EndPoints.Params.EVENTS_SUBSTITUTIONS)) {
            Substitution substitution = substitutionFromDataMap(dataMap, match, match.getHomeTeam(), match.getAwayTeam());
            if (substitution != null) {
                matchEvents.add(substitution);
            }
        }

        for (DataMap dataMap : dataMapList.getDataMapArrayList(WearConstants.EndPoints.Params.EVENTS_PENALTY_SHOOTOUTS)) {
            PenaltyShootout penaltyShootoutShot = penaltyShootoutFromDataMap(dataMap, match, match.getHomeTeam(), match.getAwayTeam());
            if (penaltyShootoutShot != null) {
                matchEvents.add(penaltyShootoutShot);
            }
        }

        return matchEvents;
    }

    /**
     * Creates a goal from a DataMap (or returns an already existing one).
     *
     * @param dataMap DataMap
     * @param match Match
     * @param homeTeam Home team
     * @param awayTeam Away team
     * @return Goal
     */
    private static Goal goalFromDataMap(DataMap dataMap, Match match, Team homeTeam, Team awayTeam) {
        long playerId = dataMap.getLong(DATA_MAP_PLAYER_ID);
        Player player = Player.getDao().queryForId(playerId);
        if (player == null) {
            return null;
        }

        boolean deleted = dataMap.getBoolean(DATA_MAP_DELETED);

        long goalId = dataMap.getLong(DATA_MAP_ID);

        long teamId = dataMap.getLong(DATA_MAP_TEAM_ID);
        boolean isPenalty = dataMap.getBoolean(DATA_MAP_PENALTY);
        boolean isOwnGoal = dataMap.getBoolean(DATA_MAP_OWN_GOAL);
        Team team = null;
        if (awayTeam.getId() == teamId) {
            team = awayTeam;
        } else if (homeTeam.getId() == teamId) {
            team = homeTeam;
        }
        if (team == null) {
            return null;
        }

        // Same upsert as for cards: it is keyed by the sender's id, and the received values are
        // written over an existing row.
        Goal goal = Goal.getDao().queryForId(goalId);
        if (goal == null) {
            goal = new Goal(goalId, match, team, player, isPenalty, isOwnGoal);
            goal.setId(goalId);
            Goal.getDao().create(goal);
        }

        setCommonFromDataMap(dataMap, goal);
        goal.setMatch(match);
        goal.setTeam(team);
        goal.setPlayer(player);
        goal.setOwnGoal(isOwnGoal);
        goal.setPenalty(isPenalty);
        goal.setDeleted(deleted);

        Goal.getDao().update(goal);
        return goal;
    }

    /**
     * Creates a penalty shootout shot from a DataMap, or updates the existing one with the same
     * id. Returns null if the player or team does not resolve.
     */
    private static PenaltyShootout penaltyShootoutFromDataMap(DataMap dataMap, Match match, Team homeTeam, Team awayTeam) {
        long playerId = dataMap.getLong(DATA_MAP_PLAYER_ID);
        Player player = Player.getDao().queryForId(playerId);
        if (player == null) {
            return null;
        }

        long penaltyShootoutShotId = dataMap.getLong(DATA_MAP_ID);
        long teamId = dataMap.getLong(DATA_MAP_TEAM_ID);
        boolean isGoal = dataMap.getBoolean(DATA_MAP_IS_GOAL);
        Boolean deleted = dataMap.getBoolean(DATA_MAP_DELETED);
        Team team = null;
        if (awayTeam.getId() == teamId) {
            team = awayTeam;
        } else if (homeTeam.getId() == teamId) {
            team = homeTeam;
        }
        if (team == null) {
            return null;
        }

        // Same upsert keyed by the sender's id. The deleted flag is boxed here, but the map always
        // supplies a value.
        PenaltyShootout penaltyShootoutShot = PenaltyShootout.getDao().queryForId(penaltyShootoutShotId);
        if (penaltyShootoutShot == null) {
            penaltyShootoutShot = new PenaltyShootout(penaltyShootoutShotId, match, team, player, isGoal);
            penaltyShootoutShot.setId(penaltyShootoutShotId);
            PenaltyShootout.getDao().create(penaltyShootoutShot);
        }

        setCommonFromDataMap(dataMap, penaltyShootoutShot);
        penaltyShootoutShot.setMatch(match);
        penaltyShootoutShot.setTeam(team);
        penaltyShootoutShot.setPlayer(player);
        penaltyShootoutShot.setIsGoal(isGoal);
        penaltyShootoutShot.setDeleted(deleted);

        PenaltyShootout.getDao().update(penaltyShootoutShot);
        return penaltyShootoutShot;
    }

    /**
     * Creates a card and possibly another card if we have >= 2 yellow cards.
     *
     * @param match Match
     * @param team Team that card goes to
     * @param player Player that card goes to
     * @param foulCode FoulCode
     * @return Card(s)
     */
    public static List<Card> recordCard(Match match, Team team, Player player, FoulCode foulCode) {
        List<Card> cards = new ArrayList<>();

        // The card is stored before counting so that foulCount below includes it. A second yellow
        // therefore counts as 2.
        Card card = new Card(match, team, player, foulCode);
        Duration duration = actualDurationForMatch(match);
        card.setMinute(duration.toMinutes());
        card.setSecond(duration.getSeconds());
        card.setSegment(match.inProgressMatchSegment());
        Card.getDao().create(card);
        cards.add(card);

        // If we *just* got a red card we're done
        if (foulCode.getFoulCodeTypeEnum() == FoulCodeType.RED_CARD) {
            return cards;
        }

        // If the player has less than 2 yellow cards then we're done
        long yellowCardCount = foulCount(match, team, player, FoulCodeType.YELLOW_CARD);
        // The check is count >= 2, not == 2, so a third or later yellow adds another red as well.
        if (yellowCardCount < 2) {
            return cards;
        }

        // If we have >= 2 yellow cards then the player should get a red card
        // (we use the first empty red card foul code)
        List<FoulCode> emptyRedCardFoulCodes = FoulCodeManager.allEmptyRedCardFoulCodes();
        // With no empty red card foul code available, only the original card is recorded and
        // returned.
        if (emptyRedCardFoulCodes.size() == 0) {
            return cards;
        }

        FoulCode emptyRedCardFoulCode = emptyRedCardFoulCodes.get(0);
        // The extra red card reuses the duration and segment computed above, so both cards have
        // the same time.
        card = new Card(match, team, player, emptyRedCardFoulCode);
        card.setMinute(duration.toMinutes());
        card.setSecond(duration.getSeconds());
        card.setSegment(match.inProgressMatchSegment());
        Card.getDao().create(card);
        cards.add(card);

        return cards;
    }

    /**
     * Creates a goal.
     *
     * @param match Match
     * @param team Team
     * @param player Player
     * @param isPenalty true if this is a penalty goal, false otherwise
     * @param isOwnGoal true if this is an own goal, false otherwise
     * @return Goal
     */
    public static Goal recordGoal(Match match, Team team, Player player, boolean isPenalty, boolean isOwnGoal) {
        Goal goal = new Goal(match, team, player, isPenalty, isOwnGoal);
        Duration duration = actualDurationForMatch(match);
        goal.setMinute(duration.toMinutes());
        goal.setSecond(duration.getSeconds());
        // The segment is taken from the match's current state, so it must be read while the event
        // happens.
        goal.setSegment(match.inProgressMatchSegment());
        Goal.getDao().create(goal);
        return goal;
    }

    /**
     * Creates a penalty shootout shot, stamped with the current match time and segment.
     */
    public static PenaltyShootout recordPenaltyShootout(Match match, Team team, Player player, boolean isGoal) {
        PenaltyShootout penaltyShootoutShot = new PenaltyShootout(match, team, player, isGoal);
        Duration duration = actualDurationForMatch(match);
        penaltyShootoutShot.setMinute(duration.toMinutes());
        penaltyShootoutShot.setSecond(duration.getSeconds());
        penaltyShootoutShot.setSegment(match.inProgressMatchSegment());
        PenaltyShootout.getDao().create(penaltyShootoutShot);
        return penaltyShootoutShot;
    }

    /**
     * Creates a substitution.
     *
     * @param match Match
     * @param team Team
     * @param onPlayer Player going on
     * @param offPlayer Player going off
     * @return Substitution
     */
    public static Substitution recordSubstitution(Match match, Team team, Player onPlayer, Player offPlayer) {
        Substitution substitution = new Substitution(match, team, onPlayer, offPlayer);
        Duration duration = actualDurationForMatch(match);
        substitution.setMinute(duration.toMinutes());
        substitution.setSecond(duration.getSeconds());
        substitution.setSegment(match.inProgressMatchSegment());
        Substitution.getDao().create(substitution);
        return substitution;
    }

    /**
     * Sets values common to all match events from a DataMap.
     *
     * @param dataMap DataMap
     * @param matchEvent Match event
     */
    private static void setCommonFromDataMap(DataMap dataMap, MatchEvent matchEvent) {
        long minute = dataMap.getLong(DATA_MAP_MINUTE);
        long second = dataMap.getLong(DATA_MAP_SECOND);
        int segmentValue = dataMap.getInt(DATA_MAP_SEGMENT);

        matchEvent.setMinute(minute);
        matchEvent.setSecond(second);
        // The segment is read back as an ordinal of MatchSegment. The sender writes
        // getSegment().getValue(), so both agree only if that value equals the ordinal. An
        // out-of-range value throws ArrayIndexOutOfBoundsException.
        matchEvent.setSegment(MatchSegment.values()[segmentValue]);
    }

    /**
     * Creates a substitution from a DataMap (or returns an already existing one).
     *
     * @param dataMap DataMap
     * @param match Match
     * @param homeTeam Home team
     * @param awayTeam Away team
     * @return Substitution
     */
    private static Substitution substitutionFromDataMap(DataMap dataMap, Match match, Team homeTeam, Team awayTeam) {
        // Both players must exist, or the substitution is dropped.
        long onPlayerId = dataMap.getLong(DATA_MAP_ON_PLAYER);
        Player onPlayer = Player.getDao().queryForId(onPlayerId);
        if (onPlayer == null) {
            return null;
        }

        long offPlayerId = dataMap.getLong(DATA_MAP_OFF_PLAYER);
        Player offPlayer = Player.getDao().queryForId(offPlayerId);
        if (offPlayer == null) {
            return null;
        }

        long teamId = dataMap.getLong(DATA_MAP_TEAM_ID);
        Team team = null;
        if (awayTeam.getId() == teamId) {
            team = awayTeam;
        } else if (homeTeam.getId() == teamId) {
            team = homeTeam;
        }
        if (team == null) {
            return null;
        }

        long substitutionId = dataMap.getLong(DATA_MAP_ID);
        // Same upsert keyed by the sender's id, so repeated syncs update the same row.
        Substitution substitution = Substitution.getDao().queryForId(substitutionId);
        if (substitution == null) {
            substitution = new Substitution(substitutionId, match, team, onPlayer, offPlayer);
            substitution.setId(substitutionId);
            Substitution.getDao().create(substitution);
        }

        boolean deleted = dataMap.getBoolean(DATA_MAP_DELETED);

        setCommonFromDataMap(dataMap, substitution);
        substitution.setMatch(match);
        substitution.setTeam(team);
        substitution.setOnPlayer(onPlayer);
        substitution.setOffPlayer(offPlayer);
        substitution.setDeleted(deleted);

        Substitution.getDao().update(substitution);
        return substitution;
    }

    /**
     * Creates a DataMapList from a list of cards.
     *
     * @param match Match
     * @return DataMapList (which will be empty if an error occurs)
     */
    public static ArrayList<DataMap> toCardDataMapList(Match match) {
        ArrayList<DataMap> dataMapList = new ArrayList<>();

        try {
            // Deleted cards are included with their flag, so the receiving side can also mark them
            // deleted.
            List<Card> cards = Card.getDao().queryBuilder().where().eq("match_id", match).query();
            for (Card card : cards) {
                DataMap cardDataMap = toDataMap(card);
                dataMapList.add(cardDataMap);
            }
        } catch (SQLException ignored) { }

        return dataMapList;
    }

    /**
     * Creates a DataMap from a goal.
     *
     * @param goal Goal
     * @return DataMap
     */
    private static DataMap toDataMap(Goal goal) {
        DataMap goalDataMap = new DataMap();

        addMatchEventCommonToDataMap(goalDataMap, goal);
        goalDataMap.putBoolean(DATA_MAP_PENALTY, goal.getPenalty());
        goalDataMap.putBoolean(DATA_MAP_OWN_GOAL, goal.getOwnGoal());
        goalDataMap.putLong(DATA_MAP_PLAYER_ID, goal.getPlayer().getId());
        // A null flag is sent as false, because putBoolean takes a primitive and unboxing null
        // would throw.
        goalDataMap.putBoolean(DATA_MAP_DELETED, (goal.getDeleted() == null ? false : goal.getDeleted()));

        return goalDataMap;
    }

    /**
     * Creates a DataMapList from a list of goals.
     *
     * @param match Match
     * @return DataMapList (which will be empty if an error occurs)
     */
    public static ArrayList<DataMap> toGoalsDataMapList(Match match) {
        ArrayList<DataMap> dataMapList = new ArrayList<>();

        try {
            // Deleted goals are included and carry their flag.
            List<Goal> goals = Goal.getDao().queryBuilder().where().eq("match_id", match).query();
            for (Goal goal : goals) {
                DataMap goalDataMap = toDataMap(goal);
                dataMapList.add(goalDataMap);
            }
        } catch (SQLException ignored) { }

        return dataMapList;
    }

    /**
     * Creates a DataMapList from a list of penalty shootout shots.
     *
     * @param match Match
     * @return DataMapList (which will be empty if an error occurs)
     */
    public static ArrayList<DataMap> toPenaltyShootoutsDataMapList(Match match) {
        ArrayList<DataMap> dataMapList = new ArrayList<>();

        try {
            // Deleted shots are included and carry their flag.
            List<PenaltyShootout> penaltyShootoutShots = PenaltyShootout.getDao().queryBuilder().where().eq("match_id", match).query();
            for (PenaltyShootout shot : penaltyShootoutShots) {
                dataMapList.add(toDataMap(shot));
            }
        } catch (SQLException ignored) { }

        return dataMapList;
    }

    /**
     * Creates a DataMapList from a list of substitutions.
     *
     * @param match Match
     * @return DataMapList (which will be empty if an error occurs)
     */
    public static ArrayList<DataMap> toSubstitutionsDataMapList(Match match) {
        ArrayList<DataMap> dataMapList = new ArrayList<>();

        try {
            // Deleted substitutions are included and carry their flag.
            List<Substitution> substitutions = Substitution.getDao().queryBuilder().where().eq("match_id", match).query();
            for (Substitution substitution : substitutions) {
                DataMap substitutionDataMap = toDataMap(substitution);
                dataMapList.add(substitutionDataMap);
            }
        } catch (SQLException ignored) { }

        return dataMapList;
    }

    /**
     * Creates a DataMap from a card.
     *
     * @param card Card
     * @return DataMap
     */
    private static DataMap toDataMap(Card card) {
        DataMap cardDataMap = new DataMap();

        addMatchEventCommonToDataMap(cardDataMap, card);
        cardDataMap.putLong(DATA_MAP_PLAYER_ID, card.getPlayer().getId());
        cardDataMap.putLong(DATA_MAP_FOUL_CODE_ID, card.getFoulCode().getId());
        // A null flag is sent as false to avoid unboxing null.
        cardDataMap.putBoolean(DATA_MAP_DELETED, card.getDeleted() == null ? false : card.getDeleted());

        return cardDataMap;
    }

    /**
     * Creates a DataMap from a substitution.
     *
     * @param substitution Substitution
     * @return DataMap
     */
    private static DataMap toDataMap(Substitution substitution) {
        DataMap substitutionDataMap = new DataMap();

        addMatchEventCommonToDataMap(substitutionDataMap, substitution);
        substitutionDataMap.putLong(DATA_MAP_ON_PLAYER, substitution.getOnPlayer().getId());
        substitutionDataMap.putLong(DATA_MAP_OFF_PLAYER, substitution.getOffPlayer().getId());
        // A null flag is sent as false to avoid unboxing null.
        substitutionDataMap.putBoolean(DATA_MAP_DELETED, substitution.getDeleted() == null ? false : substitution.getDeleted());

        return substitutionDataMap;
    }

    /**
     * Creates a DataMap from a penalty shootout shot.
     *
     * @param shot Penalty shootout shot
     * @return DataMap
     */
    private static DataMap toDataMap(PenaltyShootout shot) {
        DataMap penaltyShootoutShotDataMap = new DataMap();

        addMatchEventCommonToDataMap(penaltyShootoutShotDataMap, shot);
        penaltyShootoutShotDataMap.putBoolean(DATA_MAP_IS_GOAL, shot.getIsGoal());
        penaltyShootoutShotDataMap.putLong(DATA_MAP_PLAYER_ID, shot.getPlayer().getId());
        // A null flag is sent as false to avoid unboxing null.
        penaltyShootoutShotDataMap.putBoolean(DATA_MAP_DELETED, shot.getDeleted() == null ? false : shot.getDeleted());

        return penaltyShootoutShotDataMap;
    }
}
