// Stand-in for the Facebook Android SDK 4.x com.facebook.GraphResponse: the answer's JSON object or its error.
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {

	private final JSONObject jsonObject;
	private final String error;

	GraphResponse(JSONObject jsonObject, String error) {
		this.jsonObject = jsonObject;
		this.error = error;
	}

	public JSONObject getJSONObject() {
		return jsonObject;
	}

	public String getError() {
		return error;
	}
}
