package com.jalrimex.jalrimex.helpers;

/**
 * Told by the watch's penalty shoot-out page each time it has recorded a kick.
 */
public interface RecordPenaltyShootoutListener {

    void penaltyShootoutRecordedCallback();
}
