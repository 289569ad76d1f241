/*
 * Shows one team's recorded goals, cards and substitutions for a match, with buttons that open the
 * screens for recording each kind of event. The side (home or away) and the match id come from the
 * fragment arguments. onActivityCreated wires the three buttons, loads the match and both teams,
 * then fills in the summaries. Each button first checks that the match exists and is in progress,
 * showing a dialog if not, and starts its screen from the host activity. updateUI reloads the
 * match and redraws the summaries on resume, and whenever the fragment becomes visible after
 * setup.
 */
package com.jalrimex.jalrimex.activities.timer;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.jalrimex.jalrimex.R;
import com.jalrimex.jalrimex.activities.timer.record.RecordCardActivity;
import com.jalrimex.jalrimex.activities.timer.record.RecordGoalActivity;
import com.jalrimex.jalrimex.activities.timer.record.RecordSubstitutionActivity;
import com.jalrimex.jalrimex.common.activities.TeamType;
import com.jalrimex.jalrimex.common.model.dao.Match;
import com.jalrimex.jalrimex.common.model.dao.MatchStatus;
import com.jalrimex.jalrimex.common.model.dao.Team;

public class TimerRecordFragment extends Fragment {
    public static final String MATCH_EVENT_RECORDED_INTENT_RESULT = "match_event_recorded";
    private static final String TEAM_TYPE_FRAGMENT_ARG = "team_type";
    private static final String MATCH_ID_FRAGMENT_ARG = "match_id";
    private View substitutionLayout;
    private TextView goalDetailTextView;
    private TextView cardDetailTextView;
    private TextView substitutionDetailTextView;
    /**
     * True only after onActivityCreated has found the match; setUserVisibleHint checks it.
     */
    private boolean viewCreated;
    private Team team;
    /**
     * The side not recorded for; only the goal screen receives it.
     */
    private Team opposingTeam;
    private Match match;

