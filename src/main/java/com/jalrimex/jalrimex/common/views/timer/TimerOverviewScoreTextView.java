/*
 * A text view that shows one team's score in a match. The caller binds the match and team with
 * setMatch and setTeam, then calls updateScores to refresh the text. The ambient handler changes
 * only colours.
 */
package com.jalrimex.jalrimex.common.views.timer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.jalrimex.jalrimex.common.model.dao.Match;
import com.jalrimex.jalrimex.common.model.dao.MatchStatus;
import com.jalrimex.jalrimex.common.model.dao.Team;

public class TimerOverviewScoreTextView extends TextView
{
	private Match match;
	private Team team;
	private boolean isAmbient;

	public TimerOverviewScoreTextView(Context context) {
		super(context);

		commonConstructor();
	}

	public TimerOverviewScoreTextView(Context context, AttributeSet attrs) {
		super(context, attrs);

		commonConstructor();
	}

	public TimerOverviewScoreTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		commonConstructor();
	}


	public TimerOverviewScoreTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);

		commonConstructor();
	}

	private void commonConstructor()
	{
	}

	public Match getMatch() {
		return match;
	}

	public Team getTeam() {
		return team;
	}

	/**
	 * White text in both modes; the background is black when ambient and transparent otherwise.
	 */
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

	public void setMatch(Match match) {
		this.match = match;
	}

	public void setTeam(Team team) {
		this.team = team;
	}

	/**
	 * A missing match or a READY match shows "0". Any status other than IN_PROGRESS leaves the
	 * current text unchanged. An in-progress match shows scoreForTeam(team) as a decimal string,
	 * so the team should be set before this runs.
	 */
	public void updateScores()
	{
		if (match == null)
		{
			this.setText("0");
			return;
		}
		if (match.getMatchStatusEnum() == MatchStatus.READY)
		{
			this.setText("0");
			return;
		}
		if (match.getMatchStatusEnum() != MatchStatus.IN_PROGRESS)
		{
			//Unsupported state
			return;
		}

		this.setText(match.scoreForTeam(team) + "");
	}
}
