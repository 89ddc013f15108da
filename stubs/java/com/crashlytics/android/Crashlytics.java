// Stand-in for Crashlytics (com.crashlytics.android.Crashlytics), a Fabric kit: once started it records every
// uncaught exception (getCrashes) and logs it before the previous handler runs.
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

import io.fabric.sdk.android.Kit;

import java.util.ArrayList;
import java.util.List;

public class Crashlytics extends Kit {

	private static final List<String> crashes = new ArrayList<String>();
	private static boolean installed;

	@Override
	protected void onStart(Context context) {
		synchronized (crashes) {
			if (installed) {
				return;
			}
			installed = true;
		}
		final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable ex) {
				synchronized (crashes) {
					crashes.add(thread.getName() + ": " + ex);
				}
				Log.e("Crashlytics", "crash in " + thread.getName(), ex);
				if (previous != null) {
					previous.uncaughtException(thread, ex);
				}
			}
		});
	}

	public static List<String> getCrashes() {
		synchronized (crashes) {
			return new ArrayList<String>(crashes);
		}
	}
}
