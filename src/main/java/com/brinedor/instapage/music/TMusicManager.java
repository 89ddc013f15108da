/*
 * Fetches album lists and searches for music from a remote service by HTTP POST on the shared
 * client from ReadNetClient, turns the "data" array of each JSON reply into model lists, and hands
 * them to caller-supplied callbacks. One lazily created instance is shared; destory drops it, so
 * the next instance() call builds a fresh one with default paging values. Searches read the public
 * cursor, limit and mixid fields on every call, and this class never changes them. A successful
 * reply gives the callback a list that may be empty, while a failed request gives it null.
 */
package com.brinedor.instapage.music;

import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cn.trinea.android.common.util.JSONUtils;

import com.brinedor.instapage.Constants;
import com.brinedor.instapage.InstaPageApplication;
import com.brinedor.instapage.R;
import com.brinedor.instapage.Utils.ReadNetClient;
import com.brinedor.instapage.ablum.TAbluminfoList;
import com.brinedor.instapage.ablum.TParseAlbumUitls;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class TMusicManager  {

    private static TMusicManager instance = null;
    private static final String TAG = "TMusicManager";
    /**
     * Sent as "skip". With cursor 0 and limit 30, a search asks for the first 30 results.
     */
    public int cursor = 0;
    public int limit = 30;
    public int mixid = 0;

    /**
     * Creates the instance on first use. The null check is repeated inside the class lock so that
     * a thread which waited for the lock reuses the instance made by the thread ahead of it.
     */
    public static TMusicManager instance() {
        if (instance == null){
            synchronized (TMusicManager.class){
                if (instance == null){
                    instance = new TMusicManager();
                }
            }
        }
        return instance;
    }

    public static void destory(){
        if (instance != null){
            instance = null;
        }
    }

    public static  interface  requestOnlineDataCallback {
        public void requestCompleted(ArrayList<TAbluminfoList> albumInfoList);
    }

    public static  interface  requestOnlineSearchDataCallBack{
        public void requestCompleted(ArrayList<BTMusicModel> models);
    }

    public void requestOnlineData(final requestOnlineDataCallback callback) {
        final ArrayList<TAbluminfoList> rtnValue = new ArrayList<>();
        ReadNetClient.getRequestHeaderString();
        String requestURL = String.format("%s", Constants.MUSICS_LISTS);
        // The header is added to the shared client before the post, so it applies to this request.
        ReadNetClient.addSecretHeader(ReadNetClient.getClient());

        Log.v(TAG, "TMusicManager requestURL String:" + requestURL);
        ReadNetClient.getClient().post(requestURL,null, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // A non-200 status or a null body skips parsing, but the callback below still runs
                // and gets an empty list.
                if(statusCode == 200 && response != null) {
                    try {
                        Log.v(TAG, "TMusicManager requestOnlineData String:" + response.toString());
                        JSONArray result = JSONUtils.getJSONArray(response, "data", null);
                        if(null != result && result.length() > 0) {
                            for(int i = 0; i < result.length(); i++) {
                                JSONObject itemDict = JSONUtils.getJsonArrayItem(result, i);
                                TAbluminfoList infoList = TParseAlbumUitls.parseMusicinfoList(itemDict);
                                if (infoList.musicItems != null && infoList.musicItems.size() > 0){
                                    for (int  j = 0; j < infoList.musicItems.size(); j++){
                                        BTMusicModel model = infoList.musicItems.get(j);
                                        // Each track copies its album's themeType before the album
                                        // is added, so later code can read the theme from a single
                                        // track.
                                        model.themeType = infoList.themeType;
                                    }
                                }
                                rtnValue.add(infoList);
                            }
                        }
                    } catch (Exception e) {

                    }
                }
                if(callback != null) {
                    callback.requestCompleted(rtnValue);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Log.v(TAG, "TMusicManager requestOnlineData error code:" + statusCode);
                // The toast uses the application context because the handler holds no Activity.
                Toast.makeText(InstaPageApplication.getContext(),R.string.network_error,Toast.LENGTH_SHORT).show();
                if(callback != null) {
                    // Null, not an empty list, tells the caller that the request itself failed.
                    callback.requestCompleted(null);
                }
            }
        });
    }

    public void searchMusic(String key,final requestOnlineSearchDataCallBack callback){
        // An empty or null key returns without calling the callback, so the caller is never
        // notified.
        if (TextUtils.isEmpty(key)){
            return;
        }
        final ArrayList<BTMusicModel> rtnValue = new ArrayList<>();
        RequestParams requestParams = new RequestParams();
        requestParams.put("wd", key);
        requestParams.put("skip", cursor);
        requestParams.put("limit", limit);
        requestParams.put("mixid", mixid);
        ReadNetClient.getRequestHeaderString();

        String requestURL = Constants.MUSIC_SEARCH;

        Log.v(TAG, "TMusicManager requestURL String:" + requestURL);
        // Cancels every pending request on the shared client, including an album-list request or
        // an earlier search, before the new search is sent.
        ReadNetClient.getClient().cancelAllRequests(true);
        ReadNetClient.getClient().post(requestURL,requestParams, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if(statusCode == 200 && response != null) {
                    try {
                        Log.v(TAG, "TMusicManager requestOnlineData String:" + response.toString());
                         JSONArray result = JSONUtils.getJSONArray(response, "data", null);
                        if(null != result && result.length() > 0) {
                            for(int i = 0; i < result.length(); i++) {
                                JSONObject itemDict = JSONUtils.getJsonArrayItem(result, i);
                                BTMusicModel model = BTMusicModel.initWithDict(itemDict);

                                rtnValue.add(model);
                            }
                        }
                    } catch (Exception e) {

                    }
                }
                if(callback != null) {
                    callback.requestCompleted(rtnValue);
                }
            }

            // Covers error replies whose body is not JSON. Both failure overloads report null, and
            // neither shows a toast.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.v(TAG, "TMusicManager requestOnlineData error code:" + statusCode);
                if(callback != null) {
                    callback.requestCompleted(null);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Log.v(TAG, "TMusicManager requestOnlineData error code:" + statusCode);
                if(callback != null) {
                    callback.requestCompleted(null);
                }
            }
        });
    }
}
