/*
 * Builds a CommendAblumInfoList from a comment JSON object in three steps: first the record's text
 * fields, then the nested userinfo object, then the nested reuserinfo object. Each user object is
 * read from the "data" member inside its field. So an absent field and an absent "data" both pass
 * null to BTUserInfo.initWithDict.
 */
package com.brinedor.instapage.commend;

import cn.trinea.android.common.util.JSONUtils;

import com.brinedor.instapage.profile.BTUserInfo;

import org.json.JSONObject;

public class CommendParseJson {

    public static CommendAblumInfoList parseCommendAblumInfoList(JSONObject jsonObject){

        CommendAblumInfoList commendAblumInfoList=null;
        // Any exception is printed and swallowed. The record is assigned before the user-info
        // steps, so a failure in those steps still returns the record, with its user info partly
        // set or not set at all.
        try {

            commendAblumInfoList=CommendAblumInfoList.initWidthDict(jsonObject);
            parseUserInfo(commendAblumInfoList, jsonObject);
            parseReuserinfo(commendAblumInfoList, jsonObject);
        }catch (Exception e){
            e.printStackTrace();
        }

        return commendAblumInfoList;

    }

    /**
     * parse  userinfo field
     * @param commendAblumInfoList
     * @param jsonObject
     */
    public static void parseUserInfo(CommendAblumInfoList commendAblumInfoList, JSONObject jsonObject) throws NullPointerException {

        JSONObject userinfoJson = null;
        // userinfoJson is still null here, so it is the fallback when the key is absent. Example:
        // {"userinfo":{"data":{...}}} yields the inner object, while {"userinfo":{}} yields null.
        JSONObject userinfoField = JSONUtils.getJSONObject(jsonObject, "userinfo", userinfoJson);
        if(userinfoField!=null){
            userinfoJson = JSONUtils.getJSONObject(userinfoField, "data", null);
        }
        // With a null record the parsed user is discarded.
        if(commendAblumInfoList!=null){
            commendAblumInfoList.userinfo = BTUserInfo.initWithDict(userinfoJson);
        }
    }

    /**
     * parse the field "reuserinfo"'s data
     * @param commendAblumInfoList
     * @param jsonObject
     */
    public static void parseReuserinfo(CommendAblumInfoList commendAblumInfoList, JSONObject jsonObject) {

        JSONObject reuserinfoJson = null;
        // Same two-level lookup as parseUserInfo, through "reuserinfo" and then "data".
        JSONObject reuserinfoField = JSONUtils.getJSONObject(jsonObject, "reuserinfo", reuserinfoJson);
        if(reuserinfoField!=null){
            reuserinfoJson = JSONUtils.getJSONObject(reuserinfoField, "data", null);
        }
        if(commendAblumInfoList!=null) {
            commendAblumInfoList.reuserinfo = BTUserInfo.initWithDict(reuserinfoJson);
        }

    }
}
