/*
 * Turns one album JSON object into a JSWebAblumInfo: the top-level strings first, then the nested
 * "counter" and "userinfo" objects. Each nested object is read from its own "data" member. When an
 * outer key is missing, an empty DataInfo or BTUserInfo is stored in its place.
 */
package com.brinedor.instapage.jscode;

import cn.trinea.android.common.util.JSONUtils;

import com.brinedor.instapage.discover.DataInfo;
import com.brinedor.instapage.profile.BTUserInfo;

import org.json.JSONObject;

public class JSWebParseJson {
	
	public static JSWebAblumInfo parseDiscoverInfoList(JSONObject dict)
	{
		JSWebAblumInfo rtnValue = null;
		if (dict != null) {
			rtnValue = JSWebAblumInfo.initWithDict(dict);
			// rtnValue is non-null here because initWithDict returns null only for a null dict,
			// which was ruled out above.
			parseDataInfo(rtnValue,dict);
			parseUserInfo(rtnValue,dict);
		}
		
		return rtnValue;
	}
	
	private static  void parseDataInfo(JSWebAblumInfo jsWebAblumInfo, JSONObject dict)
	{
		JSONObject coJsonObject = JSONUtils.getJSONObject(dict,"counter",null);
		if (coJsonObject != null) {
			// If "counter" exists but has no "data" object, null is passed to
			// DataInfo.initWithDict.
			JSONObject counterDataJsonObject = JSONUtils.getJSONObject(coJsonObject,"data",null);
			jsWebAblumInfo.dataInfo  = DataInfo.initWithDict(counterDataJsonObject);
		}
		else{
			jsWebAblumInfo.dataInfo  = new DataInfo();
		}
	}

	private static  void parseUserInfo(JSWebAblumInfo jsWebAblumInfo, JSONObject dict)
	{
		JSONObject userJsonObject = JSONUtils.getJSONObject(dict,"userinfo",null);
		if (userJsonObject != null) {
			// As with counter, a "userinfo" with no "data" object passes null to
			// BTUserInfo.initWithDict.
			JSONObject userInfoDataJsonObject = JSONUtils.getJSONObject(userJsonObject,"data",null);
			jsWebAblumInfo.userInfo  = BTUserInfo.initWithDict(userInfoDataJsonObject);
		}
		else{
			jsWebAblumInfo.userInfo  = new BTUserInfo();
		}
	}

}
