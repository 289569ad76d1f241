/*
 * Callback through which TimerFragment tells its host that a penalty shootout has started.
 */
package com.jalrimex.jalrimex.activities.timer;

public interface TimerFragmentListener {
    void penaltyShootoutStartedCallback();
}
