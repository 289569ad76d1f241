package com.jalrimex.jalrimex.activities.timer.record;

/**
 * A listener interface which supports callbacks for {@link
 * RecordPenaltyShootoutFragment}.
 */
public interface RecordPenaltyShootoutFragmentListener
{
    /**
     * A callback which is returned when the record penalty shootout fragment has
     * saved penalty shootout data. An Activity implementing this fragment should
     * handle what to do with the recording of a penalty shootout.
     */
    void penaltyShootoutFragmentRecordedCallback();
}
