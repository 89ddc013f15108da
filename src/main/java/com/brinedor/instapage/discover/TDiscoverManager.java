/*
 * Pages through the post list or the user timeline over HTTP and keeps a saved list of content
 * ids. requestOnlineData posts skip, limit, mixid and sort, moves cursor on by limit before the
 * response arrives, and moves it back on failure. On success it updates total and mixid from meta
 * and turns each data element into an album through DiscoverParseJson. The id list is loaded from
 * and saved to the file "currentContenid" as Gson JSON, capped at 1024 entries.
 * sendBrowseAblumInfo posts ids to the server. instance() returns a new object on each call, so
 * paging state lives in whichever instance the caller keeps.
 */
package com.brinedor.instapage.discover;

import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cn.trinea.android.common.util.JSONUtils;

import com.brinedor.instapage.Constants;
import com.brinedor.instapage.InstaPageApplication;
import com.brinedor.instapage.R;
import com.brinedor.instapage.Utils.ReadFileUtils;
import com.brinedor.instapage.Utils.ReadNetClient;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class TDiscoverManager {

    private static final String TAG = "TDiscoverManager";
    /**
     * The total count from the last successful response's meta; 0 until then.
     */
    public int total = 0;
    /**
     * 当前的游标位置
     */
    public int cursor = 0;
    /**
     * 请求最大完成的限制
     */
    public int limit = 30;
    /**
     * Sent with every list request and replaced from meta.mixid on success, becoming 0 when that
     * key is absent.
     */
    public int mixid = 0;
    /**
     * 请求排序的标识
     */
    public String sort = "latest";


    /**
     * Null until getSaveConList or removeExcessContenid creates it; setNeedSaveList adds nothing
     * while it is null.
     */
    private List<String> conList;

    private RequestHandle requestHandle;// 用于取消当前的请求任务

    /**
     * Each call returns a new manager with cursor 0, limit 30 and sort "latest".
     */
    public static TDiscoverManager instance() {

        return new TDiscoverManager();
    }

    /**
     * Reads the saved JSON array. An empty file or any read or parse exception leaves conList
     * unchanged. removeExcessContenid then ensures a non-null list of at most 1024 entries, and
     * that list is returned.
     */
    public List<String> getSaveConList(){
        try {
            String saveString =  ReadFileUtils.getStringFromFile("currentContenid");
            if (!TextUtils.isEmpty(saveString)) {
                Gson gson = new Gson();
                conList= gson.fromJson(saveString, new TypeToken<ArrayList<String>>(){}.getType());
            }
        } catch (Exception e) {
        }
        return removeExcessContenid()!= null?conList:new ArrayList<String>();
    }
    
    /**
     * Writes conList as a JSON array, or an empty string when it is null, which getSaveConList
     * treats as nothing saved. Exceptions are ignored.
     */
    public void saveUser(){
        try {
            Gson gson = new Gson ();
            String saveString = "";
            if (conList != null) {
                saveString = gson.toJson(conList);
            }
            ReadFileUtils. saveStringData(saveString, "currentContenid");
        } catch (Exception e) {
        }
    }
    
    
    /**
     * Keeps the newest 1024 ids by removing from the front; with 1030 entries the first 6 go. It
     * creates an empty list when none exists, so the result is never null.
     */
    public List<String> removeExcessContenid(){
        if (conList==null) {
            conList = new ArrayList<String>();
        }
        
        if (conList!=null&&conList.size()>1024) {
            int excess = conList.size()-1024;
            for ( int i = 0; i < excess; i++) {
                conList.remove(0);
            }
        }
        return conList;
    }

    public void setNeedSaveList(List<String> list){
        // Call after getSaveConList so that conList exists. Ids go at the end, where trimming
        // removes them last, and duplicates are not filtered.
        if (conList != null && list != null)  conList.addAll(list);
    }


    public void destory() {
    }

    /**
     * 取消当前的请求任务
     */
    public void cancelRequest() {
        // Cancels only the latest request, because every post from either request method
        // overwrites requestHandle.
        if (null != requestHandle) {
            requestHandle.cancel(true);
        }
    }

    public int getCursor(){
        return cursor;
    }

    public interface requestOnlineDataCallback {
        void requestCompleted(ArrayList<DiscoverAblumInfo> ablumInfos);
    }

    /**
     * 请求Ablum列表的信息数据
     */
    public void requestOnlineData(boolean isFollow,
                                  final requestOnlineDataCallback callback) {
        // Once cursor passes total, the callback gets null and no request is sent. With total 45
        // and limit 30, requests go out at cursor 0 and 30, and the call at 60 stops. Both values
        // start at 0, so the first call is always sent.
        if(cursor>total){
            callback.requestCompleted(null);
        }else {
            String requestURL;
            // true selects the timeline endpoint; false selects the post list.
            if(isFollow==true){
                requestURL=Constants.USERS_TIMELINE;
            }else{
                requestURL= Constants.POST_LISTS;
            }
            final ArrayList<DiscoverAblumInfo> rtnValue = new ArrayList<DiscoverAblumInfo>();
            RequestParams params = new RequestParams();
            ReadNetClient.addSecretHeader(ReadNetClient.getClient());
            params.put("skip", cursor);
            params.put("limit", limit);
            params.put("mixid", mixid);
            params.put("sort", sort);
            // The cursor moves on before the response arrives, so a call made in the meantime asks
            // for the next page. onFailure undoes this step.
            cursor += limit;
            Log.v(TAG,"TDiscoverManager requestURL String:"+requestURL);
            requestHandle=ReadNetClient.getClient().post(requestURL, params, new JsonHttpResponseHandler() {

                        @Override
                        public void onSuccess(int statusCode,
                                              Header[] headers, JSONObject response) {
                            // A non-200 status, a null response or a parse exception still calls
                            // back with whatever was parsed so far. That may be an empty list but
                            // never null; null is kept for failure and for the end of the feed.
                            if (statusCode == 200 && null != response) {
                                try {
                                    Log.v(TAG,"TDiscoverManager requestOnlineData String:"+response.toString());
                                    JSONObject metaObject = JSONUtils.getJSONObject(response, "meta", null);
                                    if(null!=metaObject){
                                        total=JSONUtils.getInt(metaObject,"total",0);
                                        mixid=JSONUtils.getInt(metaObject,"mixid",0);
                                    }


                                    // Each element goes through DiscoverParseJson, and null
                                    // results are skipped.
                                    JSONArray result = JSONUtils.getJSONArray(response, "data", null);
                                    if (null != result && result.length() > 0) {
                                        for (int i = 0; i < result.length(); i++) {
                                            JSONObject itemDict = JSONUtils.getJsonArrayItem(result, i);
                                            DiscoverAblumInfo info = DiscoverParseJson.parseDiscoverInfoList(itemDict);
                                            if (null != info) {
                                                rtnValue.add(info);
                                            }
                                        }
                                    }

                                } catch (Exception e) {
                                }
                            }

                            if (null != callback) {
                                callback.requestCompleted(rtnValue);
                            }

                        }

                        @Override
                        public void onFailure(int statusCode,
                                              Header[] headers, Throwable throwable,
                                              JSONObject errorResponse) {
                            Log.v(TAG,"TDiscoverManager requestOnlineData error code:"+statusCode);
                            // Undoes the early cursor step so a retry fetches the same page, then
                            // shows the network error toast.
                            cursor -= limit;
                            Toast.makeText(InstaPageApplication.getContext(), R.string.network_error, Toast.LENGTH_SHORT).show();
                            if (null != callback) {
                                callback.requestCompleted(null);
                            }
                        }
                    }
            );
        }
    }


    public interface sendBrowseAblumInfo {
        void sendBrowseAblumInfo(boolean isSeccuss);
    }
    
    /**
     * Posts the given comma-joined ids. It reports true on any onSuccess and false on failure,
     * without reading the response body. It also replaces requestHandle, so cancelRequest then
     * targets this post.
     */
    public void sendBrowseAblumInfo(String contentids,final sendBrowseAblumInfo callBack) {
        String requestURL = Constants.USERS_BROWSE;
            RequestParams params = new RequestParams();
            ReadNetClient.addSecretHeader(ReadNetClient.getClient());
            params.put("contentids", contentids);
            Log.v(TAG,"TDiscoverManager requestURL String:"+requestURL);
            requestHandle=ReadNetClient.getClient().post(requestURL, params, new JsonHttpResponseHandler() {

                        @Override
                        public void onSuccess(int statusCode,
                                              Header[] headers, JSONObject response) {
                            if (null != callBack) callBack.sendBrowseAblumInfo(true);
                        }

                        @Override
                        public void onFailure(int statusCode,
                                              Header[] headers, Throwable throwable,
                                              JSONObject errorResponse) {
                            Log.v(TAG,"TDiscoverManager requestOnlineData error code:"+statusCode);
                            if (null != callBack) callBack.sendBrowseAblumInfo(false);
                        }
                    }
            );
    }
}
