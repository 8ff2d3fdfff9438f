/*
 * Maps each login kind to the string kept under the session type key in preferences, and maps it
 * back; an unrecognised stored string reads as NOT_LOGGED_IN instead of failing.
 */
package com.talronor.wszystko.session;

import android.util.Log;

public enum LoggedInType {
	NOT_LOGGED_IN("not_logged_in"), EMAIL("email"), PHONE("phone"), FACEBOOK("facebook");
	private String value;

	LoggedInType(String value) {
		this.value = value;
	}

	/**
	 * Linear search over the constants; a null value also ends at NOT_LOGGED_IN, because
	 * equals(null) is false.
	 */
	public static LoggedInType fromValue(String value) {
		for (LoggedInType type : LoggedInType.values()) {
			if (type.getValue()
					.equals(value)) {
				return type;
			}
		}
		Log.e("SocialMedia", "Unknown LoggedInType value passed as the parameter = [" + value
				+ "]. Not logged in status returned.");
		return LoggedInType.NOT_LOGGED_IN;
	}

	public String getValue() {
		return value;
	}
}
