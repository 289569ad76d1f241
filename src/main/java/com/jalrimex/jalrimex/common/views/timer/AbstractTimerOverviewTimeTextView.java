/*
 * Shows a match clock as minutes and seconds and redraws it ten times a second. Every constructor
 * starts a java.util.Timer whose task fires on a background thread. Once an activity and a match
 * are set, each tick posts to the UI thread, where the subclass's refreshTimeTextView works out
 * the time from the match. After setFragmentDestroyed(true), the next tick cancels the timer.
 * onAmbientStateChanged swaps the colours and, while ambient, stops the ticks from refreshing.
 */
package com.jalrimex.jalrimex.common.views.timer;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.jalrimex.jalrimex.common.model.dao.Match;

import java.util.Timer;
import java.util.TimerTask;

import org.threeten.bp.Duration;

public abstract class AbstractTimerOverviewTimeTextView extends TextView {

    protected Activity activity;
    /**
     * Read on both the timer thread and the UI thread. Once true, whichever thread sees it first
     * cancels the current timer.
     */
    protected boolean fragmentDestroyed;
    protected Match match;
    /**
     * While true, ticks skip refreshTimeTextView, so the shown time freezes until ambient mode
     * ends.
     */
    protected boolean hasEnteredAmbient = false;
    protected Timer timer;
    protected TimerOverviewButton timerOverviewButton;

    public AbstractTimerOverviewTimeTextView(Context context) {
        super(context);
        commonConstructor();
    }

    public AbstractTimerOverviewTimeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        commonConstructor();
    }

    public AbstractTimerOverviewTimeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        commonConstructor();
    }

    public AbstractTimerOverviewTimeTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        commonConstructor();
    }

    public abstract void refreshTimeTextView();

    /**
     * Runs from every constructor. match is always null at this point because only setMatch
     * assigns it, so the first real refresh comes from a timer tick after the setters have run.
     */
    private void commonConstructor() {
        if (match != null) {
            refreshTimeTextView();
        }
        resumeTimer();
    }

    /**
     * Splits the duration into whole minutes and leftover seconds. For example, 754.3 s gives
     * minutes 12 and seconds 754 - 720 = 34, shown as "12:34". Minutes are not zero-padded, so
     * values over 99 simply widen.
     */
    protected void updateTimeTextView(Duration duration) {

        long minutes = duration.toMinutes();

        long seconds = duration.getSeconds() - minutes * 60;

        setText(String.format("%01d:%02d", minutes, seconds));

    }

    public void onAmbientStateChanged(boolean isAmbient) {
        if (isAmbient) {
            setTextColor(ContextCompat.getColor(getContext(), android.R.color.white));
            setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.black));
        } else {
            setTextColor(ContextCompat.getColor(getContext(), android.R.color.black));
            setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.transparent));
        }
        // Subclasses that override this method without calling super leave this flag unchanged.
        hasEnteredAmbient = isAmbient;
    }

    public void pauseTimer() {
        timer.cancel();
    }

    /**
     * Creates a fresh Timer and overwrites the field each time, so pauseTimer cancels only the
     * most recently started one. The first tick runs immediately, and later ticks run every 100
     * ms.
     */
    public void resumeTimer() {
        timer = new Timer();
        timer.scheduleAtFixedRate(new MatchTimerTask(), 0, 100);

    }

    /**
     * Runs on the Timer's own thread, so it only checks state there. All view changes are posted
     * to the UI thread through the activity.
     */
    private class MatchTimerTask extends TimerTask {
        @Override
        public void run() {

            if (fragmentDestroyed == true) {
                if (timer != null) {
                    timer.cancel();
                }
                return;
            }

            // Ticks before setActivity or setMatch do nothing but keep the timer alive.
            if (activity == null) {
                return;
            }

            if (match == null) {
                return;
            }

            activity.runOnUiThread(new Runnable(){
                @Override
                public void run() {

                    // Checked again because the flag may have been set between posting this
                    // runnable and running it.
                    if (fragmentDestroyed == true) {
                        if (timer != null) {
                            timer.cancel();
                        }
                        return;
                    }

                    if (hasEnteredAmbient == false) {
                        refreshTimeTextView();
                    }
                }
            });
        }
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setFragmentDestroyed(boolean fragmentDestroyed) {
        this.fragmentDestroyed = fragmentDestroyed;
    }

    public void setMatch(Match match) {
        this.match = match;
    }

    public void setTimerOverviewButton(TimerOverviewButton timerOverviewButton) {
        this.timerOverviewButton = timerOverviewButton;
    }
}
