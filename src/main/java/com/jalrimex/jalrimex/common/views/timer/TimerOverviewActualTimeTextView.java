/*
 * Turns the match's in-progress status into what the clock view shows. Between halves it shows a
 * prompt or a fixed full-time value; during play it shows a running time. It also tells a
 * TimerCallback whether play is paused and asks the TimerOverviewButton to refresh its text.
 * refreshTimeTextView runs on every UI-thread tick of the base class timer. For any running or
 * paused segment it calls _updateTimeTextView. That method computes a duration for the match's
 * timer style (count up across segments, count down within a segment, or wall time since segment
 * start) and hands it to the base formatter. Some of the button-action and callback behaviour
 * depends on showButtonActionInLabel.
 */
package com.jalrimex.jalrimex.common.views.timer;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import com.jalrimex.jalrimex.common.model.dao.InProgressMatchStatus;

import org.threeten.bp.Duration;
import org.threeten.bp.LocalDateTime;

public class TimerOverviewActualTimeTextView extends AbstractTimerOverviewTimeTextView {

    /**
     * Text size in sp for the between-segment prompts, which are much longer than a clock value.
     */
    private final static int BUTTON_ACTION_TEXT_SIZE = 15;
    private boolean showButtonActionInLabel;
    /**
     * Clock text size in sp; callers may change it with setStandardTextSize before ticks begin.
     */
    private int standardTextSize = 60;
    /**
     * Must be set before the match reaches any started, paused or completable status, because
     * those branches call it unconditionally.
     */
    private TimerCallback timerCallback;

    public TimerOverviewActualTimeTextView(Context context) {
        super(context);
    }

    public TimerOverviewActualTimeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TimerOverviewActualTimeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TimerOverviewActualTimeTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Picks three values for the segment: its start time, the minutes of all segments already
     * played, and its own length. It then derives the shown duration from the timer style. With
     * 45-minute halves and 15-minute extra-time halves, EXTRA_TIME_SECOND_HALF uses 2*45+15 = 105
     * previous minutes and 15 current minutes.
     */
    private void _updateTimeTextView(LocalDateTime date, MatchSegment matchSegment) {

        LocalDateTime matchSegmentStartedAt = null;
        Integer previousCompletedSegmentsDuration = null;
        Integer currentSegmentDuration = null;

        switch (matchSegment) {
            case FIRST_HALF:
                matchSegmentStartedAt = match.getFirstHalfStartedAtLocalDateTime();
                previousCompletedSegmentsDuration = 0;
                currentSegmentDuration = match.getHalfLength();
                break;
            case SECOND_HALF:
                matchSegmentStartedAt = match.getSecondHalfStartedAtLocalDateTime();
                previousCompletedSegmentsDuration = match.getHalfLength();
                currentSegmentDuration = match.getHalfLength();
                break;
            case EXTRA_TIME_FIRST_HALF:
                matchSegmentStartedAt = match.getExtraTimeFirstHalfStartedAtLocalDateTime();
                previousCompletedSegmentsDuration = 2 * match.getHalfLength();
                currentSegmentDuration = match.getExtraTimeHalfLength();
                break;
            case EXTRA_TIME_SECOND_HALF:
                matchSegmentStartedAt = match.getExtraTimeSecondHalfStartedAtLocalDateTime();
                previousCompletedSegmentsDuration = 2 * match.getHalfLength() + match.getExtraTimeHalfLength();
                currentSegmentDuration = match.getExtraTimeHalfLength();
                break;
            // Any other segment, including PENALTY_SHOOTOUT, is timed as the first half.
            default:
                matchSegmentStartedAt = match.getFirstHalfStartedAtLocalDateTime();
                previousCompletedSegmentsDuration = 0;
                currentSegmentDuration = match.getHalfLength();
                break;
        }

        // Elapsed time in this segment as computed by the match from the segment start and now;
        // used by the count-up and countdown styles.
        Duration matchSegmentElapsedDuration = match.durationSinceStartedIncludingPaused(matchSegmentStartedAt, date);

        switch (match.getTimerStyle()) {
            case FREE_RUNNING:
                // Counts up across the whole match. For example, 3 min 20 s into the second half
                // of a 45-minute-half match gives 45 + 3:20 = 48:20.
                Duration cumulativeDuration = matchSegmentElapsedDuration.plusMinutes(previousCompletedSegmentsDuration);
                updateTimeTextView(cumulativeDuration);
                break;
            case COUNTDOWN: {
                Duration matchSegmentStackedDuration = Duration.ofMinutes(currentSegmentDuration);
                Duration countdownDuration = matchSegmentStackedDuration.minus(matchSegmentElapsedDuration);
                // Adding 999 ms makes the truncating formatter round the remaining time up to
                // whole seconds. With a 45-minute segment and 10.2 s elapsed, 44:49.8 becomes
                // 44:50.799 and shows "44:50", and the first moments show "45:00" rather than
                // "44:59".
                countdownDuration = countdownDuration.plusMillis(999);
                updateTimeTextView(countdownDuration);
                break;
            }
            case STOPPAGE_TIME:
                // Unlike the other styles, this measures plain wall time from the segment start
                // with Duration.between, not the match's own elapsed computation.
                Duration stoppageTimeDuration = Duration.between(matchSegmentStartedAt, date);
                Duration cumulativeStoppageTimeDuration = stoppageTimeDuration.plusMinutes(previousCompletedSegmentsDuration);
                updateTimeTextView(cumulativeStoppageTimeDuration);
                break;
        }
    }

