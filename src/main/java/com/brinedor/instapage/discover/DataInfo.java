/*
 * Holds an album's view, favorite, comment, like and share counts, kept as strings read from JSON.
 */
package com.brinedor.instapage.discover;

import cn.trinea.android.common.util.JSONUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class DataInfo implements Serializable{
    private static final long serialVersionUID = 4124990418027538997L;
    public String postViews;
    public String postFavs;
    public String postComments;
    public String postLikes;
    private String  postShares;
    public DataInfo(){

    }
    /**
     * Missing counts default to "0", except shares, which default to "".
     */
    public DataInfo(JSONObject dict){
        if(dict!=null){
            this.postViews = JSONUtils.getString(dict,"post_views","0");
            this.postFavs = JSONUtils.getString(dict,"post_favs","0");
            this.postComments = JSONUtils.getString(dict,"post_comments","0");
            this.postLikes = JSONUtils.getString(dict,"post_likes","0");
            this.postShares = JSONUtils.getString(dict,"post_shares","");
        }
    }
    /**
     * Never returns null. A null object goes through the empty constructor, which leaves every
     * count null rather than "0".
     */
    public static DataInfo initWithDict(JSONObject dict){
        return (dict!=null?new DataInfo(dict):new DataInfo());
    }
}
