// Stand-in for the Facebook Android SDK 4.x com.facebook.FacebookSdk: keeps the application id and context.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

	private static String applicationId;
	private static Context applicationContext;

	public static synchronized boolean isInitialized() {
		return applicationContext != null;
	}

	public static synchronized void setApplicationId(String id) {
		applicationId = id;
	}

	public static synchronized String getApplicationId() {
		return applicationId;
	}

	public static synchronized void sdkInitialize(Context context) {
		applicationContext = context.getApplicationContext();
	}
}
