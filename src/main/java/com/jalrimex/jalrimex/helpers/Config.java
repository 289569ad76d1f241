/*
 * Holds the key names used for shared-preference entries, plus the preference file name, as
 * constants. Other code reads them as Config.SharedPreferencesKeys fields, such as the
 * GOOGLE_PLAY_LICENSE_KEY entry.
 */
package com.jalrimex.jalrimex.helpers;

/*
* Config contains default keys and values
* */
public class Config {

	/**
	 * Although this is an inner class, it declares only static constants, so they are read without
	 * an instance.
	 */
	public class SharedPreferencesKeys
	{
		public static final String TOKEN = "TOKEN";
		public static final String TOKEN_EXPIRY = "TOKEN_EXPIRY";
		public static final String SPORT_TYPE_KEY = "SPORT_TYPE_KEY";
		public static final String PREFERENCE_FILE = "com.jalrimex.jalrimex.PREFERENCE_FILE_KEY";

		public static final String FRESHCHAT_APP_ID = "YOUR_FRESHCHAT_APP_ID";
		public static final String FRESHCHAT_APP_KEY = "YOUR_FRESHCHAT_APP_KEY";

		public static final String USER_PREMIUM_EXPIRY = "USER_PREMIUM_EXPIRY";

		public static final String GOOGLE_PLAY_LICENSE_KEY = "GOOGLE_PLAY_LICENSE_KEY";
	}
}
