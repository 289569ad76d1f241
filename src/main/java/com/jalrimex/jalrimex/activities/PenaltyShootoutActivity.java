package com.jalrimex.jalrimex.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.jalrimex.jalrimex.R;
import com.jalrimex.jalrimex.activities.record.RecordPenaltyShootoutFragment;
import com.jalrimex.jalrimex.common.activities.TeamType;
import com.jalrimex.jalrimex.common.model.MatchManager;
import com.jalrimex.jalrimex.common.model.dao.Match;
import com.jalrimex.jalrimex.common.model.dao.MatchStatus;
import com.jalrimex.jalrimex.common.networking.WearConstants;
import com.jalrimex.jalrimex.helpers.RecordPenaltyShootoutListener;

/**
 * The watch's penalty shoot-out screen: a kick page for each team. The kick that completes the
 * shoot-out completes the match, sends its timer to the phone and closes the screen.
 */
public class PenaltyShootoutActivity extends WearableDataLayerActivity implements RecordPenaltyShootoutListener {

    private static final String MATCH_ID_INTENT_PARAM = "match_id";

    private long matchId;

    public static Intent newIntent(Context context, long matchId) {
        Intent intent = new Intent(context, PenaltyShootoutActivity.class);
        intent.putExtra(MATCH_ID_INTENT_PARAM, matchId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_penalty_shootout);

        matchId = getIntent().getLongExtra(MATCH_ID_INTENT_PARAM, -1);
        RecordPenaltyShootoutFragment homeFragment = RecordPenaltyShootoutFragment.newFragment(TeamType.HOME, matchId);
        RecordPenaltyShootoutFragment awayFragment = RecordPenaltyShootoutFragment.newFragment(TeamType.AWAY, matchId);
        homeFragment.setListener(this);
        awayFragment.setListener(this);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.home_container, homeFragment)
                .replace(R.id.away_container, awayFragment)
                .commit();
    }

    @Override
    public void penaltyShootoutRecordedCallback() {
        Match match = Match.getDao().queryForId(matchId);
        if (match.isPenaltyShootoutComplete()) {
            match.setMatchStatusEnum(MatchStatus.COMPLETED);
            Match.getDao().update(match);
            sendDataToPhone(WearConstants.EndPoints.MATCH_TIMER, MatchManager.toTimerDataMap(match), null);
            finish();
        }
    }
}
