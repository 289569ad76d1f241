/*
 * Turns the current match's state into an elapsed-time reading and passes it to the inherited
 * updateTimeTextView. refreshTimeTextView maps the match status to a segment of play. For a
 * running, paused or completable segment, _updateTimeTextView finds when that segment started and
 * its cumulative minute range, then builds a Duration according to the timer style. For a
 * completed segment it shows a fixed value instead: zero for free-running and stoppage styles, or
 * the cumulative end mark for countdown. The clock is read once per refresh, so every branch uses
 * the same instant.
 */
package com.jalrimex.jalrimex.common.views.timer;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import org.threeten.bp.Duration;
import org.threeten.bp.LocalDateTime;

public class TimerOverviewElapsedTimeTextView extends AbstractTimerOverviewTimeTextView
{
	/**
	 * Segments of play that _updateTimeTextView maps to a start time and a cumulative minute
	 * range.
	 */
	private enum MatchSegment
	{
		FIRST_HALF, SECOND_HALF, EXTRA_TIME_FIRST_HALF, EXTRA_TIME_SECOND_HALF, PENALTY_SHOOTOUT,
	}

	public TimerOverviewElapsedTimeTextView(Context context) {
		super(context);
	}

	public TimerOverviewElapsedTimeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TimerOverviewElapsedTimeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public TimerOverviewElapsedTimeTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	/**
	 * Picks the segment's start time and its range in cumulative match minutes. With 45-minute
	 * halves and 15-minute extra-time halves, the ranges are 0-45, 45-90, 90-105 and 105-120.
	 */
	private void _updateTimeTextView(LocalDateTime currentTime, MatchSegment segment)
	{
		LocalDateTime timeSegmentStarted;
		Integer startOffsetMinutes;
		Integer endOffsetMinutes;

		switch (segment)
		{
			case FIRST_HALF:
				timeSegmentStarted = match.getFirstHalfStartedAtLocalDateTime();
				startOffsetMinutes = 0;
				endOffsetMinutes = match.getHalfLength();
				break;
			case SECOND_HALF:
				timeSegmentStarted = match.getSecondHalfStartedAtLocalDateTime();
				startOffsetMinutes = match.getHalfLength();
				endOffsetMinutes = match.getHalfLength() * 2;
				break;
			case EXTRA_TIME_FIRST_HALF:
				timeSegmentStarted = match.getExtraTimeFirstHalfStartedAtLocalDateTime();
				startOffsetMinutes = match.getHalfLength() * 2;
				endOffsetMinutes = (match.getHalfLength() * 2) + match.getExtraTimeHalfLength();
				break;
			case EXTRA_TIME_SECOND_HALF:
				timeSegmentStarted = match.getExtraTimeSecondHalfStartedAtLocalDateTime();
				startOffsetMinutes = (match.getHalfLength() * 2) + match.getExtraTimeHalfLength();
				endOffsetMinutes = (match.getHalfLength() * 2) + (match.getExtraTimeHalfLength() * 2);
				break;
			// Any other segment is handled like the first half.
			default:
				timeSegmentStarted = match.getFirstHalfStartedAtLocalDateTime();
				startOffsetMinutes = 0;
				endOffsetMinutes = match.getHalfLength();
				break;
		}

		switch (match.getTimerStyle())
		{
			// Wall-clock time since the segment started, shifted by the minutes already played. A
			// second half that began 10 minutes ago with 45-minute halves gives 55 minutes.
			case FREE_RUNNING:
				Duration elapsedDuration = Duration.between(timeSegmentStarted, currentTime).plusMinutes(startOffsetMinutes);
				updateTimeTextView(elapsedDuration);
				break;
			case COUNTDOWN:
				// The offset is added before the clamp, so the check runs on the cumulative clock.
				// Being 47 minutes into a 45-minute first half gives 2820 seconds, which is over
				// 2700, so it is pinned to 45 minutes.
				Duration countdownDuration = match.durationSinceStartedIncludingPaused(timeSegmentStarted, currentTime).plusMinutes(startOffsetMinutes);

				// Clamp to the end of the segment
				if (countdownDuration.getSeconds() > endOffsetMinutes * 60)
				{
					countdownDuration = Duration.ofMinutes(endOffsetMinutes);
				}
				updateTimeTextView(countdownDuration);
				break;
			case STOPPAGE_TIME:
				// Stoppage style shows the match's own value, with no segment offset and no clamp.
				updateTimeTextView(match.durationStoppageTimeSinceStarted(timeSegmentStarted, currentTime));
				break;
		}
	}

