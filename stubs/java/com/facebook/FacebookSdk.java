// Stand-in for the Facebook Android SDK 4.x com.facebook.FacebookSdk: keeps the application context.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

	private static Context applicationContext;

	public static synchronized boolean isInitialized() {
		return applicationContext != null;
	}

	public static synchronized void setApplicationId(String id) {
	}

	public static synchronized void sdkInitialize(Context context) {
		applicationContext = context.getApplicationContext();
	}
}
