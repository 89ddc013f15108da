/*
 * Static parsers that turn one category JSON object into a TAbluminfoList. The constructor reads
 * the header fields, then one child array is read: "albums" into items, "musics" into musicItems,
 * or "pages" into jsonObjects. A null input returns null, and a missing or empty array leaves that
 * list null rather than empty.
 */
package com.brinedor.instapage.ablum;

import cn.trinea.android.common.util.JSONUtils;

import com.brinedor.instapage.music.BTMusicModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TParseAlbumUitls {
	
	public static TAbluminfoList  parseAbluminfoList(JSONObject dict) {

		TAbluminfoList rtnValue = null;

		if (dict != null) {
		
			rtnValue = new TAbluminfoList(dict);
			
			JSONArray albums = JSONUtils.getJSONArray(dict, "albums", null);
			
			if (albums != null && albums.length() > 0) {

				for (int i = 0; i < albums.length(); i++) {
					
					JSONObject itemDict = JSONUtils.getJsonArrayItem(albums, i);
					
					// Null models are skipped below. The items list is still created once the
					// array has at least one element, even when every element is skipped.
					BTAlbumModel albumModel = BTAlbumModel.initWithDict(itemDict);
					
					if (rtnValue.items == null) {
						rtnValue.items = new ArrayList<BTAlbumModel>();
					}
					
					if (albumModel != null) {
                        // An album keeps its own nonzero themeType and takes the category's only
                        // when its own is 0. For example, category 7 turns album themes [0, 3]
                        // into [7, 3].
                        if (albumModel.themeType == 0) {
                            albumModel.themeType = rtnValue.themeType;

                        }

						rtnValue.items.add(albumModel);
					}
					
				}
			}
			
		}
		return rtnValue;	
	}

    public static TAbluminfoList  parseMusicinfoList(JSONObject dict) {

        TAbluminfoList rtnValue = null;

        if (dict != null) {

            rtnValue = new TAbluminfoList(dict);
            // Music categories without a "categoryid" get a number from the shared counter. The
            // first such list becomes 101, and its musics whose themeType is 0 become 101 too.
            rtnValue.resetThemeType();

            JSONArray musics = JSONUtils.getJSONArray(dict, "musics", null);

            if (musics != null && musics.length() > 0) {

                for (int i = 0; i < musics.length(); i++) {

                    JSONObject itemDict = JSONUtils.getJsonArrayItem(musics, i);

                    BTMusicModel musicModel = BTMusicModel.initWithDict(itemDict);

                    if (rtnValue.musicItems == null) {
                        rtnValue.musicItems = new ArrayList<BTMusicModel>();
                    }

                    if (musicModel != null) {
                        if(musicModel.themeType == 0)
                        {
                            musicModel.themeType = rtnValue.themeType;
                        }
                        rtnValue.musicItems.add(musicModel);
                    }

                }
            }

        }
        return rtnValue;
    }

    public static TAbluminfoList  parseAbluminfoJsonList(JSONObject dict) {

        TAbluminfoList rtnValue = null;

        if (dict != null) {

            rtnValue = new TAbluminfoList(dict);

            JSONArray pages = JSONUtils.getJSONArray(dict, "pages", null);

            if (pages != null && pages.length() > 0) {

                for (int i = 0; i < pages.length(); i++) {

                    JSONObject itemDict = JSONUtils.getJsonArrayItem(pages, i);

                    if (rtnValue.jsonObjects == null) {
                        rtnValue.jsonObjects = new ArrayList<JSONObject>();
                    }
                    // Page objects are kept as raw JSON, unparsed; callers read their fields
                    // themselves.
                    rtnValue.jsonObjects.add(itemDict);
                }
            }

        }
        return rtnValue;
    }
	
}
