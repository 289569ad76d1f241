/*
 * Names the parts of a match and works out which part an event falls in from its elapsed time and
 * the match's half and extra-time lengths. getValue returns the ordinal that Card and Goal store,
 * so the constants must keep their order.
 */
package com.jalrimex.jalrimex.common.model.dao;

public enum MatchSegment {

    FIRST_HALF,
    SECOND_HALF,
    EXTRA_TIME_FIRST_HALF,
    EXTRA_TIME_SECOND_HALF,
    PENALTY_SHOOTOUT;

    public static MatchSegment getSegmentFromEventTime(MatchEvent model) {
        // Loads the event's match so its lengths and shootout setting are current.
        Match.getDao().refresh(model.getMatch());

        MatchSegment segment;

        // Compares whole minutes, truncated, against the half boundaries: with halves of 45 and
        // extra-time halves of 15, minutes 0-44 are first half, 45-89 second half, 90-104 extra
        // first half, 105-119 extra second half, and 120 or more penalties.
        if (model.eventTime().toMinutes() < model.getMatch().getHalfLength()) {
            segment = FIRST_HALF;
        } else if (model.eventTime().toMinutes() >= model.getMatch().getHalfLength() &&
                                model.eventTime().toMinutes() < model.getMatch().getHalfLength() * 2) {
            segment = SECOND_HALF;
        } else if (model.eventTime().toMinutes() >= model.getMatch().getHalfLength() * 2 &&
                                model.eventTime().toMinutes() < model.getMatch().getHalfLength() * 2 +
                ((model.getMatch().getExtraTimeHalfLength()))) {
            segment = EXTRA_TIME_FIRST_HALF;
        } else if (model.eventTime().toMinutes() >= model.getMatch().getHalfLength() * 2 +
                ((model.getMatch().getExtraTimeHalfLength())) &&
                                            model.eventTime().toMinutes() <
                                                    model.getMatch().getHalfLength() * 2 +
                                                            ((model.getMatch().getExtraTimeHalfLength())) * 2) {
            segment = EXTRA_TIME_SECOND_HALF;
        } else {
            segment = PENALTY_SHOOTOUT;
        }

        //Correct for cases where e.g. no extra time but we got an extra time event
        if (model.getMatch().getExtraTimeHalfLength() == 0 && (segment == EXTRA_TIME_FIRST_HALF ||
                                                                        segment == EXTRA_TIME_SECOND_HALF)) {
            segment = SECOND_HALF;
        }

        // When shootouts are not recorded, time past the last period is counted in the final half
        // played: the second half without extra time, the extra second half with it. With halves
        // of 45 and no extra time, minute 95 becomes SECOND_HALF.
        if (!model.getMatch().getRecordPenaltyShootout() && segment == PENALTY_SHOOTOUT) {
            if (model.getMatch().getExtraTimeHalfLength() == 0) {
                segment = SECOND_HALF;
            } else {
                segment = EXTRA_TIME_SECOND_HALF;
            }
        }

        return segment;
    }

    public int getValue() {
        // Ordinal stored in the segment column of cards and goals and read back through values().
        return this.ordinal();
    }
}
