/*
 * Shows the single stored match on a watch screen: team short names, scores, substitution dots,
 * elapsed and actual time, and start/stop, end-half and send-to-phone buttons. loadMatchIntoUI
 * reads the first Match row and binds it into every child view, then refreshUI asks those views to
 * redraw and sets button visibility from the match status. That pair runs on activity creation,
 * page selection, resume, and on each local broadcast about match, timer or event changes while
 * the fragment is resumed. Timer and half callbacks push timer data to the phone through the host
 * activity. Ambient mode paints the screen black and hides action buttons, while a paused timer
 * pulses the background.
 */
package com.jalrimex.jalrimex.activities;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.jalrimex.jalrimex.R;
import com.jalrimex.jalrimex.activities.timer.EndHalfButton;
import com.jalrimex.jalrimex.activities.timer.SubstitutionsView;
import com.jalrimex.jalrimex.common.model.MatchManager;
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
import com.jalrimex.jalrimex.helpers.VibrationHelper;
import com.jalrimex.jalrimex.helpers.ViewHelper;
import com.jalrimex.jalrimex.helpers.WearableDataLayer;

import e.a.a.ShapeDetector;

import java.util.List;

/**
 * The half, timer, pause and undo callbacks below arrive through these two interfaces or the base
 * fragment; the actual-time view and both buttons are wired to call back into this instance.
 */
public class TimerOverviewFragment extends RLWearFragment implements TimerOverviewActualTimeTextView.TimerCallback, TimerOverviewButton.OnButtonTappedListener {

    private ScrollView scrollView;
    private TextView homeTeamShortNameTextView;
    private View separator2;
    private TimerOverviewButton startStopButton;
    private AppCompatButton sendToPhoneButton;
    private EndHalfButton endHalfButton;
    private TextView awayTeamShortNameTextView;
    private TimerOverviewElapsedTimeTextView elapsedTimeTextView;
    private TimerOverviewActualTimeTextView actualTimeTextView;
    private TimerOverviewScoreTextView homeTeamScoreTextView;
    private TimerOverviewScoreTextView awayTeamScoreTextView;
    private SubstitutionDotView homeSubstitutionDotView;
    private SubstitutionDotView awaySubstitutionDotView;
    private SubstitutionsView substitutionsLayout;

    /**
     * First row of the Match table, or null when the table is empty; replaced on every
     * loadMatchIntoUI call and read by all send and refresh paths.
     */
    private Match match;
    /**
     * Built lazily on the first pause and then reused; pausing adds an update listener and
     * unpausing or ambient mode strips all listeners so it stops repainting the background.
     */
    private ValueAnimator colorAnimation;
    /**
     * Built in onCreateView, registered in onResume and unregistered in onPause, so phone updates
     * only reach the UI while the fragment is resumed.
     */
    private BroadcastReceiver dataFromPhoneReceiver;
    /**
     * Last paused state applied outside ambient mode; repeat calls with the same value return
     * early. The ambient branch returns before this is updated.
     */
    private boolean isTimerPaused;
    private WearableDataLayer wearableDataLayer;

    /**
     * Set by onAmbientStateChanged and read by updateUIWithPausedState to keep the background
     * plain black instead of animating.
     */
    protected boolean hasEnteredAmbient = false;

    public static TimerOverviewFragment newFragment() {
        return new TimerOverviewFragment();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The match must be bound into the child views before refreshUI asks them to redraw and
        // reads its status.
        loadMatchIntoUI();
        refreshUI();
    }

