/*
 * Lists the match timer modes and gives each one a display label. getDescriptions returns the
 * labels in declaration order, so index i holds the label of the constant whose ordinal is i.
 */
package com.jalrimex.jalrimex.common.model.dao;

public enum MatchTimerStyle{
    FREE_RUNNING,
    COUNTDOWN,
    STOPPAGE_TIME;

    public static String[] getDescriptions() {
        String[] descriptions = new String[values().length];
        for(int i = 0; i < values().length; i++) {
            descriptions[i] = values()[i].getDescription();
        }
        return descriptions;
    }

    public String getDescription() {
        switch (this) {
            case COUNTDOWN:                return "Countdown Timer";
            case STOPPAGE_TIME:            return "Stoppage Time";
            case FREE_RUNNING:             return "Free Running";
        }
        return "";
    }

    /**
     * The value is the ordinal, so reordering the constants changes every number already stored.
     */
    public int getValue() {
        return this.ordinal();
    }
}
