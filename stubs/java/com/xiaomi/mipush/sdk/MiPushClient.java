// Stand-in for Xiaomi MiPush's com.xiaomi.mipush.sdk.MiPushClient with the push service's side. It logs the
// registration and the user accounts, answers the registration to the app's receiver (the PushMessageReceiver declared
// in the manifest) as the service does, and deliverMessage lets a run push a message to it.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public abstract class MiPushClient {

	private static String regId;

	public static void registerPush(Context context, String id, String appKey) {
		String registered;
		synchronized (MiPushClient.class) {
			if (regId == null) {
				regId = UUID.randomUUID().toString().replace("-", "");
			}
			registered = regId;
		}
		Logger.log("register app " + id + ", regId " + registered);
		deliver(context, PushMessageReceiver.ACTION_REGISTER_RESULT, new MiPushCommandMessage("register",
				Collections.singletonList(registered)));
	}

	public static void setUserAccount(Context context, String userAccount, String category) {
		Logger.log("set account " + userAccount);
	}

	public static void unsetUserAccount(Context context, String userAccount, String category) {
		Logger.log("unset account " + userAccount);
	}

	/**
	 * Pushes a message to the app as the push service would: only once it registered. A pass-through message
	 * (passThrough 1) goes to onReceivePassThroughMessage, a notification to onNotificationMessageArrived. False when it
	 * is not delivered.
	 */
	public static boolean deliverMessage(Context context, MiPushMessage message) {
		synchronized (MiPushClient.class) {
			if (regId == null) {
				return false;
			}
		}
		Logger.log("message " + message);
		deliver(context, message.getPassThrough() == 1 ? PushMessageReceiver.ACTION_RECEIVE_MESSAGE
				: PushMessageReceiver.ACTION_MESSAGE_ARRIVED, message);
		return true;
	}

	/** Hands the payload, on the main thread, to each PushMessageReceiver the app's manifest declares. */
	private static void deliver(Context context, String action, Serializable payload) {
		final Context app = context.getApplicationContext();
		final Intent intent = new Intent(action).setPackage(app.getPackageName()).putExtra(PushMessageReceiver.EXTRA_PAYLOAD, payload);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				List<PushMessageReceiver> receivers = new ArrayList<PushMessageReceiver>();
				try {
					ActivityInfo[] declared = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_RECEIVERS).receivers;
					for (int i = 0; declared != null && i < declared.length; i++) {
						Class<?> receiverClass = Class.forName(declared[i].name, true, app.getClassLoader());
						if (PushMessageReceiver.class.isAssignableFrom(receiverClass)) {
							receivers.add((PushMessageReceiver) receiverClass.newInstance());
						}
					}
				} catch (Exception e) {
					Log.e("MiPushClient", "cannot reach the app's push receiver", e);
				}
				for (PushMessageReceiver receiver : receivers) {
					receiver.onReceive(app, intent);
				}
			}
		});
	}
}
