// Stand-in for the Facebook Android SDK 4.x com.facebook.login.LoginManager. It signs in as the account a run sets
// with setAccount (the Graph "me" object: id, name, gender, locale, picture...; none set: the user cancels). As with
// the real SDK the answer comes back as activity result 64206, which the host hands to CallbackManager.onActivityResult.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class LoginManager {

	private static LoginManager instance;
	private static JSONObject account;
	private static final Map<String, String> issuedTokens = new HashMap<String, String>();

	public static synchronized LoginManager getInstance() {
		if (instance == null) {
			instance = new LoginManager();
		}
		return instance;
	}

	/** Signs Facebook in as this account, a Graph "me" object with at least "id" (null: no account). */
	public static synchronized void setAccount(JSONObject me) {
		account = me;
	}

	/** The account signed in to Facebook on the device, or null. */
	public static synchronized JSONObject getAccount() {
		return account;
	}

	/** The account a token was issued to, while it is still the one signed in; else null. */
	public static synchronized JSONObject getAccountFor(AccessToken token) {
		if (token != null && account != null && account.optString("id").equals(issuedTokens.get(token.getToken()))) {
			return account;
		}
		return null;
	}

	public LoginManager setLoginBehavior(LoginBehavior behavior) {
		return this;
	}

	public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
		Intent data = null;
		synchronized (LoginManager.class) {
			if (account != null) {
				String token = UUID.randomUUID().toString().replace("-", "");
				issuedTokens.put(token, account.optString("id"));
				data = new Intent().putExtra("access_token", token);
			}
		}
		CallbackManager.deliverActivityResult(activity, CallbackManager.LOGIN_REQUEST_CODE,
				data == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
	}

	public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
		callbackManager.registerCallback(CallbackManager.LOGIN_REQUEST_CODE, new CallbackManager.Callback() {
			@Override
			public boolean onActivityResult(int resultCode, Intent data) {
				if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra("access_token")) {
					callback.onSuccess(new LoginResult(new AccessToken(data.getStringExtra("access_token"))));
				} else if (resultCode == Activity.RESULT_CANCELED) {
					callback.onCancel();
				} else {
					callback.onError(new FacebookException("Unexpected login result " + resultCode));
				}
				return true;
			}
		});
	}

	public void logOut() {
	}
}
