// Stand-in for the Tencent QQ Open SDK's com.tencent.connect.UserInfo: get_user_info answers the profile of the
// account the token was issued to (Tencent.setAccount) on the main thread, or an error for a token QQ did not issue.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class UserInfo {

	private final QQToken token;

	public UserInfo(Context context, QQToken token) {
		this.token = token;
	}

	public void getUserInfo(final IUiListener listener) {
		final JSONObject info = token.isSessionValid() ? Tencent.userInfoFor(token.getAccessToken(), token.getOpenId()) : null;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (info != null) {
					listener.onComplete(info);
				} else {
					listener.onError(new UiError());
				}
			}
		});
	}
}
