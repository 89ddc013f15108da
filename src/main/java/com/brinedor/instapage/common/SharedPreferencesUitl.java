/*
 * Reads and writes string and int values in the app's default SharedPreferences, fetched through
 * the application context on every call.
 */
package com.brinedor.instapage.common;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.brinedor.instapage.InstaPageApplication;

public class SharedPreferencesUitl {

	private static SharedPreferences getUserDefaults() {
		return PreferenceManager.getDefaultSharedPreferences(InstaPageApplication.getContext());
	}

	public static String getUserDefaultString(String key, String defaultValue) {
		return getUserDefaults().getString(key, defaultValue);
	}

	public static void setUserDefaultString(String key, String value) {
		// commit writes synchronously on the calling thread before returning; its success flag is
		// ignored.
		getUserDefaults().edit().putString(key, value).commit();
	}

	public static int getUserDefaultInteger(String key, int defaultValue) {
		return getUserDefaults().getInt(key, defaultValue);
	}

	public static void setUserDefaultInteger(String key, int value) {
		getUserDefaults().edit().putInt(key, value).commit();
	}
}
