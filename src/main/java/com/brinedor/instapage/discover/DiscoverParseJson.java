/*
 * Turns one album JSON object from the feed into a DiscoverAblumInfo. The base fields come from
 * the object itself, then its nested counter and userinfo sections fill the dataInfo and userInfo
 * fields. TDiscoverManager calls it once for each element of a response's data array.
 */
package com.brinedor.instapage.discover;

import cn.trinea.android.common.util.JSONUtils;

import com.brinedor.instapage.profile.BTUserInfo;

import org.json.JSONObject;

public class DiscoverParseJson {

    public static DiscoverAblumInfo parseDiscoverInfoList(JSONObject coJsonObject){
        DiscoverAblumInfo rtnValue=null;
        // A null object yields null, and TDiscoverManager skips null results instead of adding
        // them to its list.
        if(null!=coJsonObject){
            rtnValue=DiscoverAblumInfo.initWithDict(coJsonObject);
            parseDataInfo(rtnValue,coJsonObject);
            parseUserInfo(rtnValue,coJsonObject);
        }
        return rtnValue;
    }

    private static void parseDataInfo(DiscoverAblumInfo discoverAblumInfo,JSONObject coJsonObject){
        JSONObject coJSonOjectCounter=JSONUtils.getJSONObject (coJsonObject, "counter", null);
        if(null!=coJSonOjectCounter){
            JSONObject counterDataJsonObject=JSONUtils.getJSONObject (coJSonOjectCounter, "data", null);
            discoverAblumInfo.dataInfo=DataInfo.initWithDict(counterDataJsonObject);
        }else{
            // Without a counter section an empty DataInfo is set, so dataInfo is not left null
            // here; the list adapter reads dataInfo.postLikes directly.
            discoverAblumInfo.dataInfo=new DataInfo();
        }
    }

    private static void parseUserInfo(DiscoverAblumInfo discoverAblumInfo,JSONObject coJsonObject){
        JSONObject coJSonOjectUserinfo=JSONUtils.getJSONObject (coJsonObject, "userinfo", null);
        if(null!=coJSonOjectUserinfo){
            JSONObject userInfoDataJsonObject=JSONUtils.getJSONObject (coJSonOjectUserinfo, "data", null);
            discoverAblumInfo.userInfo=BTUserInfo.initWithDict(userInfoDataJsonObject);
        }else{
            // Same fallback for a missing userinfo section, since the adapter reads userInfo.icon
            // without a null check.
            discoverAblumInfo.userInfo=new BTUserInfo();
        }
    }
}
