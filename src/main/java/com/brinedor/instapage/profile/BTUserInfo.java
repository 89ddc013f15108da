/*
 * Holds a user's profile fields, filled from a JSON object or left empty, plus total and cursor
 * counters, in one Serializable object.
 */
package com.brinedor.instapage.profile;

import cn.trinea.android.common.util.JSONUtils;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONObject;

public class BTUserInfo implements Serializable {

	private static final long serialVersionUID = -5063151101895140404L;
	
	public String uid;
	public String icon;
	public String gender;
	public String desc;
	public String uname;
	public String userEmail;
	public String userPhoneNumber;
	public String userLoginType = "";
	public String userWebsite;
	public String userfrom;
	public String userAge;
	public Date   userBirthday;
	public String userNote;
	public String isFirstAuth;
	public Date   userAccesstokenExpireDate;
	public String userAccesstoken;

	
	public BTUserInfo() {
	}
	
	/**
	 * Only uid, icon, gender, desc and uname are read, each defaulting to an empty string when its
	 * key is missing; every other field stays null, and a null object leaves all five null too.
	 */
	public BTUserInfo(JSONObject info) {
		if (info != null) {
			this.uid = JSONUtils.getString(info, "uid", "");
			this.icon = JSONUtils.getString(info, "icon", "");
			this.gender = JSONUtils.getString(info, "gender", "");
			this.desc = JSONUtils.getString(info, "desc", "");
			this.uname = JSONUtils.getString(info, "uname", "");
		}
	}
	
	/**
	 * Never returns null: a null object yields an empty instance.
	 */
	public static BTUserInfo initWithDict(JSONObject info) {
		return info != null ? new BTUserInfo(info) : new BTUserInfo();
	}
	
	public int total = 0;
	public int getTotal() {
		return this.total;
	}
	public void setTotal(int total) {
		this.total = total;
	}
	
	public int cursor = 0;
	public int getCursor() {
		return this.cursor;
	}
	public void setCursor(int cursor) {
		this.cursor = cursor;
	}
}
