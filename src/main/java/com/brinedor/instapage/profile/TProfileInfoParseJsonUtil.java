/*
 * Static helpers that turn profile JSON into TUserInfoList and album-list objects. Both user
 * parsers read the counters from the top-level object and attach a BTUserInfo built from the
 * "userinfo" object; a null input yields null.
 */
package com.brinedor.instapage.profile;

import cn.trinea.android.common.util.JSONUtils;

import org.json.JSONObject;

public class TProfileInfoParseJsonUtil {

	public TProfileInfoParseJsonUtil() {
	}

	/**
	 * The user details come straight from "userinfo"; if that key is absent, userInfo stays null
	 * while the counters are still filled.
	 */
	public static TUserInfoList parseUserInfoList(JSONObject dict) {

		TUserInfoList rtnValue = null;

		if (dict != null) {

			rtnValue = TUserInfoList.initWithDict(dict);

			JSONObject userJsonObject = JSONUtils.getJSONObject(dict, "userinfo", null);

			if (userJsonObject != null) {

				BTUserInfo userInfo = BTUserInfo.initWithDict(userJsonObject);
				rtnValue.userInfo = userInfo;

			}

		}

		return rtnValue;
	}
	
	/**
	 * Unlike parseUserInfoList, the user details are taken from the "data" object nested inside
	 * "userinfo".
	 */
	public static TUserInfoList parseUserInfoListWithData(JSONObject dict) {

		TUserInfoList rtnValue = null;

		if (dict != null) {

			rtnValue = new TUserInfoList(dict);
			
			JSONObject userJsonObject = JSONUtils.getJSONObject(dict, "userinfo", null);
			
			JSONObject dataJsonObject = JSONUtils.getJSONObject(userJsonObject, "data", null);

			if (userJsonObject != null) {

				BTUserInfo userInfo = BTUserInfo.initWithDict(dataJsonObject);
				rtnValue.userInfo = userInfo;

			}

		}

		return rtnValue;
	}

	/**
	 * Passes the whole object to ProfileAblumInfoList.initWithDict.
	 */
	public static ProfileAblumInfoList parseUserAblumInfoList(JSONObject dict) {

		return ProfileAblumInfoList.initWithDict(dict);

	}

}
