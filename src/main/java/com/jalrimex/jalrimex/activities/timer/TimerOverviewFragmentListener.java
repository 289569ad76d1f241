/*
 * Declares the one callback TimerOverviewFragment calls when a penalty shootout should be shown.
 */
package com.jalrimex.jalrimex.activities.timer;

public interface TimerOverviewFragmentListener {
    void penaltyShootoutStartedCallback();
}
