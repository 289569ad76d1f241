/*
 * Drives a match's timer from a single button. Each tap reads the match's in-progress status and
 * does one of five things: starts the next period, pauses or resumes the current one, ends it when
 * allowed, or asks the listener to show a penalty shootout. It then saves the match through its
 * DAO and relabels the button. A long press opens a menu for the current period, with an option to
 * end it after confirmation and an option to undo recent events. The static complete helpers stamp
 * an end time and then reset pause state and scheduled vibrations through finaliseHalf. Pausing
 * only records pausedAt, and resuming folds the paused span into the stored offset, so the two
 * must alternate. Taps do nothing useful until setMatch has supplied a match, and the listener is
 * optional.
 */
package com.jalrimex.jalrimex.common.views.timer;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;

import com.jalrimex.jalrimex.common.R;
import com.jalrimex.jalrimex.common.model.dao.Card;
import com.jalrimex.jalrimex.common.model.dao.FoulCode;
import com.jalrimex.jalrimex.common.model.dao.InProgressMatchStatus;
import com.jalrimex.jalrimex.common.model.dao.Match;
import com.jalrimex.jalrimex.common.model.dao.MatchEvent;
import com.jalrimex.jalrimex.common.model.dao.MatchStatus;
import com.jalrimex.jalrimex.common.model.dao.Player;
import com.jalrimex.jalrimex.common.model.dao.Team;
import com.jalrimex.jalrimex.helpers.VibrationHelper;

import java.util.Date;
import java.util.List;

import org.threeten.bp.Duration;
import org.threeten.bp.LocalDateTime;

/**
 * Acts as its own click and long-click handler. All timer state lives on the Match it holds, not
 * in the view, so two buttons sharing one match see the same progress.
 */
public class TimerOverviewButton extends AppCompatButton implements View.OnClickListener, View.OnLongClickListener
{
	/**
	 * Kept because the vibration callbacks and single-event undo alerts need a Context outside the
	 * view's own calls.
	 */
	private final Context   context;
	private       Match     match;
	/**
	 * False by default. While false, a tap in any CAN_BE_COMPLETED status ends nothing; ending a
	 * period then needs the long-press menu.
	 */
	private       boolean   handlesEndHalf;
	/**
	 * May stay null; every callback site checks for null before calling it.
	 */
	private       OnButtonTappedListener listener = null;

	public TimerOverviewButton(Context context)
	{
		super(context);
		this.context = context;
		commonConstructor();
	}

