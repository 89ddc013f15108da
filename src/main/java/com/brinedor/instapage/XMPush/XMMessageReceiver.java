/*
 * Receives MiPush messages and forwards the content of pass-through, arrived and clicked messages
 * as message 0 to the handler MainActivity exposes. DemoHandler then shows any non-empty content
 * as a long toast.
 */
package com.brinedor.instapage.XMPush;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.brinedor.instapage.MainActivity;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

/**
 * 小米推送消息接收，转给 MainActivity 的 DemoHandler
 */
public class XMMessageReceiver extends PushMessageReceiver {
	private static final String TAG = "XMMessageReceiver";

	@Override
	public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
		sendMessage(message.getContent());
	}

	@Override
	public void onNotificationMessageClicked(Context context, MiPushMessage message) {
		sendMessage(message.getContent());
	}

	@Override
	public void onNotificationMessageArrived(Context context, MiPushMessage message) {
		sendMessage(message.getContent());
	}

	@Override
	public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
		Log.v(TAG, "onReceiveRegisterResult " + message);
	}

	private void sendMessage(String content) {
		DemoHandler handler = MainActivity.getHandler();
		// With no handler available, for example when MainActivity has not set one, the message is
		// dropped.
		if (handler != null) {
			handler.sendMessage(Message.obtain(handler, 0, content));
		}
	}

	public static class DemoHandler extends Handler {

		private Context context;

		public DemoHandler(Context context) {
			this.context = context;
		}

		/**
		 * Runs on the looper of the thread that created the handler. Toast needs that thread to be
		 * one with a looper, such as the UI thread.
		 */
		@Override
		public void handleMessage(Message msg) {
			String content = (String) msg.obj;
			Log.v(TAG, "handleMessage " + content);
			// Null or empty content is only logged.
			if (!TextUtils.isEmpty(content)) {
				Toast.makeText(context, content, Toast.LENGTH_LONG).show();
			}
		}
	}
}
