/*
 * Shows one team's recording screen on the wearable, with buttons that start the goal, yellow
 * card, red card and substitution recording activities for the first match stored locally.
 * onCreateView binds the views. onActivityCreated wires the click listeners, builds the update
 * receiver and does a first load. onResume registers that receiver for match-data broadcasts and
 * onPause removes it again. Each load reads the match, picks this fragment's team and the opposing
 * team from the home/away argument, and toggles the substitution button. Every button first checks
 * that a match exists and is in progress before it starts an activity for a result.
 */
package com.jalrimex.jalrimex.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.jalrimex.jalrimex.R;
import com.jalrimex.jalrimex.activities.record.RecordCardActivity;
import com.jalrimex.jalrimex.activities.record.RecordGoalActivity;
import com.jalrimex.jalrimex.activities.record.RecordSubstitutionActivity;
import com.jalrimex.jalrimex.common.activities.TeamType;
import com.jalrimex.jalrimex.common.model.dao.FoulCodeType;
import com.jalrimex.jalrimex.common.model.dao.Match;
import com.jalrimex.jalrimex.common.model.dao.MatchStatus;
import com.jalrimex.jalrimex.common.model.dao.Team;
import com.jalrimex.jalrimex.common.networking.WearConstants;

import java.util.List;

public class TimerRecordFragment extends RLWearFragment {
    /**
     * Extra key that the record activities set to true in their result intent after they save an
     * event.
     */
    public static final String MATCH_EVENT_RECORDED_INTENT_RESULT = "match_event_recorded";

    // A wearable does not update the match data itself so make sure you listen
    // to the broadcast receiver to read any new match data
    private BroadcastReceiver matchDetailsUpdatedBroadcastReceiver;

    /**
     * Bundle key for the TeamType that newFragment stores and loadMatchAndTeamIntoUI reads back.
     */
    private static final String TEAM_TYPE_FRAGMENT_ARG = "team_type";
    private TextView teamShortNameTextView;
    /**
     * Reset on every load and null when no match is stored; team and opposingTeam keep their
     * previous values in that case.
     */
    private Match match;
    private Team team;
    private Team opposingTeam;
    private AppCompatButton recordGoalButton;
    private AppCompatButton recordSubstitutionButton;
    private AppCompatImageButton recordYellowCardButton;
    private AppCompatImageButton recordRedCardButton;

    /**
     * Runs from onActivityCreated, onResume, onPageSelected and the broadcast receiver, so the
     * screen is rebuilt from the database each time the data may have changed.
     */
    private void loadMatchAndTeamIntoUI() {
        // Only the first stored match is used
        List<Match> matches = Match.getDao().queryForAll();
        // An empty table gives null here instead of letting get(0) throw.
        this.match = matches.size() == 0 ? null : matches.get(0);
        if (this.match == null) {
            // Show all buttons if there is no match
            recordSubstitutionButton.setVisibility(View.VISIBLE);
            // Returns before the arguments are read, so team, opposingTeam and the short name
            // label keep whatever the last successful load set.
            return;
        }

        // INVISIBLE hides the button but keeps its space in the layout, so the other buttons do
        // not shift.
        recordSubstitutionButton.setVisibility(this.match.getRecordSubstitution() ? View.VISIBLE : View.INVISIBLE);
        // Needs the arguments that newFragment sets; a fragment built any other way has no
        // arguments here.
        TeamType teamType = (TeamType)getArguments().getSerializable(TEAM_TYPE_FRAGMENT_ARG);
        // Any value other than HOME, null included, makes the away team this fragment's team and
        // the home team the opposing one.
        this.team = (teamType == TeamType.HOME ? this.match.getHomeTeam() : this.match.getAwayTeam());
        this.opposingTeam = (teamType == TeamType.HOME ? this.match.getAwayTeam() : this.match.getHomeTeam());
        // Refreshing reloads both team rows from the database so fields such as the short name are
        // filled in before they are read below.
        Team.getDao().refresh(team);
        Team.getDao().refresh(opposingTeam);
        teamShortNameTextView.setText(team.getShortName().toUpperCase());
    }

