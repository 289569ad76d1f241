/*
 * Defines shared string keys for talking to a wearable: data paths under one versioned root,
 * parameter names used in payloads, and names of update notifications.
 */
package com.jalrimex.jalrimex.common.networking;

/**
 * Holds wear communication constants
 */
public class WearConstants {

    /**
     * Represent paths that wear may use to communicate
     */
    public static class EndPoints {
        public static final String ROOT_PATH = "/jalrimex/v1";
        /**
         * Each path is the root plus a suffix; for example, MATCH_DATA is
         * "/jalrimex/v1/match_data". Changing ROOT_PATH moves all three paths at once, so both
         * ends must use the same value.
         */
        public static final String MATCH_DATA = ROOT_PATH + "/match_data";
        public static final String MATCH_TIMER = ROOT_PATH + "/match_timer";
        public static final String EVENTS = ROOT_PATH + "/events";

        public static class Params {
            /**
             * These parameter keys are plain strings, and the sender and receiver must spell them
             * identically.
             */
            public static String MATCH = "match";
            public static String MATCH_ID = "match_id";
            public static String HOME_TEAM = "home_team";
            public static String AWAY_TEAM = "away_team";
            public static String FOUL_CODES = "foul_codes";
            public static String HOME_TEAM_PLAYERS = "home_team_players";
            public static String AWAY_TEAM_PLAYERS = "away_team_players";
            public static String EVENTS_GOALS = "events_goals";
            public static String EVENTS_CARDS = "events_cards";
            public static String EVENTS_SUBSTITUTIONS = "events_substitutions";
            public static String EVENTS_PENALTY_SHOOTOUTS = "events_penalty_shootouts";
        }
    }

    /**
     * Represent update events passed over wear communication
     */
    public static class Notifications {
        /**
         * Each notification value reuses an endpoint suffix with "_updated" appended.
         */
        public static final String MATCH_DATA_UPDATED = "match_data_updated";
        public static final String MATCH_TIMER_UPDATED = "match_timer_updated";
        public static final String EVENTS_UPDATED = "events_updated";
    }
}
