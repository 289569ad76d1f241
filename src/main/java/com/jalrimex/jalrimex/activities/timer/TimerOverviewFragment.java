/*
 * Shows a live scoreboard for one match (team short names, scores, substitution dots, actual and
 * elapsed time, and a start/stop button), all bound to a Match loaded by the id in the fragment
 * arguments. onCreateView finds and sizes the views and builds a broadcast receiver.
 * onActivityCreated then loads the match and hands it, the teams and the button to each custom
 * view, so it must run after the views exist. While resumed, local broadcasts for timer or event
 * updates reload the match and redraw it. Timer callbacks send timer data to the watch through
 * MainActivity, log analytics when the match starts and completes, and pulse the timer area's
 * colour while paused.
 */
package com.jalrimex.jalrimex.activities.timer;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.jalrimex.jalrimex.R;
import com.jalrimex.jalrimex.activities.MainActivity;
import com.jalrimex.jalrimex.common.model.dao.InProgressMatchStatus;
import com.jalrimex.jalrimex.common.model.dao.Match;
import com.jalrimex.jalrimex.common.model.dao.MatchStatus;
import com.jalrimex.jalrimex.common.model.dao.Team;
import com.jalrimex.jalrimex.common.networking.WearConstants;
import com.jalrimex.jalrimex.common.views.timer.SubstitutionDotView;
import com.jalrimex.jalrimex.common.views.timer.TimerOverviewActualTimeTextView;
import com.jalrimex.jalrimex.common.views.timer.TimerOverviewButton;
import com.jalrimex.jalrimex.common.views.timer.TimerOverviewElapsedTimeTextView;
import com.jalrimex.jalrimex.common.views.timer.TimerOverviewScoreTextView;
import com.jalrimex.jalrimex.helpers.AnalyticsManager;
import com.jalrimex.jalrimex.helpers.VibrationHelper;
import com.jalrimex.jalrimex.helpers.ViewHelper;

/**
 * Use the {@link TimerOverviewFragment#newFragment(long)} factory method to
 * create an instance of this fragment.
 */
public class TimerOverviewFragment extends Fragment implements TimerOverviewActualTimeTextView.TimerCallback, TimerOverviewButton.OnButtonTappedListener {
    /**
     * Bundle key for the match id, written by newFragment and read back in onActivityCreated.
     */
    private static final String MATCH_ID_FRAGMENT_ARG = "match_id";
    /**
     * Loaded in onActivityCreated. It stays null if the argument is missing or no row has that id,
     * and the same instance is handed to each child view.
     */
    private Match match;
    /**
     * Optional; it is null-checked before use in onShowPenaltyShootout.
     */
    private TimerOverviewFragmentListener listener;

    private TextView homeTeamShortNameTextView;
    private TextView vsTextView;
    private TextView awayTeamShortNameTextView;
    private TimerOverviewActualTimeTextView actualTimeTextView;
    private TimerOverviewElapsedTimeTextView elapsedTimeTextView;
    private TimerOverviewScoreTextView homeTeamScoreTextView;
    private TimerOverviewScoreTextView awayTeamScoreTextView;
    private TimerOverviewButton startStopButton;
    private SubstitutionDotView homeSubstitutionDotView;
    private SubstitutionDotView awaySubstitutionDotView;

    /**
     * Set at the end of onActivityCreated, or when it finds no match. setUserVisibleHint checks it
     * so it skips updateUI before the views are wired.
     */
    private boolean viewCreated;
    private LinearLayout scoresLinearLayout;
    private LinearLayout timerLayout;

    /**
     * Created on the first pause and reused for every later pause; see updateUIWithPausedState.
     */
    private ValueAnimator colorAnimation;

    /**
     * Built in onCreateView, registered in onResume and unregistered in onPause, so it only runs
     * while the fragment is resumed.
     */
    private BroadcastReceiver dataFromWatchReceiver;


