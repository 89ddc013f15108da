// Stand-in for Xiaomi MiPush's com.xiaomi.mipush.sdk.MiPushClient with the push service's side. It records the
// registration (getRegId) and the user accounts (getAllUserAccount), answers each command to the app's receiver (the
// PushMessageReceiver declared in the manifest) as the service does, and deliverMessage lets a run push a message to it.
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

	public static final String COMMAND_REGISTER = "register";
	public static final String COMMAND_SET_ACCOUNT = "set-account";
	public static final String COMMAND_UNSET_ACCOUNT = "unset-account";

	private static String appId;
	private static String regId;
	private static final List<String> userAccounts = new ArrayList<String>();

	public static void registerPush(Context context, String id, String appKey) {
		String registered;
		synchronized (MiPushClient.class) {
			appId = id;
			if (regId == null) {
				regId = UUID.randomUUID().toString().replace("-", "");
			}
			registered = regId;
		}
		Logger.log("register app " + id + ", regId " + registered);
		deliver(context, PushMessageReceiver.ACTION_COMMAND_RESULT, new MiPushCommandMessage(COMMAND_REGISTER,
				Collections.singletonList(registered), ErrorCode.SUCCESS, null));
	}

	public static void setUserAccount(Context context, String userAccount, String category) {
		synchronized (MiPushClient.class) {
			if (!userAccounts.contains(userAccount)) {
				userAccounts.add(userAccount);
			}
		}
		Logger.log("set account " + userAccount);
		deliver(context, PushMessageReceiver.ACTION_COMMAND_RESULT, new MiPushCommandMessage(COMMAND_SET_ACCOUNT,
				Collections.singletonList(userAccount), ErrorCode.SUCCESS, null));
	}

	public static void unsetUserAccount(Context context, String userAccount, String category) {
		synchronized (MiPushClient.class) {
			userAccounts.remove(userAccount);
		}
		Logger.log("unset account " + userAccount);
		deliver(context, PushMessageReceiver.ACTION_COMMAND_RESULT, new MiPushCommandMessage(COMMAND_UNSET_ACCOUNT,
				Collections.singletonList(userAccount), ErrorCode.SUCCESS, null));
	}

	public static synchronized String getRegId(Context context) {
		return regId;
	}

	public static synchronized List<String> getAllUserAccount(Context context) {
		return new ArrayList<String>(userAccounts);
	}

	/**
	 * Pushes a message to the app as the push service would: only once it registered and, when the message names a
	 * user account, only while that account is set. A pass-through message (passThrough 1) goes to
	 * onReceivePassThroughMessage, a notification to onNotificationMessageArrived. False when it is not delivered.
	 */
	public static boolean deliverMessage(Context context, MiPushMessage message) {
		synchronized (MiPushClient.class) {
			if (regId == null || (message.getUserAccount() != null && !userAccounts.contains(message.getUserAccount()))) {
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
