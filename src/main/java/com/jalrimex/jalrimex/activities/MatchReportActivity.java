package com.jalrimex.jalrimex.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.jalrimex.jalrimex.R;
import com.jalrimex.jalrimex.common.model.dao.Match;
import com.jalrimex.jalrimex.common.model.dao.RLLocation;
import com.jalrimex.jalrimex.common.model.dao.Team;

import java.text.SimpleDateFormat;

/**
 * The report of a completed match: the score and winner, when and where it was played, and each
 * team's goals, cards and substitutions.
 */
public class MatchReportActivity extends RLActivity {

    private static final String MATCH_ID_INTENT_PARAM = "match_id";

    /**
     * The flag is taken from callers but nothing reads it.
     */
    public static Intent newIntent(Activity activity, long matchId, boolean flag) {
        Intent intent = new Intent(activity, MatchReportActivity.class);
        intent.putExtra(MATCH_ID_INTENT_PARAM, matchId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_match_report);
        setupToolbar();
        setTitle("Match Report");

        Match match = Match.getDao().queryForId(getIntent().getLongExtra(MATCH_ID_INTENT_PARAM, 0));
        Team homeTeam = match.getHomeTeam();
        Team awayTeam = match.getAwayTeam();
        Team.getDao().refresh(homeTeam);
        Team.getDao().refresh(awayTeam);

        ((TextView) findViewById(R.id.score_text_view)).setText(homeTeam.getFullName() + " " + match.scoreForTeam(homeTeam)
                + " - " + match.scoreForTeam(awayTeam) + " " + awayTeam.getFullName());
        Team winningTeam = match.winningTeam();
        ((TextView) findViewById(R.id.winner_text_view)).setText(winningTeam == null ? "Draw" : winningTeam.getFullName() + " won");
        if (match.getStartedAt() != null) {
            ((TextView) findViewById(R.id.date_text_view)).setText(new SimpleDateFormat("dd/MM/yy, h:mm aa").format(match.getStartedAt()));
        }
        RLLocation location = match.getLocation();
        if (location != null) {
            RLLocation.getDao().refresh(location);
            ((TextView) findViewById(R.id.location_text_view)).setText(location.getName());
        }

        showTeam(findViewById(R.id.home_team_report), match, homeTeam);
        showTeam(findViewById(R.id.away_team_report), match, awayTeam);
    }

    private static void showTeam(View report, Match match, Team team) {
        ((TextView) report.findViewById(R.id.team_name_text_view)).setText(team.getFullName());
        showSummary(report, R.id.goals_text_view, "Goals: ", match.goalSummaryForTeam(team));
        showSummary(report, R.id.cards_text_view, "Cards: ", match.cardSummaryForTeam(team));
        showSummary(report, R.id.substitutions_text_view, "Substitutions: ", match.substitutionSummaryForTeam(team));
    }

    // An empty summary is shown as "-", as on the timer's team pages.
    private static void showSummary(View report, int textViewId, String label, String summary) {
        ((TextView) report.findViewById(textViewId)).setText(label + (TextUtils.isEmpty(summary) ? "-" : summary));
    }
}