    public TimerOverviewFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param matchId The matchId used by the fragment
     */
    public static TimerOverviewFragment newFragment(long matchId) {
        // putSerializable boxes the long to a Long. Bundle.getLong reads it back in
        // onActivityCreated and falls back to -1 if the key is absent.
        TimerOverviewFragment fragment = new TimerOverviewFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(MATCH_ID_FRAGMENT_ARG, matchId);

        fragment.setArguments(bundle);
        return fragment;
    }

    private void sendDataToWatch() {
        ((MainActivity)getActivity()).sendAllEventDataToWatch(match);
    }

    /**
     * Every timer transition below goes through here, so the keep-screen-on state is reapplied
     * whenever the timer changes.
     */
    private void sendTimerDataToWatch() {
        ((MainActivity)getActivity()).sendMatchTimerDataToWatch(match);
        setKeepScreenOnToggle(match);
    }

    private void setKeepScreenOnToggle(Match match) {
        ((MainActivity)getActivity()).setKeepScreenOnToggle(match);
    }

    /**
     * Redraws scores and substitution dots from the match as currently held, without reloading it;
     * updateUI reloads first.
     */
    private void updateScores() {
        homeTeamScoreTextView.updateScores();
        awayTeamScoreTextView.updateScores();

        // Update the substitution dots
        homeSubstitutionDotView.updateDots();
        awaySubstitutionDotView.updateDots();
    }

    /**
     * Reloads the match row from the DAO before redrawing, so changes saved elsewhere show up. The
     * scores, button text and keep-screen-on state then all read the reloaded values.
     */
    private void updateUI() {
        Match.getDao().refresh(match);

        updateScores();

        startStopButton.refreshButtonText();

        setKeepScreenOnToggle(match);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A missing argument yields -1. Returning here leaves viewCreated false, so later
        // visibility changes never call updateUI.
        long matchId = getArguments().getLong(MATCH_ID_FRAGMENT_ARG, -1);
        if (matchId == -1) {
            return;
        }

        // Retrieve the match
        match = Match.getDao().queryForId(matchId);

        // Called before the null check, so MainActivity receives the match even when it is null.
        setKeepScreenOnToggle(match);

        // With no match the views keep their layout defaults, but viewCreated is still set.
        if (match == null) {
            viewCreated = true;
            return;
        }

        // Refresh the teams
        Team.getDao().refresh(match.getHomeTeam());
        // Reloads both team rows; their short names are read below.
        Team.getDao().refresh(match.getAwayTeam());

        // Pass through the match to the TimerOverviewButton
        startStopButton.setMatch(match);

        // Pass through the match to the Score views
        homeTeamScoreTextView.setMatch(match);
        awayTeamScoreTextView.setMatch(match);

        // Set the team
        homeTeamScoreTextView.setTeam(match.getHomeTeam());
        awayTeamScoreTextView.setTeam(match.getAwayTeam());

        // Pass though the activity to the actual time textview
        actualTimeTextView.setActivity(getActivity());
        actualTimeTextView.setMatch(match);
        actualTimeTextView.setTimerOverviewButton(startStopButton);
        // Only the actual time view gets this fragment as its TimerCallback, so the half, pause
        // and shootout methods below are driven from it.
        actualTimeTextView.setTimerCallback(this);

        // Pass through the activity to the elapsed time textview
        elapsedTimeTextView.setActivity(getActivity());
        elapsedTimeTextView.setMatch(match);
        elapsedTimeTextView.setTimerOverviewButton(startStopButton);

        // Substitutions
        homeSubstitutionDotView.setMatch(match);
        awaySubstitutionDotView.setMatch(match);
        homeSubstitutionDotView.setTeam(match.getHomeTeam());
        awaySubstitutionDotView.setTeam(match.getAwayTeam());

        // Set the short team names
        homeTeamShortNameTextView.setText(match.getHomeTeam().getShortName().toUpperCase());
        // toUpperCase uses the device's default locale.
        awayTeamShortNameTextView.setText(match.getAwayTeam().getShortName().toUpperCase());

        // Runs last, so every view already has its match and team when first redrawn.
        updateUI();

        viewCreated = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_timer_overview, container, false);
        scoresLinearLayout = view.findViewById(R.id.scores_linear_layout);
        homeTeamScoreTextView = view.findViewById(R.id.home_team_score_text_view);
        homeTeamShortNameTextView = view.findViewById(R.id.home_team_short_name_text_view);
        vsTextView = view.findViewById(R.id.vs_text_view);
        awayTeamScoreTextView = view.findViewById(R.id.away_team_score_text_view);
        awayTeamShortNameTextView = view.findViewById(R.id.away_team_short_name_text_view);
        timerLayout = view.findViewById(R.id.timer_layout);
        actualTimeTextView = view.findViewById(R.id.actual_time_text_view);
        // 60 is the normal standard size; the short-screen branch below lowers it to 40.
        actualTimeTextView.setStandardTextSize(60);

