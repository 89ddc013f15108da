// Stand-in for the Tencent QQ Open SDK's com.tencent.tauth.Tencent. It signs in as the account a run sets with
// setAccount (none set: the user cancels) and shares to QQ when an account is set (recorded, getShared). As with the
// real SDK the answer comes back as an activity result (11101 login, 10103 share) to the calling activity, which
// hands it to onActivityResultData/handleResultData; the login response carries openid, access_token, expires_in.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import com.tencent.connect.auth.QQToken;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {

	public static final int REQUEST_LOGIN = 11101;
	public static final int REQUEST_QQ_SHARE = 10103;

	private static String accountOpenId;
	private static JSONObject accountInfo;
	private static final Map<String, String> issuedTokens = new HashMap<String, String>();
	private static final SparseArray<IUiListener> pending = new SparseArray<IUiListener>();
	private static final List<Bundle> shared = new ArrayList<Bundle>();

	private final QQToken qqToken;

	private Tencent() {
		qqToken = new QQToken();
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	/** Signs QQ in as this account (openId null: no account, sign-in is cancelled). gender is "男" or "女". */
	public static synchronized void setAccount(String openId, String nickname, String gender, String figureUrl) {
		accountOpenId = openId;
		accountInfo = null;
		if (openId != null) {
			try {
				accountInfo = new JSONObject().put("nickname", nickname).put("gender", gender)
						.put("figureurl_qq_1", figureUrl).put("figureurl_qq_2", figureUrl);
			} catch (JSONException e) {
				throw new IllegalArgumentException(e);
			}
		}
	}

	/** What get_user_info answers for this token and open id: the account's profile, or null. */
	public static synchronized JSONObject userInfoFor(String accessToken, String openId) {
		if (accountOpenId != null && accountOpenId.equals(openId) && openId.equals(issuedTokens.get(accessToken))) {
			return accountInfo;
		}
		return null;
	}

	/** The bundles shared to QQ so far, each with the "account" that shared it. */
	public static synchronized List<Bundle> getShared() {
		return new ArrayList<Bundle>(shared);
	}

	public void setAccessToken(String accessToken, String expiresIn) {
		qqToken.setAccessToken(accessToken, expiresIn);
	}

	public void setOpenId(String openId) {
		qqToken.setOpenId(openId);
	}

	public String getOpenId() {
		return qqToken.getOpenId();
	}

	public QQToken getQQToken() {
		return qqToken;
	}

	public boolean isSessionValid() {
		return qqToken.isSessionValid();
	}

	public int login(Activity activity, String scope, IUiListener listener) {
		Intent data = null;
		synchronized (Tencent.class) {
			pending.put(REQUEST_LOGIN, listener);
			if (accountOpenId != null) {
				String token = UUID.randomUUID().toString().replace("-", "").toUpperCase();
				issuedTokens.put(token, accountOpenId);
				try {
					JSONObject response = new JSONObject().put("openid", accountOpenId).put("access_token", token)
							.put("expires_in", 7776000);
					data = new Intent().putExtra("response", response.toString());
				} catch (JSONException e) {
					throw new IllegalStateException(e);
				}
			}
		}
		deliverResult(activity, REQUEST_LOGIN, data);
		return 0;
	}

	public void logout(Context context) {
		qqToken.setAccessToken(null, "0");
		qqToken.setOpenId(null);
	}

	public int shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		Intent data = null;
		synchronized (Tencent.class) {
			pending.put(REQUEST_QQ_SHARE, listener);
			if (accountOpenId != null) {
				Bundle share = new Bundle(params);
				share.putString("account", accountOpenId);
				shared.add(share);
				data = new Intent().putExtra("response", "{}");
			}
		}
		deliverResult(activity, REQUEST_QQ_SHARE, data);
		return 0;
	}

	/** Hands the result of a QQ activity to the listener (or to the one given to the call when null). */
	public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
		synchronized (Tencent.class) {
			if (requestCode != REQUEST_LOGIN && requestCode != REQUEST_QQ_SHARE) {
				return false;
			}
			if (listener == null) {
				listener = pending.get(requestCode);
			}
			pending.remove(requestCode);
		}
		if (listener == null) {
			return false;
		}
		if (resultCode != Activity.RESULT_OK) {
			listener.onCancel();
			return true;
		}
		return handleResultData(data, listener);
	}

	public static boolean handleResultData(Intent data, IUiListener listener) {
		String response = data == null ? null : data.getStringExtra("response");
		if (response == null) {
			listener.onCancel();
			return false;
		}
		try {
			listener.onComplete(new JSONObject(response));
		} catch (JSONException e) {
			listener.onError(new UiError());
		}
		return true;
	}

	/** As QQ returns to the app: the activity's onActivityResult, on the main thread (no account: cancelled). */
	private static void deliverResult(final Activity activity, final int requestCode, final Intent data) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (activity.isFinishing()) {
					return;
				}
				try {
					Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
					onActivityResult.setAccessible(true);
					onActivityResult.invoke(activity, requestCode, data == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
				} catch (InvocationTargetException e) {
					throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new RuntimeException(e.getCause());
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			}
		});
	}
}
