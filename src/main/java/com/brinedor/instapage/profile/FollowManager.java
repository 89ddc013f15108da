/*
 * Pages through a user's fans or the users they follow from the server, and turns each JSON entry
 * into a FollowInfo. One shared instance holds the paging state. mCursor is sent as the skip
 * offset and advanced by mLimit at each request, mTotal is refreshed from the response's meta
 * block, and mIsFans picks which of two endpoints is posted to. requestFollow fires an
 * asynchronous post whose FollowHttpResponseHandler fills a fresh list and hands it to the
 * caller's callback, while failures hand over null. setIsFans and setCursor let callers switch
 * mode or restart paging between requests.
 */
package com.brinedor.instapage.profile;

import android.util.Log;

import cn.trinea.android.common.util.JSONUtils;

import com.brinedor.instapage.Constants;
import com.brinedor.instapage.Utils.ReadNetClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 关注管理类
 *
 */

public class FollowManager {

    /**
     * Holds one row of a follow listing; createFollowInfo fills every field from a parsed user
     * record.
     */
    public class FollowInfo {

        private String avatar;
        private String nickName;
        private String uid;
        private boolean isMale;

        public String getNickName() {
            return nickName;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public boolean isMale() {
            return isMale;
        }

        public void setMale(boolean isMale) {
            this.isMale = isMale;
        }

        public boolean isFollowed() {
            return isFollowed;
        }

        public void setFollowed(boolean isFollowed) {
            this.isFollowed = isFollowed;
        }

        private boolean isFollowed;

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

    }
    /**
     * Receives one page of results. items is null when paging has passed the known total or the
     * request failed. It may be an empty list when a 200 response held no usable data.
     */
    public interface IRequestMyFollowCallback {
        void requestCompleted(List<FollowInfo> items);
    }
    private static final String TAG = "FollowManager";

    /**
     * Created lazily by getInstance; the paging fields below live on this single instance and are
     * shared by all its users.
     */
    private static FollowManager mInstance = null;
    private RequestHandle mRequestHandle = null;

    private boolean mIsFans = true;

    /**
     * Offset of the next page, sent as the skip parameter; it is advanced as soon as a request is
     * issued, not when the response arrives.
     */
    private int mCursor = 0;
    /**
     * Total record count as last reported in the response meta block; it stays 0 until a response
     * carries one.
     */
    private int mTotal = 0;
    /**
     * Page size, sent as limit and added to mCursor after each request.
     */
    private int mLimit = 30;

    public static FollowManager getInstance()
    {
        if (mInstance == null) {
            mInstance = new FollowManager();
        }
        return mInstance;
    }

    private FollowManager()
    {
    }

    /**
     * accessor method
     *
     */
    public int getCursor() {
        return mCursor;
    }

    /**
     * accessor method
     *
     */
    public void setCursor(int mCursor) {
        this.mCursor = mCursor;
    }

    public boolean getIsFans() {
        return mIsFans;
    }

    public void setIsFans(boolean isFans) {
        this.mIsFans = isFans;
    }

    /**
     * 获取我关注的 (follow) 或我的粉丝 (fans)
     *
     * @param uid  用户ID
     * @param callback 回调
     */
    public void requestFollow(final String uid, final IRequestMyFollowCallback callback)
    {
        final List<FollowInfo> followInfoArray = new ArrayList<FollowInfo>();

        String requestURL;

        // 超出总记录 不在加载
        if (mCursor > mTotal) {
            // Example: with mTotal 25, the first call sends skip 0 and moves the cursor to 30; the
            // next call finds 30 > 25 and reports null without posting. The very first call goes
            // through because both values start at 0.
            callback.requestCompleted(null);
            // Cancels the handle of the previous post, so a response still in flight for it is
            // abandoned.
            mRequestHandle.cancel(true);
            return;
        } else {
            RequestParams requestParams = new RequestParams();
            requestParams.put("uid", uid);
            requestParams.put("skip", mCursor);
            requestParams.put("limit", mLimit);

            // true requests the user's fans, false the users they follow.
            if (mIsFans) {
                requestURL = Constants.PROFILES_FANS;
            } else {
                requestURL = Constants.PROFILES_STARS;
            }

            // Adds ReadNetClient's secret header to the shared client before every post.
            ReadNetClient.addSecretHeader((ReadNetClient.getClient()));

            // Each request gets its own new list, so every page is delivered separately and never
            // merged with earlier ones.
            mRequestHandle = ReadNetClient.getClient().post(requestURL,
                    requestParams,
                    new FollowHttpResponseHandler(followInfoArray, callback));
            mCursor += mLimit;
        }
    }

