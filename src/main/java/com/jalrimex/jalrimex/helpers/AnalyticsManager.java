/*
 * Sends app events and user properties to Firebase Analytics through one FirebaseAnalytics
 * instance, fetched for the given context. Each log method builds a fresh Bundle of string values
 * and logs it under a fixed event name. The match events share populateBundleForMatch, so they all
 * carry the same settings fields. logUserAuthentication also tags the user with a platform, a
 * sign-up method and an ID, and setHasWatchProperty records one more user property.
 */
package com.jalrimex.jalrimex.helpers;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.jalrimex.jalrimex.common.model.dao.Match;
import com.jalrimex.jalrimex.common.model.dao.Team;

public class AnalyticsManager
{
	private FirebaseAnalytics mFirebaseAnalytics;

	public AnalyticsManager(Context context)
	{
		// Obtain the FirebaseAnalytics instance.
		this.mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
	}

	/**
	 * Every value is stored as a string. The timer style is its lower-cased enum name, so
	 * COUNTDOWN becomes "countdown". The match and its timer style must not be null, because
	 * name() is called on the style.
	 */
	private void populateBundleForMatch(Bundle bundle, Match match)
	{
		bundle.putString("timer_style", match.getTimerStyle().name().toLowerCase());
		bundle.putString("half_length", String.valueOf(match.getHalfLength()));
		bundle.putString("extra_time_half_length", String.valueOf(match.getExtraTimeHalfLength()));
		bundle.putString("foul_codes_enabled", String.valueOf(match.getFoulCodesEnabled()));
		bundle.putString("penalty_shootout_enabled", String.valueOf(match.getRecordPenaltyShootout()));
	}

	public void logMatchCompleted(Match match)
	{
		Bundle bundle = new Bundle();
		populateBundleForMatch(bundle, match);
		mFirebaseAnalytics.logEvent("match_completed", bundle);
	}

	public void logMatchStarted(Match match)
	{
		Bundle bundle = new Bundle();
		populateBundleForMatch(bundle, match);
		mFirebaseAnalytics.logEvent("match_started", bundle);
	}

	public void logNewMatchAwayTeamSelected(Team team)
	{
		Bundle bundle = new Bundle();
		bundle.putString("team_name",  team.getFullName());
		bundle.putString("team_short_name",  team.getShortName());
		mFirebaseAnalytics.logEvent("new_match_away_team_selected", bundle);
	}

	public void logNewMatchCreated()
	{
		Bundle bundle = new Bundle();
		mFirebaseAnalytics.logEvent("new_match", bundle);
	}

	public void logNewMatchHomeTeamSelected(Team team)
	{
		Bundle bundle = new Bundle();
		bundle.putString("team_name",  team.getFullName());
		bundle.putString("team_short_name",  team.getShortName());
		mFirebaseAnalytics.logEvent("new_match_home_team_selected", bundle);
	}


	public void logNewMatchReady(Match match)
	{
		Bundle bundle = new Bundle();
		populateBundleForMatch(bundle, match);
		mFirebaseAnalytics.logEvent("new_match_ready", bundle);
	}

	public void logUserAuthentication(String userID, AuthType authType)
	{
		Bundle bundle = new Bundle();
		bundle.putString("auth_type",  authType.name().toLowerCase());
		mFirebaseAnalytics.logEvent("user_auth", bundle);

		mFirebaseAnalytics.setUserProperty("platform", "android");

		if (authType == AuthType.EMAIL_NEW_USER || authType == AuthType.EMAIL_EXISTING_USER)
		{
			mFirebaseAnalytics.setUserProperty("signed_up_with_email", String.valueOf(true));
		}
		else if (authType == AuthType.FACEBOOK_NEW_USER || authType == AuthType.FACEBOOK_EXISTING_USER)
		{
			mFirebaseAnalytics.setUserProperty("signed_up_with_facebook", String.valueOf(true));
		}
		mFirebaseAnalytics.setUserProperty("id", userID);
		mFirebaseAnalytics.setUserId(userID);
	}

	public void setHasWatchProperty(boolean hasWatch)
	{
		mFirebaseAnalytics.setUserProperty("has_watch", String.valueOf(hasWatch));
	}

	public enum AuthType
	{
		FACEBOOK_NEW_USER,
		FACEBOOK_EXISTING_USER,
		EMAIL_NEW_USER,
		EMAIL_EXISTING_USER
	}
}