    public int getStandardTextSize() {
        return standardTextSize;
    }

    /**
     * Uses white text in both states and changes only the background. It does not call super, so
     * hasEnteredAmbient is never set here and ticks keep refreshing this view in ambient mode.
     */
    @Override
    public void onAmbientStateChanged(boolean isAmbient) {
        if (isAmbient) {
            setTextColor(ContextCompat.getColor(getContext(), android.R.color.white));
            setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.black));
        } else {
            setTextColor(ContextCompat.getColor(getContext(), android.R.color.white));
            setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.transparent));
        }
    }

    /**
     * Called on the UI thread for each tick. Each branch sets both text and size, because the same
     * view alternates between long prompts and large clock values.
     */
    @Override
    public void refreshTimeTextView() {

        if (match == null) {
            return;
        }

        LocalDateTime date = LocalDateTime.now();
        final InProgressMatchStatus matchStatus = match.inProgressMatchStatus();

        switch (matchStatus) {
            case INVALID:
            case NOT_STARTED:
                if (showButtonActionInLabel) {
                    setTextSize(20);
                    setText("Tap to start first half");
                } else {
                    setTextSize(getStandardTextSize());
                    setText("0:00");
                }
                break;

            case FIRST_HALF_STARTED:
                _updateTimeTextView(date, MatchSegment.FIRST_HALF);
                setTextSize(getStandardTextSize());
                // A running segment tells the callback it is not paused; the paused branches below
                // report true.
                timerCallback.updateUIWithPausedState(false);
                break;

            // Falls through into the paused case on purpose. The inner check then sends a
            // completable half to the fixed full-length display instead of the running clock.
            case FIRST_HALF_CAN_BE_COMPLETED:
                if (showButtonActionInLabel) {
                    timerCallback.updateUIWithHalfCompletedState(matchStatus);
                }
            case FIRST_HALF_PAUSED:
                if (matchStatus == InProgressMatchStatus.FIRST_HALF_PAUSED) {
                    _updateTimeTextView(date, MatchSegment.FIRST_HALF);
                    setTextSize(getStandardTextSize());
                    timerCallback.updateUIWithPausedState(true);
                } else {
                    setTextSize(getStandardTextSize());
                    // %2d pads to two characters, so a 45-minute half shows "45:00" and a 5-minute
                    // half shows " 5:00". A completable half shows its nominal end time rather
                    // than the live clock.
                    setText(String.format("%2d:00", match.getHalfLength()));
                    // Requires setTimerOverviewButton to have been called, since every completable
                    // status dereferences the button.
                    timerOverviewButton.refreshButtonText(matchStatus);
                }
                break;

            case FIRST_HALF_COMPLETED:
                if (showButtonActionInLabel) {
                    setTextSize(BUTTON_ACTION_TEXT_SIZE);
                    setText("Tap to start second half");
                } else {
                    setTextSize(getStandardTextSize());
                    setText(String.format("%2d:00", match.getHalfLength()));
                }
                break;

            case SECOND_HALF_STARTED:
                _updateTimeTextView(date, MatchSegment.SECOND_HALF);
                setTextSize(getStandardTextSize());
                timerCallback.updateUIWithPausedState(false);
                break;

            case SECOND_HALF_CAN_BE_COMPLETED:
                if (showButtonActionInLabel) {
                    timerCallback.updateUIWithHalfCompletedState(matchStatus);
                }
            case SECOND_HALF_PAUSED:
                if (matchStatus == InProgressMatchStatus.SECOND_HALF_PAUSED) {
                    _updateTimeTextView(date, MatchSegment.SECOND_HALF);
                    setTextSize(getStandardTextSize());
                    timerCallback.updateUIWithPausedState(true);
                } else {
                    setTextSize(getStandardTextSize());
                    setText(String.format("%2d:00", match.getHalfLength() * 2));
                    timerOverviewButton.refreshButtonText(matchStatus);
                }
                break;

            case SECOND_HALF_COMPLETED:
                if (showButtonActionInLabel) {
                    setTextSize(BUTTON_ACTION_TEXT_SIZE);
                    // With the prompt enabled but neither extra time nor a penalty shootout
                    // available, only the size changes and the previous text stays.
                    if (match.canEnterExtraTime()) {
                        setText("Tap to start extra time");
                    } else if (match.canEnterPenaltyShootout()) {
                        setText("Tap to start penalty shootout");
                    }
                } else {
                    setTextSize(getStandardTextSize());
                    setText(String.format("%2d:00", match.getHalfLength() * 2));
                }
                break;

            case EXTRA_TIME_FIRST_HALF_STARTED:
                _updateTimeTextView(date, MatchSegment.EXTRA_TIME_FIRST_HALF);
                setTextSize(getStandardTextSize());
                timerCallback.updateUIWithPausedState(false);
                break;

            case EXTRA_TIME_FIRST_HALF_CAN_BE_COMPLETED:
                if (showButtonActionInLabel) {
                    timerCallback.updateUIWithHalfCompletedState(matchStatus);
                }
            case EXTRA_TIME_FIRST_HALF_PAUSED:
                if (matchStatus == InProgressMatchStatus.EXTRA_TIME_FIRST_HALF_PAUSED) {
                    _updateTimeTextView(date, MatchSegment.EXTRA_TIME_FIRST_HALF);
                    setTextSize(getStandardTextSize());
                    timerCallback.updateUIWithPausedState(true);
                } else {
                    setTextSize(getStandardTextSize());
                    // End of extra-time first half as cumulative minutes, for example 2*45 + 15 =
                    // 105 gives "105:00".
                    setText(String.format("%2d:00", (match.getHalfLength() * 2) + match.getExtraTimeHalfLength()));
                    timerOverviewButton.refreshButtonText(matchStatus);
                }
                break;

            case EXTRA_TIME_FIRST_HALF_COMPLETED:
                if (showButtonActionInLabel) {
                    setTextSize(BUTTON_ACTION_TEXT_SIZE);
                    setText("Tap to start extra time second half");
                } else {
                    setTextSize(getStandardTextSize());
                    setText(String.format("%2d:00", (match.getHalfLength() * 2) + match.getExtraTimeHalfLength()));
                }
                break;

            case EXTRA_TIME_SECOND_HALF_STARTED:
                _updateTimeTextView(date, MatchSegment.EXTRA_TIME_SECOND_HALF);
                setTextSize(getStandardTextSize());
                timerCallback.updateUIWithPausedState(false);
                break;

            case EXTRA_TIME_SECOND_HALF_CAN_BE_COMPLETED:
                if (showButtonActionInLabel) {
                    timerCallback.updateUIWithHalfCompletedState(matchStatus);
                }
            case EXTRA_TIME_SECOND_HALF_PAUSED:
                if (matchStatus == InProgressMatchStatus.EXTRA_TIME_SECOND_HALF_PAUSED) {
                    _updateTimeTextView(date, MatchSegment.EXTRA_TIME_SECOND_HALF);
                    setTextSize(getStandardTextSize());
                    timerCallback.updateUIWithPausedState(true);
                } else {
                    setTextSize(getStandardTextSize());
                    setText(String.format("%2d:00", match.getHalfLength() * 2 + match.getExtraTimeHalfLength() * 2));
                    timerOverviewButton.refreshButtonText(matchStatus);
                }
                break;

            case EXTRA_TIME_SECOND_HALF_COMPLETED:
                if (showButtonActionInLabel) {
                    setTextSize(BUTTON_ACTION_TEXT_SIZE);
                    setText("Tap to record penalty shootout");
                } else {
                    setTextSize(getStandardTextSize());
                    setText(String.format("%2d:00", match.getHalfLength() * 2 + match.getExtraTimeHalfLength() * 2));
                }
                break;

            // Has no paused case to fall into, so it sets the final display itself. The value
            // depends on the timer style and on whether extra time was started.
            case MATCH_CAN_BE_COMPLETED:
                if (showButtonActionInLabel) {
                    timerCallback.updateUIWithHalfCompletedState(matchStatus);
                }

                setTextSize(getStandardTextSize());
                switch (match.getTimerStyle()) {
                    case FREE_RUNNING:
                        if (match.getExtraTimeFirstHalfStartedAt() != null) {
                            setText(String.format("%2d:00", match.getHalfLength() * 2 + match.getExtraTimeHalfLength() * 2));
                        } else {
                            setText(String.format("%2d:00", match.getHalfLength() * 2));
                        }
                        break;
                    case COUNTDOWN:
                        // A countdown ends at zero whatever segment was last.
                        setText("0:00");
                        break;
                    case STOPPAGE_TIME:
                        if (match.getExtraTimeFirstHalfStartedAt() != null) {
                            setText(String.format("%2d:00", match.getHalfLength() * 2 + match.getExtraTimeHalfLength() * 2));
                        } else {
                            setText(String.format("%2d:00", match.getHalfLength() * 2));
                        }
                        break;
                }

                timerOverviewButton.refreshButtonText(matchStatus);
                timerCallback.updateUIWithPausedState(false);
                break;

            case MATCH_COMPLETED:
                setTextSize(getStandardTextSize());

                // Chooses the full length including extra time only when the extra-time second
                // half has a completion time recorded.
                if (match.getExtraTimeSecondHalfCompletedAt() != null) {
                    setText(String.format("%2d:00", match.getHalfLength() * 2 + match.getExtraTimeHalfLength() * 2));
                } else {
                    setText(String.format("%2d:00", match.getHalfLength() * 2));
                }

                timerCallback.updateUIWithPausedState(false);
                break;
        }
    }

    public void setShowButtonActionInLabel(boolean showButtonActionInLabel) {
        this.showButtonActionInLabel = showButtonActionInLabel;
    }

    public void setStandardTextSize(int standardTextSize) {
        this.standardTextSize = standardTextSize;
    }

    public void setTimerCallback(TimerCallback timerCallback) {
        this.timerCallback = timerCallback;
    }

    /**
     * Implemented by the owning screen so this view can drive paused and half-completed UI
     * elsewhere without knowing those views.
     */
    public interface TimerCallback {
        void updateUIWithHalfCompletedState(InProgressMatchStatus status);
        void updateUIWithPausedState(boolean isPaused);
    }

    /**
     * Selects which start time and which minute totals _updateTimeTextView uses.
     */
    private enum MatchSegment {
        FIRST_HALF,
        SECOND_HALF,
        EXTRA_TIME_FIRST_HALF,
        EXTRA_TIME_SECOND_HALF,
        PENALTY_SHOOTOUT
    }
}
