/*
 * Holds one album entry read from JSON: four display strings, plus user and counter objects that
 * JSWebParseJson fills in afterwards. The constructor reads only the string fields. Each one
 * becomes an empty string when its key is missing.
 */
package com.brinedor.instapage.jscode;

import cn.trinea.android.common.util.JSONUtils;

import com.brinedor.instapage.discover.DataInfo;
import com.brinedor.instapage.profile.BTUserInfo;

import java.io.Serializable;

import org.json.JSONObject;

public class JSWebAblumInfo implements Serializable {

	private static final long serialVersionUID = 7328115437644733102L;

	public String isLiked;
	public String title;
	public String thumbImg;
	public String createdAt;

	public BTUserInfo userInfo;
	public DataInfo dataInfo;

	public JSWebAblumInfo(JSONObject dict) {
		this.isLiked = JSONUtils.getString(dict, "isLiked", "");
		this.title = JSONUtils.getString(dict, "title", "");
		this.thumbImg = JSONUtils.getString(dict, "thumbImg", "");
		this.createdAt =JSONUtils.getString(dict, "createdAt", "");
	}

	/**
	 * Returns null for a null dict. userInfo and dataInfo stay null until something else sets
	 * them.
	 */
	public static JSWebAblumInfo initWithDict(JSONObject dict) {

		if (dict != null) {
			return new JSWebAblumInfo(dict);
		}
		return null;
	}

}
