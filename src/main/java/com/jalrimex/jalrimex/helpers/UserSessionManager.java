package com.jalrimex.jalrimex.helpers;

import android.content.Context;

/**
 * Holds the signed-in user's session: the mobile number read from the server, and the stored token
 * with its expiry.
 */
public class UserSessionManager
{
	public static String userMobileNumber = null;

	private final Context context;

	public UserSessionManager(Context context)
	{
		this.context = context;
	}

	/**
	 * Forgets the token, its expiry and the mobile number.
	 */
	public void logout()
	{
		context.getSharedPreferences(Config.SharedPreferencesKeys.PREFERENCE_FILE, Context.MODE_PRIVATE).edit()
				.remove(Config.SharedPreferencesKeys.TOKEN)
				.remove(Config.SharedPreferencesKeys.TOKEN_EXPIRY)
				.apply();
		userMobileNumber = null;
	}
}
