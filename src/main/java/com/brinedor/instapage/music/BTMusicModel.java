package com.brinedor.instapage.music;

import android.graphics.Bitmap;

import cn.trinea.android.common.util.JSONUtils;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Music model
 */
public class BTMusicModel implements Serializable {

    private static final long serialVersionUID = -1696895802769969134L;

    /**
     * Music id
     */
    public String musicId;

    public String iconUrl;                  // Album picture link
    public String musicUrl;                 // Music file link
    public String zipUrl;                   // Zip file link
    public String songName;                 // Song name
    public String singerName;               // Singer name
    public String ablumName;                // Album name
    public String musicAlbumId;             // Album id
    public BTMuiscPlayStatus playerStatus;  // Play status
    public Bitmap bitmap;
    public String dataSource;               // Data source
    public String supplier;                 // Uploader
    public boolean isHistoryMusic;          // Whether the music comes from the history records
    public int themeType;                   // Theme type


    /**
     * Init method
     */
    public BTMusicModel() {

    }

    /**
     * Parses the model from JSON data
     *
     * @param dict JSON data, may be null
     */
    public BTMusicModel(JSONObject dict) {
        // A null dict leaves every field at its Java default: null strings, themeType 0 and a null
        // playerStatus. A non-null dict gives missing keys the defaults passed below.
        if (dict != null) {
            // These keys ("id", "url", "title") differ from the history format read by
            // parseHistoryMusic ("mid", "musicUrl", "songName").
            musicId = JSONUtils.getString(dict, "id", "");
            iconUrl = JSONUtils.getString(dict, "icon", "");
            musicUrl = JSONUtils.getString(dict, "url", "");
            songName = JSONUtils.getString(dict, "title", "");
            singerName = JSONUtils.getString(dict, "singer", "");
            zipUrl = JSONUtils.getString(dict, "zipUrl", "");
            dataSource = JSONUtils.getString(dict, "dataSource", "");
            supplier = JSONUtils.getString(dict, "uploader", "");
            themeType = JSONUtils.getInt(dict, "themeType", 0);
            // A freshly parsed model always starts stopped. Neither parser sets ablumName,
            // musicAlbumId or bitmap.
            playerStatus = BTMuiscPlayStatus.BTMuiscPlayStatusStop;
        }
    }

    /**
     * Creates a model from JSON data
     *
     * @param dict JSON data
     * @return the model, or null when dict is null
     */
    public static BTMusicModel initWithDict(JSONObject dict) {

        return ((dict != null) ? new BTMusicModel(dict) : null);
    }

    /**
     * History music model parse method
     */
    public void parseHistoryMusic(JSONObject jsonObject) {
        // Null input leaves the current fields untouched. Otherwise every field listed is
        // overwritten, including fields from an earlier parse.
        if (jsonObject != null) {
            musicId = JSONUtils.getString(jsonObject, "mid", "");
            iconUrl = JSONUtils.getString(jsonObject, "icon", "");
            musicUrl = JSONUtils.getString(jsonObject, "musicUrl", "");
            songName = JSONUtils.getString(jsonObject, "songName", "");
            singerName = JSONUtils.getString(jsonObject, "singer", "");
            zipUrl = JSONUtils.getString(jsonObject, "zipUrl", "");
            dataSource = JSONUtils.getString(jsonObject, "dataSource", "");
            supplier = JSONUtils.getString(jsonObject, "uploader", "");
            themeType = JSONUtils.getInt(jsonObject, "themeType", 0);
            // Only this parser reads the history flag. The JSON constructor leaves it false.
            isHistoryMusic = JSONUtils.getBoolean(jsonObject, "historyMusic", false);
            playerStatus = BTMuiscPlayStatus.BTMuiscPlayStatusStop;
        }
    }
}
