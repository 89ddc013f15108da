// Stand-in for Xiaomi MiPush's com.xiaomi.mipush.sdk.PushMessageReceiver, the base of the app's push receiver: onReceive
// hands what the push client delivers (MiPushClient) to the method for its kind.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {

	static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
	static final String ACTION_MESSAGE_ARRIVED = "com.xiaomi.mipush.MESSAGE_ARRIVED";
	static final String ACTION_COMMAND_RESULT = "com.xiaomi.mipush.COMMAND_RESULT";
	static final String EXTRA_PAYLOAD = "mipush_payload";

	@Override
	public final void onReceive(Context context, Intent intent) {
		Object payload = intent.getSerializableExtra(EXTRA_PAYLOAD);
		if (ACTION_COMMAND_RESULT.equals(intent.getAction())) {
			MiPushCommandMessage command = (MiPushCommandMessage) payload;
			if (MiPushClient.COMMAND_REGISTER.equals(command.getCommand())) {
				onReceiveRegisterResult(context, command);
			}
			onCommandResult(context, command);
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

	public void onCommandResult(Context context, MiPushCommandMessage message) {
	}

	public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
	}
}
