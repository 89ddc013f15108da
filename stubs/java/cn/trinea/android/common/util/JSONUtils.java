// Stand-in for Trinea android-common's cn.trinea.android.common.util.JSONUtils: null-safe JSON getters that answer
// the given default when the object, key or value is missing or of another type; getJsonArrayItem as the project's copy had it.
package cn.trinea.android.common.util;

import org.json.JSONArray;
import org.json.JSONObject;

public class JSONUtils {

	private JSONUtils() {
	}

	public static String getString(JSONObject jsonObject, String key, String defaultValue) {
		if (jsonObject == null || key == null || jsonObject.isNull(key)) {
			return defaultValue;
		}
		return jsonObject.optString(key, defaultValue);
	}

	public static int getInt(JSONObject jsonObject, String key, int defaultValue) {
		if (jsonObject == null || key == null) {
			return defaultValue;
		}
		return jsonObject.optInt(key, defaultValue);
	}

	public static double getDouble(JSONObject jsonObject, String key, double defaultValue) {
		if (jsonObject == null || key == null) {
			return defaultValue;
		}
		return jsonObject.optDouble(key, defaultValue);
	}

	public static boolean getBoolean(JSONObject jsonObject, String key, boolean defaultValue) {
		if (jsonObject == null || key == null) {
			return defaultValue;
		}
		return jsonObject.optBoolean(key, defaultValue);
	}

	public static JSONObject getJSONObject(JSONObject jsonObject, String key, JSONObject defaultValue) {
		JSONObject value = jsonObject == null || key == null ? null : jsonObject.optJSONObject(key);
		return value == null ? defaultValue : value;
	}

	public static JSONArray getJSONArray(JSONObject jsonObject, String key, JSONArray defaultValue) {
		JSONArray value = jsonObject == null || key == null ? null : jsonObject.optJSONArray(key);
		return value == null ? defaultValue : value;
	}

	/** The object at index of the array, or null when there is none. */
	public static JSONObject getJsonArrayItem(JSONArray jsonArray, int index) {
		return jsonArray == null ? null : jsonArray.optJSONObject(index);
	}
}
