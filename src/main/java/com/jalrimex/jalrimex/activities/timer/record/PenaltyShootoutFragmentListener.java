/*
 * Callback through which a host learns that a penalty shootout has completed.
 */
package com.jalrimex.jalrimex.activities.timer.record;

public interface PenaltyShootoutFragmentListener {
    void penaltyShootoutCompletedCallback();
}