	public TimerOverviewButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
		commonConstructor();
	}

	public TimerOverviewButton(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		this.context = context;
		commonConstructor();
	}

	/**
	 * Shared by all three constructors, so every way of inflating or creating the button registers
	 * both handlers.
	 */
	private void commonConstructor()
	{
		setOnClickListener(this);
		setOnLongClickListener(this);
	}

	/**
	 * Like the other complete helpers, this only stamps the time and resets pause state in memory.
	 * Callers must save the match themselves.
	 */
	public static void completeExtraTimeFirstHalf(Match match) {
		match.setExtraTimeFirstHalfCompletedAt(new Date());
		finaliseHalf(match);
	}

	public static void completeExtraTimeSecondHalf(Match match) {
		match.setExtraTimeSecondHalfCompletedAt(new Date());
		finaliseHalf(match);
	}

	public static void completeFirstHalf(Match match) {
		match.setFirstHalfCompletedAt(new Date());
		finaliseHalf(match);
	}

	/**
	 * The status is set first. A match ended before its second half is stamped has that half
	 * completed here. Otherwise, if extra time's second half was started and has not ended, that
	 * half is completed; one already ended keeps its end time.
	 */
	public static void completeMatch(Match match) {
		match.setMatchStatusEnum(MatchStatus.COMPLETED);
		// If second half hasn't been completed yet, complete it
		if (match.getSecondHalfCompletedAt() == null) {
			completeSecondHalf(match);
		} else if (match.getExtraTimeSecondHalfStartedAt() != null && match.getExtraTimeSecondHalfCompletedAt() == null) {
			completeExtraTimeSecondHalf(match);
		}
		VibrationHelper.getInstance().cancelAllScheduledVibrations();
	}

	public static void completeSecondHalf(Match match)
	{
		match.setSecondHalfCompletedAt(new Date());
		finaliseHalf(match);
	}

	/**
	 * Clears pausedAt and sets the offset to zero rather than null, so the next period's pause
	 * accounting starts from nothing. It cancels vibrations so a half-length alert scheduled at
	 * the period's start cannot fire after the period has ended.
	 */
	private static void finaliseHalf(Match match) {
		match.setPausedAt(null);
		match.setPausedOffsetSeconds(0L);
		match.setPausedOffsetNanos(0);
		VibrationHelper.getInstance().cancelAllScheduledVibrations();
	}

	/**
	 * Only stamps pausedAt; the offset is not touched until resume. The change is saved by onClick
	 * after its switch, so the listener runs before the save.
	 */
	private void pauseMatch()
	{
		match.setPausedAt(new Date());
		if (listener != null)
		{
			listener.onTimerPause();
		}
	}

	private void setPauseOffset()
	{
		// Null stored offsets count as zero. The new span is added to the stored offset, so the
		// offset keeps growing across every pause in the current segment; whole seconds of nanos
		// carry into the seconds part.
		Duration pausedDuration = Duration.between(match.getPausedAtLocalDateTime(), LocalDateTime.now());

		Long offsetSeconds = match.getPausedOffsetSeconds() == null ? 0L : match.getPausedOffsetSeconds();
		Integer offsetNanos = match.getPausedOffsetNanos() == null ? 0 : match.getPausedOffsetNanos();
		// Example: a stored 30 s and 500,000,000 ns plus a 45.6 s pause gives 76.1 s, which is
		// saved as 76 seconds and 100,000,000 nanos. pausedAt must be set, so this runs only from
		// the paused states.
		Duration offset = Duration.ofSeconds(offsetSeconds, offsetNanos).plus(pausedDuration);

		match.setPausedOffsetSeconds(offset.getSeconds());
		match.setPausedOffsetNanos(offset.getNano());
	}

	private void unpauseMatch()
	{
		// Must run before pausedAt is cleared, because setPauseOffset measures the pause from
		// pausedAt.
		setPauseOffset();
		match.setPausedAt(null);
		if (listener != null)
		{
			listener.onTimerResume();
		}
	}

	/**
	 * With no match set, it shows a hint dialog and changes nothing. A READY match takes its own
	 * early-return path. Every other status is routed by inProgressMatchStatus.
	 */
	public void onClick(View v)
	{
		// Check for matches to start
		final Match readyMatch = match;

		if (readyMatch == null)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
			builder.setTitle("No matches ready");
			builder.setMessage("To start a match, create a match in the \"Matches\" tab and set it to \"Ready\"");
			builder.setPositiveButton("OK", null);
			builder.show();
			return;
		}

		// Match is not started
		if (readyMatch.getMatchStatusEnum() == MatchStatus.READY)
		{
			// Starting moves the stored status to IN_PROGRESS and stamps both the first-half start
			// and the match start. This branch saves and relabels itself because it returns before
			// the common save at the end.
			readyMatch.setMatchStatusEnum(MatchStatus.IN_PROGRESS);
			readyMatch.setFirstHalfStartedAt(new Date());
			readyMatch.setStartedAt(new Date());

			Match.getDao().update(readyMatch);
			refreshButtonText();

			// Vibrate in half-length minutes
			VibrationHelper.getInstance().cancelAllAndScheduleVibration(readyMatch.getHalfLength() * 60 * 1000, false, context, new VibrationHelper.VibrationTriggeredListener()
			{
				@Override
				public void vibrationTriggered() {
					Duration pausedDuration = match.durationPausedInCurrentSegment();
					VibrationHelper.getInstance().scheduleNewVibration(pausedDuration.toMillis(), true, context, null); // cancel not needed
				}
			});

			if (listener != null)
			{
				listener.onFirstHalfStarted();
			}
			return;
		}

		// INVALID and NOT_STARTED return before the save. Every branch that ends in break reaches
		// the save and relabel below, even if it changed nothing.
		switch (readyMatch.inProgressMatchStatus())
		{
			case INVALID:
			case NOT_STARTED:
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
				builder.setTitle("No matches ready");
				builder.setMessage("Please configure a match and set it as ready before starting a match");
				builder.setPositiveButton("OK", null);
				builder.show();
			}
			return;

			case FIRST_HALF_STARTED:
			{
				pauseMatch();
			}
			break;

			case FIRST_HALF_PAUSED:
			{
				unpauseMatch();
			}
			break;

			case FIRST_HALF_CAN_BE_COMPLETED:
			{
				// The break leaves only this if and the switch case, so the match is still saved
				// and relabelled without ending the half.
				if (handlesEndHalf == false) {
					break;
				}

				// End half, no prompt as this is within the match
				completeFirstHalf(readyMatch);

				if (null != listener)
				{
					listener.onFirstHalfCompleted();
				}
			}
			break;

			case FIRST_HALF_COMPLETED:
			{
				// Starting the second half only stamps its start time; the stored status stays
				// IN_PROGRESS.
				readyMatch.setSecondHalfStartedAt(new Date());

				// Vibrate in half-length minutes
				VibrationHelper.getInstance().cancelAllAndScheduleVibration(readyMatch.getHalfLength() * 60 * 1000, false, context, new VibrationHelper.VibrationTriggeredListener()
				{
					@Override
					public void vibrationTriggered() {
						Duration pausedDuration = match.durationPausedInCurrentSegment();
						VibrationHelper.getInstance().scheduleNewVibration(pausedDuration.toMillis(), true, context, null); // cancel not needed
					}
				});

				if (null != listener)
				{
					listener.onSecondHalfStarted();
				}
			}
			break;

			case SECOND_HALF_STARTED:
			{
				pauseMatch();
			}
			break;

			case SECOND_HALF_PAUSED:
			{
				unpauseMatch();
			}
			break;

			case SECOND_HALF_CAN_BE_COMPLETED:
			{
				if (handlesEndHalf == false) {
					break;
				}

				// End half, no prompt as this is within the match
				completeSecondHalf(readyMatch);
				if (null != listener)
				{
					listener.onSecondHalfCompleted();
				}
			}
			break;

			case SECOND_HALF_COMPLETED:
			{
				// Extra time takes priority over a shootout. If neither is possible, the tap
				// changes nothing but still saves and relabels.
				if (readyMatch.canEnterExtraTime()) {
					readyMatch.setExtraTimeFirstHalfStartedAt(new Date());

				// Vibrate in extra-half-length minutes
					VibrationHelper.getInstance().cancelAllAndScheduleVibration(readyMatch.getExtraTimeHalfLength() * 60 * 1000, false, context, new VibrationHelper.VibrationTriggeredListener()
					{
						@Override
						public void vibrationTriggered() {
							Duration pausedDuration = match.durationPausedInCurrentSegment();
							VibrationHelper.getInstance().scheduleNewVibration(pausedDuration.toMillis(), true, context, null); // cancel not needed
						}
					});

					if (null != listener)
					{
						listener.onExtraTimeFirstHalfStarted();
					}
				} else if (readyMatch.canEnterPenaltyShootout()) {
					if (null != listener)
					{
						listener.onShowPenaltyShootout();
					}
				}

			}

			break;

			case EXTRA_TIME_FIRST_HALF_STARTED:
			{
				pauseMatch();
			}
			break;

			case EXTRA_TIME_FIRST_HALF_PAUSED:
			{
				unpauseMatch();
			}
			break;

			case EXTRA_TIME_FIRST_HALF_CAN_BE_COMPLETED:
			{
				if (handlesEndHalf == false) {
					break;
				}

				// End half, no prompt as this is within the match
				completeExtraTimeFirstHalf(readyMatch);
				if (null != listener)
				{
					listener.onExtraTimeFirstHalfCompleted();
				}
			}
			break;

			case EXTRA_TIME_FIRST_HALF_COMPLETED:
			{
				readyMatch.setExtraTimeSecondHalfStartedAt(new Date());

				// Vibrate in extra-half-length minutes
				VibrationHelper.getInstance().cancelAllAndScheduleVibration(readyMatch.getExtraTimeHalfLength() * 60 * 1000, false, context, new VibrationHelper.VibrationTriggeredListener()
				{
					@Override
					public void vibrationTriggered() {
						Duration pausedDuration = match.durationPausedInCurrentSegment();
						VibrationHelper.getInstance().scheduleNewVibration(pausedDuration.toMillis(), true, context, null); // cancel not needed
					}
				});

				if (null != listener)
				{
					listener.onExtraTimeSecondHalfStarted();
				}
			}
			break;

			case EXTRA_TIME_SECOND_HALF_STARTED:
			{
				pauseMatch();
			}
			break;

			case EXTRA_TIME_SECOND_HALF_PAUSED:
			{
				unpauseMatch();
			}
			break;

			case EXTRA_TIME_SECOND_HALF_CAN_BE_COMPLETED:
			{
				if (handlesEndHalf == false) {
					break;
				}

				// End half, no prompt as this is within the match
				completeExtraTimeSecondHalf(readyMatch);
				if (null != listener)
				{
					listener.onExtraTimeSecondHalfCompleted();
				}
			}
			break;

			case EXTRA_TIME_SECOND_HALF_COMPLETED:
			{
				// Only notifies the listener; the match itself is not changed here.
				if (null != listener)
				{
					listener.onShowPenaltyShootout();
				}
			}

			break;


			case MATCH_CAN_BE_COMPLETED:
			{
				if (handlesEndHalf == false) {
					break;
				}

				// The callback is chosen after completeMatch runs. completeMatch stamps the
				// extra-time second half if it was started and not yet ended, so a match that
				// reached extra time reports that half instead of the second half.
				completeMatch(readyMatch);
				if (null != listener) {
					if (readyMatch.getExtraTimeSecondHalfCompletedAt() != null) {
						listener.onExtraTimeSecondHalfCompleted();
					}
					else {
						listener.onSecondHalfCompleted();
					}
				}
			}

				break;

			// MATCH_COMPLETED and any status without its own case land here and return without
			// saving.
			default:
			{
				return;
			}
		}

		// Listeners above have already been told of the change, so they see it in memory before
		// this save runs.
		Match.getDao().update(readyMatch);
		refreshButtonText();
	}

	/**
	 * Always returns true, which tells Android the long press was handled, including when no match
	 * is set. Statuses outside the twelve listed period states show no menu.
	 */
	public boolean onLongClick(View v)
	{
		if (null == match)
		{
			return true;
		}

		switch (match.inProgressMatchStatus())
		{
			case FIRST_HALF_STARTED:
			case FIRST_HALF_PAUSED:
			case FIRST_HALF_CAN_BE_COMPLETED:
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
				// Item 0 asks for a second confirmation and then ends the half. Every other index
				// runs undo. The item labels come from the resource array.
				builder.setItems(R.array.alert_first_half, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						if (which == 0)
						{
							// End first half
							AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
							builder.setMessage("End half?");

							builder.setPositiveButton("End", new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									// Ends the half whether or not its length has run, and ignores
									// handlesEndHalf. This path saves and relabels itself because
									// it runs after onLongClick has returned.
									completeFirstHalf(match);
									if (null != listener)
									{
										listener.onFirstHalfCompleted();
									}

									Match.getDao().update(match);
									refreshButtonText();
								}
							});
							builder.setNegativeButton("Cancel", null);
							builder.show();
						}

						else
						{
							undo(match);
						}
					}
				});
				builder.setNegativeButton("Cancel", null);
				builder.show();
			}
			break;

			case SECOND_HALF_STARTED:
			case SECOND_HALF_PAUSED:
			case SECOND_HALF_CAN_BE_COMPLETED:
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
				builder.setItems(R.array.alert_second_half_with_extra, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						if (which == 0)
						{
							// End second half
							AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
							builder.setMessage("End half?");

							builder.setPositiveButton("End", new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									// If neither extra time nor a shootout can follow, the whole
									// match is completed. The listener still receives
									// onSecondHalfCompleted either way.
									if (!match.canEnterExtraTime() && !match.canEnterPenaltyShootout()) {
										completeMatch(match);
									} else {
										completeSecondHalf(match);
									}
									if (null != listener)
									{
										listener.onSecondHalfCompleted();
									}

									Match.getDao().update(match);
									refreshButtonText();
								}
							});
							builder.setNegativeButton("Cancel", null);
							builder.show();
						}
						else
						{
							undo(match);
						}
					}
				});
				builder.setNegativeButton("Cancel", null);
				builder.show();
			}
			break;

			case EXTRA_TIME_FIRST_HALF_STARTED:
			case EXTRA_TIME_FIRST_HALF_PAUSED:
			case EXTRA_TIME_FIRST_HALF_CAN_BE_COMPLETED:
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
				builder.setItems(R.array.alert_extra_first_half, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						if (which == 0)
						{
							// End extra time first half
							AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
							builder.setMessage("End half?");

							builder.setPositiveButton("End", new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									completeExtraTimeFirstHalf(match);
									if (null != listener)
									{
										listener.onExtraTimeFirstHalfCompleted();
									}

									Match.getDao().update(match);
									refreshButtonText();
								}
							});
							builder.setNegativeButton("Cancel", null);
							builder.show();
						}
						else
						{
							undo(match);
						}
					}
				});
				builder.setNegativeButton("Cancel", null);
				builder.show();
			}
			break;

			case EXTRA_TIME_SECOND_HALF_STARTED:
			case EXTRA_TIME_SECOND_HALF_PAUSED:
			case EXTRA_TIME_SECOND_HALF_CAN_BE_COMPLETED:
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
				builder.setItems(R.array.alert_extra_second_half, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						if (which == 0)
						{
							// End extra time second half
							AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
							builder.setMessage("End half?");

							builder.setPositiveButton("End", new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									// A possible shootout keeps the match open with only this half
									// stamped. Otherwise completeMatch runs, and because the
									// second half is already stamped, it takes its extra-time
									// branch.
									if (match.canEnterPenaltyShootout()) {
										completeExtraTimeSecondHalf(match);
									} else {
										completeMatch(match);
									}
									if (null != listener)
									{
										listener.onExtraTimeSecondHalfCompleted();
									}

									Match.getDao().update(match);
									refreshButtonText();
								}
							});
							builder.setNegativeButton("Cancel", null);
							builder.show();
						}
						else
						{
							undo(match);
						}
					}
				});
				builder.setNegativeButton("Cancel", null);
				builder.show();
			}
			break;

		}
		return true;
	}

	public void refreshButtonText()
	{
		if (match == null) {
			return;
		}
		refreshButtonText(match.inProgressMatchStatus());
	}

	public void setHandlesEndHalf(boolean handlesEndHalf)
	{
		this.handlesEndHalf = handlesEndHalf;
	}

	public void setListener(OnButtonTappedListener listener)
	{
		this.listener = listener;
	}

	public void setMatch(Match match)
	{
		this.match = match;
	}

	/**
	 * Handles only two outcomes. Either exactly two events that are both of class Card, compared
	 * by exact class so subclasses are rejected, or a single event, which handles its own alert.
	 * Zero events, more than two, or a pair that is not two Cards do nothing.
	 */
	public void undo(Match match) {
		final List<MatchEvent> events = match.eventsForUndo(null);

		if (events.size() == 2) {
			final MatchEvent event1 = events.get(0);
			final MatchEvent event2 = events.get(1);

			if (event1.getClass() != Card.class || event2.getClass() != Card.class) {
				return;
			}

			// Refresh foreign objects
			FoulCode.getDao().refresh(((Card) event1).getFoulCode());
			Player.getDao().refresh(((Card) event1).getPlayer());
			Team.getDao().refresh(((Card) event1).getPlayer().getTeam());

			FoulCode.getDao().refresh(((Card) event2).getFoulCode());
			Player.getDao().refresh(((Card) event2).getPlayer());
			Team.getDao().refresh(((Card) event2).getPlayer().getTeam());

			AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

			// The second event's message is listed first.
			builder.setMessage(event2.undoMessage() + "\n" + event1.undoMessage());
			builder.setPositiveButton("undo", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Undo marks each card deleted and saves it rather than removing it. The
					// listener is told afterwards so it can redraw.
					event2.setDeleted(true);
					Card.getDao().update((Card)event2);
					event1.setDeleted(true);
					Card.getDao().update((Card)event1);
					if (listener != null) {
						listener.onUndo();
					}
				}
			});
			builder.setNegativeButton("Cancel", null);
			builder.show();

		} else if (events.size() == 1) {
			// A single event of any type builds and shows its own undo alert, using the same
			// listener.
			events.get(0).presentUndoAlert(context, listener);
		}

	}

	/**
	 * In onClick, each callback fires after the match has changed in memory but before it is
	 * saved.
	 */
	public interface OnButtonTappedListener
	{
		void onFirstHalfStarted();
		void onFirstHalfCompleted();
		void onSecondHalfStarted();
		void onSecondHalfCompleted();
		void onExtraTimeFirstHalfStarted();
		void onExtraTimeFirstHalfCompleted();
		void onExtraTimeSecondHalfStarted();
		void onExtraTimeSecondHalfCompleted();
		void onShowPenaltyShootout();
		void onTimerPause();
		void onTimerResume();
		void onUndo();
	}

	/**
	 * Both overloads do nothing without a match. The CAN_BE_COMPLETED, INVALID and MATCH_COMPLETED
	 * cases set only the text and leave the enabled state as it was.
	 */
	public void refreshButtonText(InProgressMatchStatus status) {

		if (null == match) {
			return;
		}

		switch (status)
		{
			case INVALID:
				MatchStatus statusEnum = match.getMatchStatusEnum();
				setText("Invalid state - " + ((statusEnum == null) ? "null" : statusEnum.name()));
				return;
			case NOT_STARTED:
				setText("Start first half");
				setEnabled(true);
				return;
			case FIRST_HALF_STARTED:
				setText("Pause first half");
				setEnabled(true);
				return;
			case FIRST_HALF_PAUSED:
				setText("Resume first half");
				setEnabled(true);
				return;
			case FIRST_HALF_CAN_BE_COMPLETED:
				setText("End first half");
				return;
			case FIRST_HALF_COMPLETED:
				setText("Start second half");
				setEnabled(true);
				return;
			case SECOND_HALF_STARTED:
				setText("Pause second half");
				setEnabled(true);
				return;
			case SECOND_HALF_PAUSED:
				setText("Resume second half");
				setEnabled(true);
				return;
			case SECOND_HALF_CAN_BE_COMPLETED:
				setText("End second half");
				return;
			case SECOND_HALF_COMPLETED:
				// Mirrors the tap logic: extra time is offered first, and the shootout label
				// covers every other case.
				if (match.canEnterExtraTime()) {
					setText("Start extra time first half");
				} else {
					setText("Start penalty shootout");
				}
				setEnabled(true);
				return;
			case EXTRA_TIME_FIRST_HALF_STARTED:
				setText("Pause extra time first half");
				setEnabled(true);
				return;
			case EXTRA_TIME_FIRST_HALF_PAUSED:
				setText("Resume extra time first half");
				setEnabled(true);
				return;
			case EXTRA_TIME_FIRST_HALF_CAN_BE_COMPLETED:
				setText("End extra time first half");
				return;
			case EXTRA_TIME_FIRST_HALF_COMPLETED:
				setText("Start extra time second half");
				setEnabled(true);
				return;
			case EXTRA_TIME_SECOND_HALF_STARTED:
				setText("Pause extra time second half");
				setEnabled(true);
				return;
			case EXTRA_TIME_SECOND_HALF_PAUSED:
				setText("Resume extra time second half");
				setEnabled(true);
				return;
			case EXTRA_TIME_SECOND_HALF_CAN_BE_COMPLETED:
				setText("End extra time second half");
				return;
			case EXTRA_TIME_SECOND_HALF_COMPLETED:
				setText("Start penalty shootout");
				setEnabled(true);
				return;
			case MATCH_CAN_BE_COMPLETED:
				setText("End match");
				return;
			case MATCH_COMPLETED:
				setText("Match completed");
				return;
		}
		// Reached only by a status with no case above, since every case returns.
		setText("Invalid state");
	}

}
