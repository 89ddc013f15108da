// Stand-in for Xiaomi MiPush's com.xiaomi.mipush.sdk.Logger: the app's logger, which MiPushClient writes to.
package com.xiaomi.mipush.sdk;

import android.content.Context;

import com.xiaomi.channel.commonutils.logger.LoggerInterface;

public class Logger {

	private static LoggerInterface logger;

	public static synchronized void setLogger(Context context, LoggerInterface newLogger) {
		logger = newLogger;
		logger.setTag("MiPush");
	}

	public static synchronized void disablePushFileLog(Context context) {
	}

	static synchronized void log(String content) {
		if (logger != null) {
			logger.log(content);
		}
	}
}
