// Stand-in for Crashlytics (com.crashlytics.android.Crashlytics), a Fabric kit: once started it logs every
// uncaught exception before the previous handler runs.
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

	private static boolean installed;

	@Override
	protected void onStart(Context context) {
		synchronized (Crashlytics.class) {
			if (installed) {
				return;
			}
			installed = true;
		}
		final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable ex) {
				// Logs to logcat only; the real Crashlytics also uploads crash reports.
				Log.e("Crashlytics", "crash in " + thread.getName(), ex);
				if (previous != null) {
					previous.uncaughtException(thread, ex);
				}
			}
		});
	}
}
