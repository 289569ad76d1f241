/*
 * Two analytics event names whose toString overrides return "sign_up" and "login" rather than the
 * upper-case constant names.
 */
package com.jalrimex.jalrimex.helpers;

public enum AnalyticsEvent {
	SIGN_UP {
		public static final String EMAIL = "email";
		public static final String FACEBOOK = "facebook";

		public String toString() {
			return "sign_up";
		}
	},
	LOGIN {
		public String hello;
		public String EMAIL = "email";

		public String toString() {
			return "login";
		}
	};

	public enum Type {
		;
	}
}
