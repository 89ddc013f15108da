/*
 * Serializable holder for one category of content, read from a JSON object. It carries the
 * category's names, count and theme number, plus whichever child list a parser fills: albums,
 * music or raw page objects. Count getters report zero for a list that was never created.
 */
package com.brinedor.instapage.ablum;

import cn.trinea.android.common.util.JSONUtils;

import com.brinedor.instapage.Utils.TCommUtil;
import com.brinedor.instapage.music.BTMusicModel;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

public class TAbluminfoList implements Serializable {
	
	private static final long serialVersionUID = 7595990081828383408L;
	public ArrayList<BTAlbumModel> items ;
    public ArrayList<JSONObject> jsonObjects;
    public ArrayList<BTMusicModel> musicItems;
    public String listName,listNameCN,listNameEN,listNameTW;
	public int magsCount;
    public int themeType;


    /**
     * Shared by all instances and never reset. Each call to resetThemeType on a list whose theme
     * is 0 takes the next number: 101, then 102, and so on.
     */
    public static int autoIncrement = 101;

    public void  resetThemeType() {
        if(themeType == 0 ) {
            themeType = autoIncrement++;
        }
    }

	
	public TAbluminfoList() {
		
	}

	
	public int getitemCount(){
		return items==null?0:items.size();
	}
    public int getMusicItemCount() {
        return musicItems==null?0:musicItems.size();
    }
    public int getJsonObjectCount() {
        return jsonObjects==null?0:jsonObjects.size();
    }
	
	public TAbluminfoList(JSONObject dict) {
		if (dict != null) {
		    // A missing "categoryid" leaves themeType at 0, which resetThemeType and the item
		    // parsers treat as "not set".
		    this.themeType = JSONUtils.getInt(dict, "categoryid", 0);
			this.listName  = JSONUtils.getString(dict, "category", "");
			this.listNameCN = JSONUtils.getString(dict, "listNameCN", "");
			this.listNameEN = JSONUtils.getString(dict, "listNameEN", "");
			this.listNameTW = JSONUtils.getString(dict, "listNameTW", "");
			this.magsCount = JSONUtils.getInt(dict, "magsCount", 0);
		}
	}

    /**
     * Unlike getDisplayName, never returns null; it gives "" when listName is unset.
     */
    public String getMuiscTypeName() {

        if (this.listName != null) {
            return this.listName;
        }
        return "";
    }
	
	public String getDisplayName() {
		if (TCommUtil.WTIsSimpleChinese()) {
			return this.listName;
		}else if(TCommUtil.WTIsTraditionalChinese()){
			return this.listName;
		}else{
			return this.listName;
		}
	}

	

}
