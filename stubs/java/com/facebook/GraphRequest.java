// Stand-in for the Facebook Android SDK 4.x com.facebook.GraphRequest, "me" only: executeAsync answers, on the main
// thread, the fields asked for (parameter "fields") of the account the token belongs to (LoginManager.setAccount).
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.login.LoginManager;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

	public interface GraphJSONObjectCallback {
		void onCompleted(JSONObject object, GraphResponse response);
	}

	private final AccessToken accessToken;
	private final GraphJSONObjectCallback callback;
	private Bundle parameters = new Bundle();

	private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
		this.accessToken = accessToken;
		this.callback = callback;
	}

	public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
		return new GraphRequest(accessToken, callback);
	}

	public void setParameters(Bundle parameters) {
		this.parameters = parameters;
	}

	public void executeAsync() {
		JSONObject me = LoginManager.getAccountFor(accessToken);
		JSONObject answer = null;
		if (me != null) {
			String fields = parameters.getString("fields");
			try {
				answer = new JSONObject().put("id", me.getString("id"));
				for (String field : (fields == null ? "id,name" : fields).split(",")) {
					if (me.has(field.trim())) {
						answer.put(field.trim(), me.get(field.trim()));
					}
				}
			} catch (JSONException e) {
				answer = null;
			}
		}
		final GraphResponse response = new GraphResponse(answer);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onCompleted(response.getJSONObject(), response);
			}
		});
	}
}