	/**
	 * Text stays white in both modes; only the background switches, to black in ambient mode and
	 * to transparent otherwise.
	 */
	@Override
	public void onAmbientStateChanged(boolean isAmbient)
	{
		if (isAmbient)
		{
			this.setTextColor(ContextCompat.getColor(getContext(), android.R.color.white));
			this.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.black));
		}
		else
		{
			this.setTextColor(ContextCompat.getColor(getContext(), android.R.color.white));
			this.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.transparent));
		}
	}

	@Override
	public void refreshTimeTextView()
	{
		// With no match bound, the view keeps whatever text it already has.
		if (match == null)
		{
			return;
		}

		LocalDateTime currentTime = LocalDateTime.now();

		switch (match.inProgressMatchStatus())
		{
			// These states set the literal text directly instead of formatting a Duration.
			case INVALID:
			case NOT_STARTED:
				setText("0:00");
				break;
			case FIRST_HALF_STARTED:
			case FIRST_HALF_PAUSED:
			case FIRST_HALF_CAN_BE_COMPLETED:
				_updateTimeTextView(currentTime, MatchSegment.FIRST_HALF);
				break;
			// After a completed segment, COUNTDOWN holds the cumulative end mark (45 after the
			// first half of 45-minute halves) while the other styles show Duration.ZERO.
			case FIRST_HALF_COMPLETED:
					switch (match.getTimerStyle())
					{
						case FREE_RUNNING:
							updateTimeTextView(Duration.ZERO);
							break;
						case COUNTDOWN:
							updateTimeTextView(Duration.ofMinutes(match.getHalfLength()));
							break;
						case STOPPAGE_TIME:
							updateTimeTextView(Duration.ZERO);
							break;
					}
				break;
			case SECOND_HALF_STARTED:
			case SECOND_HALF_PAUSED:
			case SECOND_HALF_CAN_BE_COMPLETED:
				_updateTimeTextView(currentTime, MatchSegment.SECOND_HALF);
				break;
			case SECOND_HALF_COMPLETED:
					// After the second half, countdown holds the two-half mark, for example 90
					// with 45-minute halves.
					switch (match.getTimerStyle())
					{
						case FREE_RUNNING:
							updateTimeTextView(Duration.ZERO);
							break;
						case COUNTDOWN:
							updateTimeTextView(Duration.ofMinutes(match.getHalfLength() * 2));
							break;
						case STOPPAGE_TIME:
							updateTimeTextView(Duration.ZERO);
							break;
					}
				break;
			case EXTRA_TIME_FIRST_HALF_STARTED:
			case EXTRA_TIME_FIRST_HALF_PAUSED:
			case EXTRA_TIME_FIRST_HALF_CAN_BE_COMPLETED:
				_updateTimeTextView(currentTime, MatchSegment.EXTRA_TIME_FIRST_HALF);
				break;
			case EXTRA_TIME_FIRST_HALF_COMPLETED:
				// Countdown holds two halves plus one extra-time half, for example 2 * 45 + 15 =
				// 105.
				switch (match.getTimerStyle())
				{
					case FREE_RUNNING:
						updateTimeTextView(Duration.ZERO);
						break;
					case COUNTDOWN:
						updateTimeTextView(Duration.ofMinutes((match.getHalfLength() * 2) + match.getExtraTimeHalfLength()));
						break;
					case STOPPAGE_TIME:
						updateTimeTextView(Duration.ZERO);
						break;
				}
				break;
			case EXTRA_TIME_SECOND_HALF_STARTED:
			case EXTRA_TIME_SECOND_HALF_PAUSED:
			case EXTRA_TIME_SECOND_HALF_CAN_BE_COMPLETED:
				_updateTimeTextView(currentTime, MatchSegment.EXTRA_TIME_SECOND_HALF);
				break;
			case EXTRA_TIME_SECOND_HALF_COMPLETED:
				// Countdown holds the full length including extra time, for example 2 * 45 + 2 *
				// 15 = 120.
				switch (match.getTimerStyle())
				{
					case FREE_RUNNING:
						updateTimeTextView(Duration.ZERO);
						break;
					case COUNTDOWN:
						updateTimeTextView(Duration.ofMinutes((match.getHalfLength() * 2) + (match.getExtraTimeHalfLength() * 2)));
						break;
					case STOPPAGE_TIME:
						updateTimeTextView(Duration.ZERO);
						break;
				}
				break;
			case MATCH_CAN_BE_COMPLETED:
				// A recorded start of extra time means play last ran in the extra-time second
				// half; otherwise the match ended after the normal second half.
				if (match.getExtraTimeFirstHalfStartedAt() != null)
				{
					_updateTimeTextView(currentTime, MatchSegment.EXTRA_TIME_SECOND_HALF);
				}
				else
				{
					_updateTimeTextView(currentTime, MatchSegment.SECOND_HALF);
				}
				break;
			case MATCH_COMPLETED:
				switch (match.getTimerStyle())
				{
					case FREE_RUNNING:
						// Free-running rebuilds the final clock from the recorded start and end of
						// the last period. A 47-minute second half with 45-minute halves gives 92
						// minutes.
						Duration durationOfSecondHalf = Duration.between(match.getSecondHalfStartedAtLocalDateTime(), match.getSecondHalfCompletedAtLocalDateTime());
						durationOfSecondHalf = durationOfSecondHalf.plusMinutes(match.getHalfLength());

						// After extra time the clock stopped in the extra-time second half: its own
						// length after the 2 * halfLength + extraTimeHalfLength before it, e.g. 105.
						if (match.getExtraTimeSecondHalfCompletedAt() != null)
						{
							durationOfSecondHalf = Duration.between(match.getExtraTimeSecondHalfStartedAtLocalDateTime(), match.getExtraTimeSecondHalfCompletedAtLocalDateTime()).plusMinutes((match.getHalfLength() * 2) + match.getExtraTimeHalfLength());
						}
						updateTimeTextView(durationOfSecondHalf);
						break;
					case COUNTDOWN:
						// Countdown shows the nominal full length: 90 without extra time, or 120
						// with it, using 45- and 15-minute halves.
						if (match.getExtraTimeSecondHalfCompletedAt() != null)
						{
							updateTimeTextView(Duration.ofMinutes((match.getHalfLength() * 2) + (match.getExtraTimeHalfLength() * 2)));
						} else {
							updateTimeTextView(Duration.ofMinutes(match.getHalfLength() * 2));
						}

						break;
					case STOPPAGE_TIME:
						updateTimeTextView(Duration.ZERO);
						break;
				}

				break;
		}
	}
}