        elapsedTimeTextView = view.findViewById(R.id.elapsed_time_text_view);
        homeSubstitutionDotView = view.findViewById(R.id.home_substitutions_dots_layout);
        awaySubstitutionDotView = view.findViewById(R.id.away_substitutions_dots_layout);

        // Only the away dot view is flagged; the home view keeps its default.
        awaySubstitutionDotView.setAwayTeam(true);

        startStopButton = view.findViewById(R.id.start_stop_button);
        startStopButton.setHandlesEndHalf(true);
        startStopButton.setListener(this);


        dataFromWatchReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Reloads and redraws first, so the switch below reads the reloaded status.
                updateUI();

                if (match == null) {
                    return;
                }

                // Cancel scheduled vibrations when no half is running
                switch (match.inProgressMatchStatus()) {
                    case NOT_STARTED:
                    case FIRST_HALF_COMPLETED:
                    case SECOND_HALF_COMPLETED:
                    case EXTRA_TIME_FIRST_HALF_COMPLETED:
                    case EXTRA_TIME_SECOND_HALF_COMPLETED:
                    case PENALTY_SHOOTOUT:
                    case MATCH_COMPLETED:
                    case INVALID:
                        VibrationHelper.getInstance().cancelAllScheduledVibrations();
                        break;
                    // Any status not listed above falls through here and leaves scheduled
                    // vibrations untouched.
                    default:
                        break;
                }
            }
        };

        // On screens shorter than 550, the scores get 10dp top and bottom padding and the text
        // shrinks. For example, the actual time goes from 60 to 40 and each score is set to 30.
        if (ViewHelper.getScreenHeight(getActivity()) < 550) {
            scoresLinearLayout.setPadding(0, ViewHelper.convertDpToPx(getActivity(),10), 0, ViewHelper.convertDpToPx(getActivity(),10));

            vsTextView.setTextSize(20);
            homeTeamScoreTextView.setTextSize(30);
            awayTeamScoreTextView.setTextSize(30);
            actualTimeTextView.setTextSize(40);
            // Replaces the standard size of 60 set earlier, not just the current text size.
            actualTimeTextView.setStandardTextSize(40);
            elapsedTimeTextView.setTextSize(30);
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Flags the elapsed time view once this fragment's view hierarchy is destroyed.
        elapsedTimeTextView.setFragmentDestroyed(true);
    }

    @Override
    public void onExtraTimeFirstHalfCompleted() {
        sendTimerDataToWatch();
    }

    @Override
    public void onExtraTimeFirstHalfStarted() {
        sendTimerDataToWatch();
    }

    @Override
    public void onExtraTimeSecondHalfCompleted() {
        // Completion is logged only if the match status is already COMPLETED when this callback
        // runs; otherwise only the timer is synced.
        if (match.getMatchStatusEnum() == MatchStatus.COMPLETED) {
            AnalyticsManager analyticsManager = new AnalyticsManager(getContext());
            analyticsManager.logMatchCompleted(match);
        }

        sendTimerDataToWatch();
    }

    @Override
    public void onExtraTimeSecondHalfStarted() {
        sendTimerDataToWatch();
    }

    @Override
    public void onFirstHalfCompleted() {
        sendTimerDataToWatch();
    }

    @Override
    public void onFirstHalfStarted() {
        // The match start is logged at the first half, before the timer data is sent.
        AnalyticsManager analyticsManager = new AnalyticsManager(getContext());
        analyticsManager.logMatchStarted(match);

        sendTimerDataToWatch();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Unregister receiver
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(dataFromWatchReceiver);

        // Pause the timers
        actualTimeTextView.pauseTimer();
        elapsedTimeTextView.pauseTimer();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Register to receive data from watch
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(dataFromWatchReceiver, new IntentFilter(WearConstants.Notifications.MATCH_TIMER_UPDATED));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(dataFromWatchReceiver, new IntentFilter(WearConstants.Notifications.EVENTS_UPDATED));

        actualTimeTextView.resumeTimer();
        elapsedTimeTextView.resumeTimer();
    }

    @Override
    public void onSecondHalfCompleted() {
        // Same completion check as after the extra-time second half.
        if (match.getMatchStatusEnum() == MatchStatus.COMPLETED) {
            AnalyticsManager analyticsManager = new AnalyticsManager(getContext());
            analyticsManager.logMatchCompleted(match);
        }

        sendTimerDataToWatch();
    }

    @Override
    public void onSecondHalfStarted() {
        sendTimerDataToWatch();
    }

    @Override
    public void onShowPenaltyShootout() {
        // Nothing happens when no listener was given through setListener.
        if (listener != null) {
            listener.penaltyShootoutStartedCallback();
        }
    }

    @Override
    public void onTimerPause() {
        sendTimerDataToWatch();
    }

    @Override
    public void onTimerResume() {
        sendTimerDataToWatch();
    }

    @Override
    public void updateUIWithHalfCompletedState(InProgressMatchStatus newStatus) {
    }

    @Override
    public void onUndo() {
        // Redraws without reloading from the DAO, then sends all event data rather than just the
        // timer data.
        updateScores();
        sendDataToWatch();
    }

    public void setListener(TimerOverviewFragmentListener listener) {
        this.listener = listener;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only refreshes once onActivityCreated has wired the views; earlier calls are ignored.
        if (isVisibleToUser && viewCreated) {
            updateUI();
        }
    }

    /**
     * The last applied paused state. It starts false, so a first call with false returns at once.
     */
    private boolean isTimerPaused;

    @Override
    public void updateUIWithPausedState(boolean isPaused) {
        // A repeated call with the same state is ignored, so two pauses in a row do not add two
        // update listeners.
        if (isTimerPaused == isPaused) {
            return;
        }

        // There is no context when the fragment is detached, and the colour lookups below need
        // one.
        if (getActivity() == null) {
            return;
        }

        if (isPaused) {
            int colorFrom = ContextCompat.getColor(getActivity(), android.R.color.white);
            int colorTo = ContextCompat.getColor(getActivity(), R.color.timer_paused);

            if (colorAnimation == null) {
                // Tweens from white to timer_paused over 1000 ms and reverses forever. That gives
                // white to the paused colour in 1 s and back in the next, a 2 s pulse.
                colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
                colorAnimation.setDuration(1000); // milliseconds
                colorAnimation.setRepeatCount(ValueAnimator.INFINITE);
                colorAnimation.setRepeatMode(ValueAnimator.REVERSE);
            }

            // A listener is added on each pause and all are removed on resume, so the layout
            // follows the animation only while paused.
            colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    timerLayout.setBackgroundColor((int)animator.getAnimatedValue());
                }

            });

            colorAnimation.start();
        }
        // Return the background to normal
        else {
            if (colorAnimation != null) {
                // Once the listeners are removed the animator no longer repaints the layout, so
                // the white set next stays.
                colorAnimation.removeAllUpdateListeners();
            }
            timerLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), android.R.color.white));
        }

        // Recorded last, so the early returns above leave the stored state unchanged.
        isTimerPaused = isPaused;
    }
}
