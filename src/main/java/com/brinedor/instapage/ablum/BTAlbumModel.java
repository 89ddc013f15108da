/*
 * Holds one album entry parsed from a JSON dictionary and adds album-specific fields to BTModel.
 * The JSON constructor fills fields from fixed keys, with a default for each one. initWithDict
 * returns null instead of an object when the dictionary is null, and getDisplayName picks the
 * label shown for the album.
 */
package com.brinedor.instapage.ablum;

import android.text.TextUtils;

import cn.trinea.android.common.util.JSONUtils;

import com.brinedor.instapage.Utils.TCommUtil;
import com.brinedor.instapage.model.BTModel;

import org.json.JSONObject;

public class BTAlbumModel extends BTModel {

	private static final long serialVersionUID = -4996155846030826314L;

	public String albumId;// albumId ，用于确定存放地址
	public String albumName;
	public String albumNameEN ;
	public String albumNameTW;
	public String albumNameCN;

	public String albumIcon;
	public String showurl;

	public int    themeType;          //ablum heder 主题类型
	public String albumType;

	public String folderName;

	public String language;
	public int 	  imageCount;

	public String zipUrl;
	public String adjustAppVersion;

	public String resid;		//资源版本号，默认 1.0

	public   int  needreview;  //-1 默认


	public BTAlbumModel() {
		super();
	}

	/**
	 * Missing keys fall back to empty strings, categoryid falls back to 0 and needReview to -1.
	 * The localized name fields, showurl, folderName, language and imageCount are not read here.
	 */
	public BTAlbumModel(JSONObject dict) {
		super(dict);
		if (dict != null) {

			themeType = JSONUtils.getInt(dict, "categoryid", 0);
			albumType = JSONUtils.getString(dict, "albumType", "");

			albumId = JSONUtils.getString(dict, "albumid", "");
			albumName = JSONUtils.getString(dict, "title", "");

			albumIcon =  JSONUtils.getString(dict, "icon", "");
			adjustAppVersion = JSONUtils.getString(dict, "appVersion", "");
			zipUrl = JSONUtils.getString(dict, "zipUrl", "");

			needreview = JSONUtils.getInt(dict, "needReview", -1 );

			// resid is assigned only when the key exists, and an empty value becomes 1.0. When the
			// key is absent, resid keeps its default of null.
			if(dict.has("resid"))
			{
				String strResid = JSONUtils.getString(dict, "resid", "");
				if(!TextUtils.isEmpty(strResid))
					resid = strResid;
				else
					resid = "1.0";
			}

		}
	}

	public static BTAlbumModel initWithDict(JSONObject dict) {
		BTAlbumModel albummodel = null;
		if (dict != null) {
			albummodel = new BTAlbumModel(dict);
		}
		return albummodel;
	}

	/**
	 * Each branch returns albumName, so the locale checks do not change the result.
	 */
	public String getDisplayName() {
		String displayName = "";

		if(TCommUtil.WTIsSimpleChinese())
		{
			displayName = albumName;
		} else if(TCommUtil.WTIsTraditionalChinese())
		{
			displayName =	albumName;
		} else {
			displayName =	albumName;
		}

		return displayName;
	}

}