    /**
     * Use this factory rather than the constructor so the team type argument that every load reads
     * is always present.
     */
    public static TimerRecordFragment newFragment(TeamType teamType) {
        TimerRecordFragment fragment = new TimerRecordFragment();
        Bundle args = new Bundle();
        args.putSerializable(TEAM_TYPE_FRAGMENT_ARG, teamType);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns true and shows a dialog whenever recording must not go ahead, and returns false only
     * for an IN_PROGRESS match. For example, a COMPLETED match gets the "Match completed" dialog,
     * while any other status that is not in progress gets the same title as having no match at
     * all.
     */
    private boolean showNoMatchesReadyOrInProgressError() {
        if (this.match == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("No Match received from phone");
            builder.setPositiveButton("OK", null);
            builder.show();
            return true;
        }

        if (this.match.getMatchStatusEnum() == MatchStatus.COMPLETED) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("Match completed");
            builder.setMessage("Cannot record data for a completed match");
            builder.setPositiveButton("OK", null);
            builder.show();
            return true;
        }

        if (this.match.getMatchStatusEnum() != MatchStatus.IN_PROGRESS) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("No Match received from phone");
            builder.setPositiveButton("OK", null);
            builder.show();
            return true;
        }

        return false;
    }

    /**
     * Runs after onCreateView, so the button fields are already bound, and before onResume, so the
     * receiver exists by the time onResume registers it.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        recordGoalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (showNoMatchesReadyOrInProgressError())
                    return;

                Intent intent = RecordGoalActivity.newIntent(getActivity(), match.getId(), team.getId(), opposingTeam.getId());
                // Started from the host activity, so the result goes to that activity's
                // onActivityResult and not this fragment's; all four buttons use request code
                // 6001.
                getActivity().startActivityForResult(intent, 6001);
            }
        });

        recordYellowCardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (showNoMatchesReadyOrInProgressError())
                    return;

                Intent intent = RecordCardActivity.newIntent(getActivity(), match.getId(), team.getId(), FoulCodeType.YELLOW_CARD);
                getActivity().startActivityForResult(intent, 6001);
            }
        });

        recordRedCardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (showNoMatchesReadyOrInProgressError())
                    return;

                Intent intent = RecordCardActivity.newIntent(getActivity(), match.getId(), team.getId(), FoulCodeType.RED_CARD);
                getActivity().startActivityForResult(intent, 6001);
            }
        });

        recordSubstitutionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (showNoMatchesReadyOrInProgressError())
                    return;

                // Re-reads the match's substitution flag at click time and shows a dialog instead
                // of launching when substitutions are off.
                if (!match.getRecordSubstitution()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage("Substitutions disabled for this match");
                    builder.setPositiveButton("OK", null);
                    builder.show();
                    return;
                }

                Intent intent = RecordSubstitutionActivity.newIntent(getActivity(), match.getId(), team.getId());
                getActivity().startActivityForResult(intent, 6001);
            }
        });

        // Reload the match and team whenever updated match data is broadcast
        matchDetailsUpdatedBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                loadMatchAndTeamIntoUI();
            }
        };

        // The first load fills the UI from stored data without waiting for a broadcast.
        loadMatchAndTeamIntoUI();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_timer_record, container, false);
        teamShortNameTextView = view.findViewById(R.id.team_short_name_text_view);
        recordGoalButton = view.findViewById(R.id.record_goal_button);
        recordYellowCardButton = view.findViewById(R.id.record_yellow_card_button);
        recordRedCardButton = view.findViewById(R.id.record_red_card_button);
        recordSubstitutionButton = view.findViewById(R.id.record_substitution_button);
        return view;
    }

    @Override
    public void onPageSelected() {
        super.onPageSelected();

        // Reload the match data
        loadMatchAndTeamIntoUI();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Matches the registration in onResume, so updates are only handled while the fragment is
        // resumed.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(matchDetailsUpdatedBroadcastReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // LocalBroadcastManager delivers only broadcasts sent inside this process. The reload
        // afterwards picks up any updates that arrived while the fragment was paused and
        // unregistered.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(matchDetailsUpdatedBroadcastReceiver, new IntentFilter(WearConstants.Notifications.MATCH_DATA_UPDATED));
        loadMatchAndTeamIntoUI();
    }

}
