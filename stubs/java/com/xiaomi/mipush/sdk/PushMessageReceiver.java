// Stand-in for Xiaomi MiPush's com.xiaomi.mipush.sdk.PushMessageReceiver, the base of the app's push receiver: onReceive
// hands what the push client delivers (MiPushClient) to the method for its kind.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {

	/**
	 * These action names belong to this stub; MiPush broadcasts com.xiaomi.mipush intents instead.
	 */
	static final String ACTION_RECEIVE_MESSAGE = "receive message";
	static final String ACTION_MESSAGE_ARRIVED = "message arrived";
	static final String ACTION_REGISTER_RESULT = "register result";
	static final String EXTRA_PAYLOAD = "payload";

	@Override
	public final void onReceive(Context context, Intent intent) {
		Object payload = intent.getSerializableExtra(EXTRA_PAYLOAD);
		if (ACTION_REGISTER_RESULT.equals(intent.getAction())) {
			onReceiveRegisterResult(context, (MiPushCommandMessage) payload);
		} else if (ACTION_MESSAGE_ARRIVED.equals(intent.getAction())) {
			onNotificationMessageArrived(context, (MiPushMessage) payload);
		} else if (ACTION_RECEIVE_MESSAGE.equals(intent.getAction())) {
			MiPushMessage message = (MiPushMessage) payload;
			if (message.getPassThrough() == 1) {
				onReceivePassThroughMessage(context, message);
			} else {
				onNotificationMessageClicked(context, message);
			}
		}
	}

	public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
	}

	public void onNotificationMessageClicked(Context context, MiPushMessage message) {
	}

	public void onNotificationMessageArrived(Context context, MiPushMessage message) {
	}

	/**
	 * Registration results reach only this method here; MiPush's receiver also has
	 * onCommandResult, which this stub lacks.
	 */
	public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
	}
}