    /**
     * 取消请求
     *
     */
    public void cancelRequest()
    {
        mRequestHandle.cancel(true);
    }

    /*****************
     * private method
     ****************************/

    private FollowInfo createFollowInfo(TUserInfoList userInfo, int isMyStar)
    {
        // Gender "1" maps to male and any other value to female; isMyStar 0 means not followed,
        // and any other value means followed.
        FollowInfo followInfo = new FollowInfo();
        followInfo.setAvatar(userInfo.userInfo.icon);
        followInfo.setNickName(userInfo.userInfo.uname);
        followInfo.setUid(userInfo.userInfo.uid);
        if (userInfo.userInfo.gender.equals("1")) {
            followInfo.setMale(true);
        } else {
            followInfo.setMale(false);
        }
        if(0 == isMyStar){
            followInfo.setFollowed(false);
        }else{
            followInfo.setFollowed(true);
        }

        return followInfo;
    }

    /**
     * Parses one page of the response into followInfoArray and always calls back: the list on
     * success, null from either failure overload.
     */
    private class FollowHttpResponseHandler extends JsonHttpResponseHandler {
        private List<FollowInfo> followInfoArray;
        private IRequestMyFollowCallback callback;

        public FollowHttpResponseHandler(List<FollowInfo> followInfoArray,
                IRequestMyFollowCallback callback) {
            this.followInfoArray = followInfoArray;
            this.callback = callback;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            // A non-200 status or a null body skips parsing, yet the callback below still receives
            // the list, which is empty in that case.
            if (statusCode == 200) {
                if (response != null) {
                    try {
                        Log.v(TAG, "FollowManagerrequestOnlineData String: "+ response.toString());

                        JSONObject meta = JSONUtils.getJSONObject(response, "meta",null);
                        if(meta != null){
                            // Updates the shared total that requestFollow compares the cursor
                            // against; a missing meta block keeps the old total.
                            mTotal = JSONUtils.getInt(meta, "total",0);
                        }
                        JSONArray fansArray = JSONUtils.getJSONArray(response, "data",null);
                        if(null != fansArray && fansArray.length()>0) {
                            for (int i=0; i< fansArray.length(); i++) {
                                JSONObject data = JSONUtils.getJsonArrayItem(fansArray,i);
                                TUserInfoList fansUser = TProfileInfoParseJsonUtil.parseUserInfoListWithData(data);
                                // isMyStar is read from the raw item rather than the parsed
                                // record, and defaults to 0 when absent.
                                int isMyStar = JSONUtils.getInt(data, "isMyStar",0);
                                followInfoArray.add(createFollowInfo(fansUser,isMyStar));
                            }
                        }
                     } catch (Exception e) {
                        // A parse error stops the loop, but entries already added are still
                        // delivered below.
                        e.printStackTrace();
                    }
                }
            }

            if (callback != null) {
                callback.requestCompleted(followInfoArray);
            }
        }

        @Override
        public void onFailure(int statusCode,
                Header[] headers,
                Throwable throwable,
                JSONObject errorResponse) {
            Log.v(TAG, "FollowManager requestOnlineData error code: " + statusCode);
            if (callback != null) {
                callback.requestCompleted(null);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            if (callback != null) {
                callback.requestCompleted(null);
            }
        }
    }
}
