package com.brinedor.json;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads a member of a JSONObject; a missing object or member gives null ("" for a value, 0 for a float).
 */
public class JsonUtil {

	public static JSONObject getJSONObject(JSONObject json, String key) {
		return json == null ? null : json.optJSONObject(key);
	}

	public static JSONArray getJSONArray(JSONObject json, String key) {
		return json == null ? null : json.optJSONArray(key);
	}

	public static String getJSONValue(JSONObject json, String key) {
		if (json == null || json.isNull(key)) {
			return "";
		}
		return json.optString(key);
	}

	public static float getJSONFloat(JSONObject json, String key) {
		return json == null ? 0 : (float) json.optDouble(key, 0);
	}
}