    public TimerRecordFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param teamType The type of team assigned to this fragment
     * @param matchId The matchId
     */
    public static TimerRecordFragment newFragment(TeamType teamType, long matchId) {
        TimerRecordFragment fragment = new TimerRecordFragment();
        Bundle bundle = new Bundle();
        // TeamType is stored as a Serializable and cast back when read. The long matchId is boxed
        // and read with getLong, which defaults to -1.
        bundle.putSerializable(TEAM_TYPE_FRAGMENT_ARG, teamType);
        bundle.putSerializable(MATCH_ID_FRAGMENT_ARG, matchId);

        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Returns true after showing a dialog when recording is not allowed, and false only for an
     * IN_PROGRESS match. The checks run null first, then COMPLETED before the general
     * not-in-progress case, so a completed match gets its own message.
     */
    private boolean showNoMatchesReadyOrInProgressError() {
        if (match == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("No Matches ready");
            builder.setMessage("Please configure a match and set it as ready before starting a match");
            builder.setPositiveButton("OK", null);
            builder.show();
            return true;
        }
        // If the match is completed then we cannot record events
        else if (match.getMatchStatusEnum() == MatchStatus.COMPLETED) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("Match completed");
            builder.setMessage("Cannot record data for a completed match");
            builder.setPositiveButton("OK", null);
            builder.show();
            return true;
        }
        // If the match is not in progress we cannot record events
        else if (match.getMatchStatusEnum() != MatchStatus.IN_PROGRESS) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("No Matches in progress");
            builder.setMessage("Please start a match before recording data");
            builder.setPositiveButton("OK", null);
            builder.show();
            return true;
        }
        else {
            return false;
        }
    }

    private void updateUI() {
        // Also reached from onResume when the argument was missing or no match was found.
        if (match == null) {
            // Show the substitutions when there is no match
            substitutionLayout.setVisibility(View.VISIBLE);

            return;
        }

        // Reloads the match so events saved by the recording screens appear on return.
        Match.getDao().refresh(match);

        // INVISIBLE keeps the layout's space, so the other rows do not shift when substitutions
        // are turned off.
        substitutionLayout.setVisibility(match.getRecordSubstitution() ? View.VISIBLE : View.INVISIBLE);

        // Set the goal summary
        String goalSummary = match.goalSummaryForTeam(team);
        // isEmpty is true for both null and an empty string, so a team with nothing recorded shows
        // a dash.
        goalDetailTextView.setText(TextUtils.isEmpty(goalSummary) ? "-" : goalSummary);

        // Set the card summary
        String cardSummary = match.cardSummaryForTeam(team);
        cardDetailTextView.setText(TextUtils.isEmpty(cardSummary) ? "-" : cardSummary);

        // Set the substitution summary
        String substitutionSummary = match.substitutionSummaryForTeam(team);
        substitutionDetailTextView.setText(TextUtils.isEmpty(substitutionSummary) ? "-" : substitutionSummary);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Looked up here because this is the only method that sets its text.
        TextView teamShortNameTextView = getView().findViewById(R.id.team_short_name_text_view);

        ((FloatingActionButton) getView().findViewById(R.id.record_goal_fab)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null match stops at the first dialog, so the match and team getters below only
                // run for an in-progress match.
                if (!showNoMatchesReadyOrInProgressError()) {
                    // Launch and pass the matchId, team record for and team record against
                    getActivity().startActivityForResult(RecordGoalActivity.newIntent(getActivity(), match.getId(), team.getId(), opposingTeam.getId()), 6001);
                }
            }
        });
        ((FloatingActionButton) getView().findViewById(R.id.record_card_fab)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!showNoMatchesReadyOrInProgressError()) {
                    // Launch the card activity with the team being recorded for
                    getActivity().startActivityForResult(RecordCardActivity.newIntent(getActivity(), match.getId(), team.getId()), 6001);
                }
            }
        });
        ((FloatingActionButton) getView().findViewById(R.id.record_substitution_fab)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The status check comes before the substitution flag check, so match is non-null
                // when the flag is read.
                if (showNoMatchesReadyOrInProgressError()) {
                    return;
                }

                if (!match.getRecordSubstitution()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("Substitutions disabled for this match");
                    builder.setPositiveButton("OK", null);
                    builder.show();
                    return;
                }

                // All three screens share request code 6001 and are started from the activity, so
                // the result goes to the activity rather than this fragment.
                getActivity().startActivityForResult(RecordSubstitutionActivity.newIntent(getActivity(), match.getId(), team.getId()), 6001);
            }
        });

        // The buttons above are already wired. Returning here leaves match null and viewCreated
        // false, so taps show the no-match dialog.
        long matchId = getArguments().getLong(MATCH_ID_FRAGMENT_ARG, -1);
        if (matchId == -1) {
            return;
        }

        match = Match.getDao().queryForId(matchId);

        if (match == null) {
            return;
        }

        // Determine the team to use for this fragment
        TeamType teamType = (TeamType) getArguments().getSerializable(TEAM_TYPE_FRAGMENT_ARG);
        // Any type other than HOME, including a missing one, selects the away team. For example,
        // HOME gives team = home and opposingTeam = away.
        team = teamType == TeamType.HOME ? match.getHomeTeam() : match.getAwayTeam();
        opposingTeam = teamType == TeamType.HOME ? match.getAwayTeam() : match.getHomeTeam();

        // Reloads both team rows, including the short name set next.
        Team.getDao().refresh(team);
        Team.getDao().refresh(opposingTeam);

        teamShortNameTextView.setText(team.getShortName().toUpperCase());

        updateUI();

        viewCreated = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_timer_record, container, false);
        goalDetailTextView = view.findViewById(R.id.goal_details_text_view);
        cardDetailTextView = view.findViewById(R.id.card_details_text_view);
        substitutionDetailTextView = view.findViewById(R.id.substitution_details_text_view);
        substitutionLayout = view.findViewById(R.id.substitutions_layout);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after onActivityCreated and again on return from a recording screen, so the
        // summaries pick up new events.
        updateUI();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Ignored until onActivityCreated has loaded the match.
        if (isVisibleToUser && viewCreated) {
            updateUI();
        }
    }
}
