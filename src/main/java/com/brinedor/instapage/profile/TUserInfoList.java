/*
 * Holds a profile's counters and relation flags together with its nested user details; counts are
 * kept as strings and the flags as ints.
 */
package com.brinedor.instapage.profile;

import cn.trinea.android.common.util.JSONUtils;

import org.json.JSONObject;

public class TUserInfoList  {

	public BTUserInfo userInfo;
	public String fansNum;
	public String postsNum;
	public String starNum;
	public String isFans;
	public int isStar;
	public int isMe;
	
	public TUserInfoList() {

	}
	/**
	 * Missing keys fall back to "0" for the string counts and 0 for the int flags.
	 */
	public TUserInfoList(JSONObject jsonObject) {
		fansNum = JSONUtils.getString(jsonObject, "fansNum", "0");
		postsNum = JSONUtils.getString(jsonObject, "postsNum", "0");
		starNum = JSONUtils.getString(jsonObject, "starNum", "0");
		isFans = JSONUtils.getString(jsonObject, "isFans", "0");
		isStar = JSONUtils.getInt(jsonObject, "isStar", 0);
		isMe = JSONUtils.getInt(jsonObject, "isMe", 0);
	}

	/**
	 * A null object yields null rather than an object filled with defaults.
	 */
	public static TUserInfoList initWithDict(JSONObject dic) {
		TUserInfoList rtnValue = null;
		if (dic != null) {
			rtnValue = new TUserInfoList(dic);
		}
		return rtnValue;
	}

}
