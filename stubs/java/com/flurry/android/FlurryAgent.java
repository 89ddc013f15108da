// Stand-in for the Flurry Analytics SDK (com.flurry.android.FlurryAgent): keeps the settings it is told in memory
// (read them with getContinueSessionMillis/isReportLocation) and logs sessions and events to logcat under "FlurryAgent".
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public final class FlurryAgent {

	private static final String TAG = "FlurryAgent";

	private static long continueSessionMillis = 10000;
	private static boolean reportLocation = true;
	private static int openContexts;
	private static int sessionCount;
	private static long lastEnd;

	private FlurryAgent() {
	}

	public static synchronized void setContinueSessionMillis(long millis) {
		continueSessionMillis = millis;
	}

	public static synchronized void setReportLocation(boolean report) {
		reportLocation = report;
	}

	/** A new session starts unless the last one ended less than continueSessionMillis ago. */
	public static synchronized void onStartSession(Context context, String key) {
		if (openContexts == 0 && (sessionCount == 0 || System.currentTimeMillis() - lastEnd > continueSessionMillis)) {
			sessionCount++;
			Log.i(TAG, "session " + sessionCount + " started, key " + key);
		}
		openContexts++;
	}

	public static synchronized void onEndSession(Context context) {
		if (openContexts > 0 && --openContexts == 0) {
			lastEnd = System.currentTimeMillis();
		}
	}

	public static void logEvent(String eventId) {
		logEvent(eventId, null);
	}

	public static synchronized void logEvent(String eventId, Map<String, String> parameters) {
		String event = parameters == null ? eventId : eventId + " " + new TreeMap<String, String>(parameters);
		Log.i(TAG, "event " + event);
	}

	public static synchronized long getContinueSessionMillis() {
		return continueSessionMillis;
	}

	public static synchronized boolean isReportLocation() {
		return reportLocation;
	}
}
