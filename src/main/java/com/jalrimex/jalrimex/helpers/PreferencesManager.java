package com.jalrimex.jalrimex.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Calendar;

/**
 * Reads and writes the app's stored settings in the shared preference file. Getters return an
 * empty string when nothing is stored.
 */
public class PreferencesManager
{
	private final SharedPreferences preferences;

	public PreferencesManager(Context context)
	{
		preferences = context.getSharedPreferences(Config.SharedPreferencesKeys.PREFERENCE_FILE, Context.MODE_PRIVATE);
	}

	/**
	 * The expiry is kept in milliseconds since the epoch.
	 */
	public void storeTokenAndExpiryDate(String token, Calendar expiryDate)
	{
		preferences.edit()
				.putString(Config.SharedPreferencesKeys.TOKEN, token)
				.putLong(Config.SharedPreferencesKeys.TOKEN_EXPIRY, expiryDate.getTimeInMillis())
				.apply();
	}

	public String getToken()
	{
		return preferences.getString(Config.SharedPreferencesKeys.TOKEN, "");
	}

	/**
	 * True when a token is stored and its expiry has not passed.
	 */
	public boolean hasUnexpiredToken()
	{
		return !getToken().isEmpty()
				&& preferences.getLong(Config.SharedPreferencesKeys.TOKEN_EXPIRY, 0) > System.currentTimeMillis();
	}

	public void storeGooglePlayLicenseKey(String googlePlayLicenseKey)
	{
		preferences.edit().putString(Config.SharedPreferencesKeys.GOOGLE_PLAY_LICENSE_KEY, googlePlayLicenseKey).apply();
	}

	public String getGooglePlayLicenseKey()
	{
		return preferences.getString(Config.SharedPreferencesKeys.GOOGLE_PLAY_LICENSE_KEY, "");
	}

	public void storeSportType(String sportType)
	{
		preferences.edit().putString(Config.SharedPreferencesKeys.SPORT_TYPE_KEY, sportType).apply();
	}

	public String getSportType()
	{
		return preferences.getString(Config.SharedPreferencesKeys.SPORT_TYPE_KEY, "");
	}
}
