/*
 * Holds one discover album read from JSON: its ids, title, thumbnail, URL, visibility, orientation
 * flag and creation time. AblumListFragment copies most of these fields into the extras that open
 * an album.
 */
package com.brinedor.instapage.discover;

import cn.trinea.android.common.util.JSONUtils;

import com.brinedor.instapage.profile.BTUserInfo;

import java.io.Serializable;

import org.json.JSONObject;

public class DiscoverAblumInfo implements Serializable{
    private static final long serialVersionUID = -6159242932066590415L;
    public String contentid;
    public String title ;
    public String thumbImg;
    public String isPublic;
    public String url;
    public String albumid;
    public String createdAt;
    public String isLandscape;
    public DataInfo dataInfo;
    public BTUserInfo userInfo;

    /**
     * Only the string fields are read here; dataInfo and userInfo stay null. Missing keys fall
     * back to "", except createdAt, which falls back to "0".
     */
    public DiscoverAblumInfo(JSONObject dict){

        if(dict!=null){
            this.contentid = JSONUtils.getString(dict, "contentid", "");
            this.title = JSONUtils.getString(dict,"title","");
            this.thumbImg = JSONUtils.getString(dict,"thumbImg","");

            this.isPublic = JSONUtils.getString(dict,"isPublic","");
            this.url = JSONUtils.getString(dict, "url", "");
            this.albumid = JSONUtils.getString(dict, "albumid", "");
            this.createdAt = JSONUtils.getString(dict, "createdAt", "0");
            this.isLandscape = JSONUtils.getString(dict, "isLandscape", "");

        }

    }

    /**
     * Returns null for a null object, unlike DataInfo.initWithDict, which returns an empty
     * instance.
     */
    public static DiscoverAblumInfo initWithDict(JSONObject dict){
        return (dict!=null?new DiscoverAblumInfo(dict):null);
    }

}