    @Override
    public void onAmbientStateChanged(boolean enteredAmbient) {
        // Ambient events can arrive while the fragment is detached, when getView and colour
        // lookups would fail.
        if (getActivity() == null) return;
        hasEnteredAmbient = enteredAmbient;
        // With the new ambient flag already set, a previously paused timer takes the ambient
        // branch there, losing its pulse listeners and turning black; an unpaused timer returns
        // early.
        updateUIWithPausedState(false);
        if (enteredAmbient) {
            // Ambient mode only shows the top of the layout, so it is scrolled back there first.
            scrollView.fullScroll(View.FOCUS_UP);
            getView().setBackgroundColor(ContextCompat.getColor(getActivity(), android.R.color.black));
            homeTeamShortNameTextView.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.white));
            awayTeamShortNameTextView.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.white));
            elapsedTimeTextView.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.white));
            actualTimeTextView.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.white));
            separator2.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
            sendToPhoneButton.setVisibility(View.GONE);
            endHalfButton.setVisibility(View.GONE);
        } else {
            // Colours match the ambient branch; what differs on leaving ambient is that button
            // visibility is restored from the match below.
            getView().setBackgroundColor(ContextCompat.getColor(getActivity(), android.R.color.black));
            homeTeamShortNameTextView.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.white));
            awayTeamShortNameTextView.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.white));
            elapsedTimeTextView.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.white));
            actualTimeTextView.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.white));
            separator2.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));

            // Without a loaded match both buttons keep whatever visibility they had.
            if (match != null) {
                if (match.getMatchStatusEnum() == MatchStatus.COMPLETED) {
                    sendToPhoneButton.setVisibility(View.VISIBLE);
                } else {
                    sendToPhoneButton.setVisibility(View.GONE);
                }
                endHalfButton.updateButtonState(match.inProgressMatchStatus());
            }
        }
        // Each score and time view gets the ambient flag first, then both clocks redraw at once
        // rather than waiting for the next tick.
        homeTeamScoreTextView.onAmbientStateChanged(enteredAmbient);
        awayTeamScoreTextView.onAmbientStateChanged(enteredAmbient);
        elapsedTimeTextView.onAmbientStateChanged(enteredAmbient);
        actualTimeTextView.onAmbientStateChanged(enteredAmbient);
        elapsedTimeTextView.refreshTimeTextView();
        actualTimeTextView.refreshTimeTextView();
    }

    @Override
    public void onAmbientUpdate() {
        // Ambient ticks only redraw the two clocks; scores and buttons are left as they were.
        if (getActivity() == null) return;
        elapsedTimeTextView.refreshTimeTextView();
        actualTimeTextView.refreshTimeTextView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.fragment_timer_overview, container, false);
        scrollView = view.findViewById(R.id.scroll_view);
        homeTeamShortNameTextView = view.findViewById(R.id.home_team_short_name_text_view);
        homeTeamScoreTextView = view.findViewById(R.id.home_team_score_text_view);
        awayTeamShortNameTextView = view.findViewById(R.id.away_team_short_name_text_view);
        awayTeamScoreTextView = view.findViewById(R.id.away_team_score_text_view);
        separator2 = view.findViewById(R.id.separator_2);
        actualTimeTextView = view.findViewById(R.id.actual_time_text_view);
        actualTimeTextView.setStandardTextSize(40);
        elapsedTimeTextView = view.findViewById(R.id.elapsed_time_text_view);
        startStopButton = view.findViewById(R.id.start_stop_button);
        // Taps on the start/stop button are reported back to this fragment's listener methods.
        startStopButton.setListener(this);

        sendToPhoneButton = view.findViewById(R.id.send_to_phone_button);
        // Asks for confirmation because sending replaces the match record on the phone; only Send
        // triggers the transfer, and it runs with the progress dialog.
        sendToPhoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                alert.setTitle("Send match to Phone?");
                alert.setMessage("This will override recorded match details on Phone");

                alert.setPositiveButton("Send", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        sendAllDataToPhone(match, true);
                    }
                });

                alert.setNegativeButton("Cancel", null);
                alert.show();
            }
        });

        endHalfButton = view.findViewById(R.id.end_half_button);
        // The end-half button reports to the same listener as the start/stop button.
        endHalfButton.setListener(this);
        homeSubstitutionDotView = view.findViewById(R.id.home_substitutions_dots_layout);
        homeSubstitutionDotView.setSmallSize(true);
        homeSubstitutionDotView.setLight(true);
        awaySubstitutionDotView = view.findViewById(R.id.away_substitutions_dots_layout);
        awaySubstitutionDotView.setSmallSize(true);
        awaySubstitutionDotView.setLight(true);
        // Both dot views use the small light style; only the away view is flagged as away.
        awaySubstitutionDotView.setAwayTeam(true);
        substitutionsLayout = view.findViewById(R.id.substitutions_view);

        // On round screens, push the score layout down so it isn't clipped
        ShapeDetector.registerListener(new ShapeDetector.Listener() {
            @Override
            public void shapeDetected(ShapeDetector.Shape shape) {
                // Both ROUND and MOTO_ROUND get a 30 dp top margin on the score layout; every
                // other shape leaves the layout unchanged.
                switch (shape) {
                    case ROUND:
                    case MOTO_ROUND:
                        // The shape can be reported after the fragment detaches, when there is no
                        // activity to convert dp to px.
                        if (getActivity() == null) return;
                        LinearLayout scoreLayout = view.findViewById(R.id.score_layout);
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)scoreLayout.getLayoutParams();
                        params.setMargins(0, ViewHelper.convertDpToPx(getActivity(), 30), 0, 0); //substitute parameters for left, top, right, bottom
                        break;
                    default:
                        break;
                }
            }
        });

        ShapeDetector.initialize(getActivity());

        // Register to receive any updates to the Timer or teams names from the phone
        dataFromPhoneReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                loadMatchIntoUI();
                refreshUI();

                // With no stored match there is no status to check, so scheduled vibrations are
                // left alone.
                if (match == null) return;

                // Lists the statuses in which no half is running, where scheduled vibrations are
                // cancelled; any status not listed leaves them scheduled.
                switch (match.inProgressMatchStatus()) {
                    case INVALID:
                    case NOT_STARTED:
                    case FIRST_HALF_COMPLETED:
                    case SECOND_HALF_COMPLETED:
                    case EXTRA_TIME_FIRST_HALF_COMPLETED:
                    case EXTRA_TIME_SECOND_HALF_COMPLETED:
                    case PENALTY_SHOOTOUT:
                    case MATCH_COMPLETED:
                        VibrationHelper.getInstance().cancelAllScheduledVibrations();
                        break;
                }
            }
        };

        return view;
    }

    @Override
    public void onExtraTimeFirstHalfCompleted() {
        sendTimerDataToPhone();
    }

    @Override
    public void onExtraTimeFirstHalfStarted() {
        sendTimerDataToPhone();
    }

    @Override
    public void onExtraTimeSecondHalfCompleted() {
        sendTimerDataToPhone();
    }

    @Override
    public void onExtraTimeSecondHalfStarted() {
        sendTimerDataToPhone();
    }

    @Override
    public void onFirstHalfCompleted() {
        sendTimerDataToPhone();
    }

    @Override
    public void onFirstHalfStarted() {
        sendTimerDataToPhone();
    }

    @Override
    public void onPageSelected() {
        // Reloads on page selection because the match may have changed while another page was
        // shown.
        super.onPageSelected();
        loadMatchIntoUI();
        refreshUI();
    }

    @Override
    public void onPause() {
        super.onPause();
        // LocalBroadcastManager removes every filter registered for this receiver at once,
        // covering all three registrations from onResume.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(dataFromPhoneReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        loadMatchIntoUI();
        refreshUI();
        // The same receiver is registered under three separate filters, one per notification, so
        // each notification reloads the screen.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(dataFromPhoneReceiver, new IntentFilter(WearConstants.Notifications.MATCH_DATA_UPDATED));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(dataFromPhoneReceiver, new IntentFilter(WearConstants.Notifications.MATCH_TIMER_UPDATED));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(dataFromPhoneReceiver, new IntentFilter(WearConstants.Notifications.EVENTS_UPDATED));
    }

    @Override
    public void onSecondHalfCompleted() {
        sendTimerDataToPhone();
    }

    @Override
    public void onSecondHalfStarted() {
        sendTimerDataToPhone();
    }

    @Override
    public void onShowPenaltyShootout() {
        // Uses the loaded match's id, so a match must be bound when a shootout is requested.
        startActivity(PenaltyShootoutActivity.newIntent(getActivity(), match.getId()));
    }

    @Override
    public void onTimerPause() {
        sendTimerDataToPhone();
    }

    @Override
    public void onTimerResume() {
        sendTimerDataToPhone();
    }

    @Override
    public void onUndo() {
        // Undo redraws the scores and dots and resends timer and event data silently, without
        // progress or error dialogs.
        refreshUI();
        sendAllEventsToPhone();
    }

    /**
     * Lets the host bring the score and clocks back into view.
     */
    public void scrollScrollViewToTop() {
        scrollView.fullScroll(View.FOCUS_UP);
    }

    /**
     * Runs the same timer-then-events chain as the Send button but with showProgress false, so
     * success and failure are both silent.
     */
    public void sendAllEventsToPhone() {
        sendAllDataToPhone(match, false);
    }

    @Override
    public void updateUIWithHalfCompletedState(InProgressMatchStatus state) {
        if (getActivity() == null) return;
        if (match == null) return;
        if (state != InProgressMatchStatus.FIRST_HALF_CAN_BE_COMPLETED
                && state != InProgressMatchStatus.SECOND_HALF_CAN_BE_COMPLETED
                && state != InProgressMatchStatus.EXTRA_TIME_FIRST_HALF_CAN_BE_COMPLETED
                && state != InProgressMatchStatus.EXTRA_TIME_SECOND_HALF_CAN_BE_COMPLETED
                && state != InProgressMatchStatus.MATCH_CAN_BE_COMPLETED) {
            if (endHalfButton.getVisibility() != View.GONE) {
                endHalfButton.setVisibility(View.GONE);
            }
            return;
        }
        if (endHalfButton.getVisibility() != View.VISIBLE) {
            endHalfButton.setVisibility(View.VISIBLE);
        }
        endHalfButton.updateButtonState(state);
    }

    @Override
    public void updateUIWithPausedState(boolean paused) {
        if (isTimerPaused == paused) {
            return;
        }
        if (getActivity() == null) return;
        if (hasEnteredAmbient) {
            if (colorAnimation != null) {
                colorAnimation.removeAllUpdateListeners();
            }
            getView().setBackgroundColor(ContextCompat.getColor(getActivity(), android.R.color.black));
            return;
        }
        if (paused) {
            int colorFrom = ContextCompat.getColor(getActivity(), android.R.color.black);
            int colorTo = ContextCompat.getColor(getActivity(), R.color.timer_paused);

            // Created once and reused by every later pause; repeat and reverse mode make each
            // cycle fade out and back.
            if (colorAnimation == null) {
                colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
                colorAnimation.setDuration(1000); // milliseconds
                colorAnimation.setRepeatCount(ValueAnimator.INFINITE);
                colorAnimation.setRepeatMode(ValueAnimator.REVERSE);
            }

            // A new listener is added on each pause; the unpause and ambient branches remove them
            // all, so only one drives the background at a time.
            colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    // The animator can keep ticking after the view is destroyed.
                    if (getView() == null) return;
                    getView().setBackgroundColor((int) animator.getAnimatedValue());
                }
            });
            colorAnimation.start();
        } else {
            if (colorAnimation != null) {
                colorAnimation.removeAllUpdateListeners();
            }
            getView().setBackgroundColor(ContextCompat.getColor(getActivity(), android.R.color.black));
        }
        // Only reached outside ambient mode, so the early-return check compares against the last
        // state actually drawn.
        isTimerPaused = paused;
    }

    private void loadMatchIntoUI() {
        // Only the first row is shown; an empty table gives a null match.
        List<Match> matches = Match.getDao().queryForAll();
        match = matches.size() == 0 ? null : matches.get(0);
        if (match == null) {
            // With no match every child view is cleared, and the labels show "-" and "00:00"
            // placeholders.
            startStopButton.setMatch(null);
            endHalfButton.setMatch(null);
            homeTeamScoreTextView.setMatch(null);
            awayTeamScoreTextView.setMatch(null);
            homeTeamScoreTextView.setTeam(null);
            awayTeamScoreTextView.setTeam(null);

            homeTeamShortNameTextView.setText("-");
            awayTeamShortNameTextView.setText("-");

            actualTimeTextView.setText("00:00");
            elapsedTimeTextView.setText("00:00");
            homeSubstitutionDotView.setMatch(null);
            awaySubstitutionDotView.setMatch(null);
            homeSubstitutionDotView.setTeam(null);
            awaySubstitutionDotView.setTeam(null);
            substitutionsLayout.setMatch(null);
            return;
        } else {
            // Reloads both team rows so fields such as the short name are filled before they are
            // read below.
            Team.getDao().refresh(match.getHomeTeam());
            Team.getDao().refresh(match.getAwayTeam());
        }
        startStopButton.setMatch(match);
        endHalfButton.setMatch(match);
        homeTeamScoreTextView.setMatch(match);
        awayTeamScoreTextView.setMatch(match);
        homeTeamScoreTextView.setTeam(match.getHomeTeam());
        awayTeamScoreTextView.setTeam(match.getAwayTeam());

        homeTeamShortNameTextView.setText(match.getHomeTeam().getShortName());
        awayTeamShortNameTextView.setText(match.getAwayTeam().getShortName());

        // The actual-time view gets the activity, match and start/stop button, shows the button's
        // action in its label, and reports timer events to this fragment.
        actualTimeTextView.setActivity(getActivity());
        actualTimeTextView.setMatch(match);
        actualTimeTextView.setTimerOverviewButton(startStopButton);
        actualTimeTextView.setShowButtonActionInLabel(true);
        actualTimeTextView.setTimerCallback(this);

        // The elapsed-time view gets the same activity, match and button, but no callback, so only
        // the actual-time view drives the timer callbacks.
        elapsedTimeTextView.setActivity(getActivity());
        elapsedTimeTextView.setMatch(match);
        elapsedTimeTextView.setTimerOverviewButton(startStopButton);

        homeSubstitutionDotView.setMatch(match);
        awaySubstitutionDotView.setMatch(match);
        homeSubstitutionDotView.setTeam(match.getHomeTeam());
        awaySubstitutionDotView.setTeam(match.getAwayTeam());
        substitutionsLayout.setMatch(match);
    }

    private void refreshUI() {
        // The child views redraw even when no match is loaded; button visibility and state are
        // only updated when one is.
        homeTeamScoreTextView.updateScores();
        awayTeamScoreTextView.updateScores();
        homeSubstitutionDotView.updateDots();
        awaySubstitutionDotView.updateDots();
        substitutionsLayout.updateSubstitutionsList();

        if (match == null) return;

        if (match.getMatchStatusEnum() == MatchStatus.COMPLETED) {
            sendToPhoneButton.setVisibility(View.VISIBLE);
        } else {
            sendToPhoneButton.setVisibility(View.GONE);
        }

        endHalfButton.updateButtonState(match.inProgressMatchStatus());
    }

    /**
     * Sends timer data, then all event data through MainActivity, with the event send starting
     * only after the timer send reports success. Dialogs, toasts and alerts appear only when
     * showProgress is true.
     */
    private void sendAllDataToPhone(final Match match, final boolean showProgress) {
        // The host activity must be a MainActivity or this cast throws.
        final MainActivity mainActivity = (MainActivity)getActivity();
        // The dialog is built on every call but only shown when showProgress is set; it cannot be
        // cancelled, so it stays until a callback dismisses it.
        final ProgressDialog progress = new ProgressDialog(getActivity());
        progress.setTitle("");
        progress.setMessage("Please wait...");
        progress.setIndeterminate(true);
        progress.setCancelable(false);
        if (showProgress) {
            progress.show();
        }

        sendTimerDataToPhone(new WearableDataLayer.SendDataToPhoneCallback() {
            @Override
            public void onDataSent(boolean dataSent) {
                if (dataSent) {
                    // Team rows are reloaded again before the events are sent, since the send may
                    // run some time after loadMatchIntoUI.
                    Team.getDao().refresh(match.getHomeTeam());
                    Team.getDao().refresh(match.getAwayTeam());
                    mainActivity.sendAllEventDataToPhone(match, new WearableDataLayer.SendDataToPhoneCallback() {
                        @Override
                        public void onDataSent(boolean dataSent) {
                            if (dataSent) {
                                if (showProgress) {
                                    // The dialog is dismissed and the success toast is posted to
                                    // the UI thread, because these callbacks can arrive off that
                                    // thread.
                                    ViewHelper.dismissProgressDialog(progress);
                                    mainActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(getActivity(),"Match data sent to phone", Toast.LENGTH_LONG).show();
                                        }
                                    });
                                }
                            } else if (showProgress) {
                                showPhoneSyncErrorAlert(progress);
                            }
                        }
                    });
                } else if (showProgress) {
                    showPhoneSyncErrorAlert(progress);
                }
            }
        });
    }

    /**
     * Shared by both failure branches: closes the progress dialog first, then shows a dismiss-only
     * alert.
     */
    private void showPhoneSyncErrorAlert(ProgressDialog progress) {
        ViewHelper.dismissProgressDialog(progress);
        // The send callbacks run on a worker thread, so the alert is shown on the UI thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                alert.setTitle("Could not sync Match data to phone");
                alert.setPositiveButton("OK", null);
                alert.show();
            }
        });
    }

    /**
     * Sends with no callback, so the caller is never told whether the phone received it.
     */
    private void sendTimerDataToPhone() {
        sendTimerDataToPhone(null);
    }

    private void sendTimerDataToPhone(WearableDataLayer.SendDataToPhoneCallback listener) {
        // The host activity must be a WearableDataLayerActivity; the current match is turned into
        // a map by MatchManager.toTimerDataMap and sent to the MATCH_TIMER endpoint.
        WearableDataLayerActivity activity = (WearableDataLayerActivity)getActivity();

        activity.sendDataToPhone(WearConstants.EndPoints.MATCH_TIMER, MatchManager.toTimerDataMap(match), listener);
    }
}
