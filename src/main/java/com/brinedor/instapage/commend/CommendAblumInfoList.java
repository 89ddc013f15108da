/*
 * Holds one comment record read from a JSON object. The constructor copies only the text fields;
 * userinfo and reuserinfo stay null until CommendParseJson fills them in afterwards.
 */
package com.brinedor.instapage.commend;

import cn.trinea.android.common.util.JSONUtils;

import com.brinedor.instapage.profile.BTUserInfo;

import java.io.Serializable;

import org.json.JSONObject;

public class CommendAblumInfoList implements Serializable{
    private static final long serialVersionUID = -1612517770003362407L;
    public String isHost;
    public String body;
    public String contentid;
    public String createdAt;
    public BTUserInfo userinfo;
    public BTUserInfo reuserinfo;
    public String  isOwner;
    public String  rebody;
    public String  cid;

    /**
     * A null object leaves every field null. Missing keys fall back to "", except cid, which falls
     * back to "0".
     */
    public CommendAblumInfoList(JSONObject dict){
        if(dict!=null){
            this.isHost = JSONUtils.getString(dict,"isHost","");
            this.body = JSONUtils.getString(dict,"body","");
            this.contentid = JSONUtils.getString(dict,"contentid","");
            this.createdAt = JSONUtils.getString(dict,"createdAt","");
            this.isOwner = JSONUtils.getString(dict,"isOwner","");
            this.rebody = JSONUtils.getString(dict, "rebody", "");
            this.cid = JSONUtils.getString(dict, "cid", "0");
        }
    }

    /**
     * Returns null, not an empty record, when given null.
     */
    public static CommendAblumInfoList initWidthDict(JSONObject dict){
        return (dict!=null?new CommendAblumInfoList(dict):null);
    }
}
