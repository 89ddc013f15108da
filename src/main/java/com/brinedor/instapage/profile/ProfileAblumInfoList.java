/*
 * Holds one album's details read from a JSON object. Each string field defaults to "" when its key
 * is absent, and the object also carries optional counter data and a nested album model built from
 * the album.data sub-object.
 */
package com.brinedor.instapage.profile;

import cn.trinea.android.common.util.JSONUtils;

import com.brinedor.instapage.ablum.BTAlbumModel;
import com.brinedor.instapage.discover.DataInfo;

import org.json.JSONObject;

public class ProfileAblumInfoList {
    public String contentid;//相簿id
    public String title;//相簿标题
    public String thumbImg;//相簿封面图片
    public String albumid;//相簿id
    public String url;    //相簿url
    public String createdAt;
    public String isPublic;
    public String isLandscape;
    public String pageNum;
    public DataInfo dataInfo;
    public BTAlbumModel albumInfo;

    public ProfileAblumInfoList() {
        super();
    }

    public ProfileAblumInfoList(JSONObject dict) {
        contentid = JSONUtils.getString(dict, "contentid", "");
        title = JSONUtils.getString(dict, "title", "");
        thumbImg = JSONUtils.getString(dict, "thumbImg", "");
        albumid = JSONUtils.getString(dict, "albumid", "");
        url = JSONUtils.getString(dict, "url", "");
        createdAt = JSONUtils.getString(dict, "createdAt", "");
        isPublic = JSONUtils.getString(dict, "isPublic", "");
        isLandscape = JSONUtils.getString(dict, "isLandscape", "");
        pageNum = JSONUtils.getString(dict, "pageNum", "");

        // dataInfo stays null when there is no counter object, and becomes an empty DataInfo when
        // counter has no data.
        JSONObject counterJson = JSONUtils.getJSONObject(dict, "counter", null);
        if ( counterJson != null ) {
            JSONObject dataJson = JSONUtils.getJSONObject(counterJson, "data", null);
            if ( dataJson != null ) {
                dataInfo = DataInfo.initWithDict(dataJson);
            } else {
                dataInfo = new DataInfo();
            }
        }

        JSONObject albumJson = JSONUtils.getJSONObject(dict, "album", null);
        // Always assigned; the model is built from album.data, which can be absent when either
        // level is missing.
        albumInfo = new BTAlbumModel(JSONUtils.getJSONObject(albumJson, "data", null));

    }

    /**
     * Returns null for a null input instead of an instance filled with "" defaults.
     */
    public static ProfileAblumInfoList initWithDict(JSONObject dict) {
        if (dict != null)
            return new ProfileAblumInfoList(dict);

        return null;
    }

}
