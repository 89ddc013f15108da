/*
 * Keeps the signed-in user for the whole app and sends the app's user and profile requests to the
 * server. The single instance loads the saved user from shared preferences when it is built. It
 * writes the user back as Gson JSON whenever login, logout or a profile edit changes it. Each
 * public request method builds RequestParams and hands a ResponseCall to the private post. post
 * counts a reply as good only when the HTTP status and the body's "code" are both 200, and then
 * passes the "data" object and the whole body; otherwise it passes two nulls. The cursor, mixid
 * and total fields carry album paging state from one requsetMyAlbumls call to the next.
 */
package com.brinedor.instapage.profile;

import android.text.TextUtils;
import android.util.Log;

import cn.trinea.android.common.util.JSONUtils;

import com.brinedor.instapage.Constants;
import com.brinedor.instapage.Utils.ReadNetClient;
import com.brinedor.instapage.common.AsyncHttpRequestCallBack;
import com.brinedor.instapage.common.SharedPreferencesUitl;
import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.UUID;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 用户管理类: 当前登录用户, 设备ID, 第三方登录, 用户信息, 我的相簿
 *
 */

public class UserManager {

    /**
     * Receives the parsed profile page info, or null when the request failed.
     */
    public interface requestUserInfoCallBack {
        void requestCompleted(TUserInfoList userInfoList);
    }

    /**
     * items is null when the request failed; isMe comes from the reply's top-level "isMe" field
     * and is 0 when that field is absent.
     */
    public interface requestUserAlbumsCallback {
        void requestCompleted(ArrayList<ProfileAblumInfoList> items, int isMe);
    }

    /**
     * isSuccess is true when post reported a reply whose code was 200.
     */
    public interface postPushTokenCallback {
        void postPushTokenCompleted(boolean isSuccess);
    }

    private static final String TAG = "UserManager";
    /**
     * Preference key holding the Gson JSON of currentUser; an empty value means no one is signed
     * in.
     */
    private static final String kCurrentUserKey = "currentUserInfoKey";
    /**
     * Preference key for the device id created by getUUID.
     */
    private static final String kDeviceUUIDKey = "deviceUUIDKey";

    /**
     * Built lazily by getInstance and cleared by destory, so the next getInstance builds a new
     * manager that reloads the saved user.
     */
    private static UserManager instance = null;

    /**
     * Set by login, cleared by logout and restored from preferences in the constructor; each
     * change is followed by archiveCurrentUser so that it survives restarts.
     */
    private BTUserInfo currentUser = null;
    /**
     * Holds the handle of the most recent post only, because each new request overwrites it, so
     * cancelRequest reaches just the latest request.
     */
    private RequestHandle requestHandle = null;

    public boolean isCanclLogin = false;

    /**
     * 我的相簿下一页的游标, 0 表示没有更多
     */
    public int cursor = 0;
    /**
     * Taken from the album reply's meta, sent back with the next page request, and reset to 0 by
     * restCursorTotal.
     */
    public int mixid = 0;
    /**
     * Total album count from the last reply's meta, used to decide whether another page exists.
     */
    public int total = 0;
    /**
     * Page size sent with every album request.
     */
    public int limit = 30;

    /**
     * Checks instance both before and inside the class lock, so the lock is taken only while no
     * instance exists yet.
     */
    public static UserManager getInstance() {
        if (instance == null) {
            synchronized (UserManager.class) {
                if (instance == null) {
                    instance = new UserManager();
                }
            }
        }
        return instance;
    }

    private UserManager() {
        // Restores the user saved by a previous run, so isLoginSuccess can already be true right
        // after the app starts.
        unArchiveCurrentUser();
    }

    public void destory() {
        // Only the latest request is cancelled before the singleton is dropped.
        cancelRequest();
        instance = null;
    }

    /**
     * 设备ID, 第一次生成后保存
     */
    public static String getUUID() {
        // Reads the stored id. When none is stored, a random UUID is created and saved, so later
        // calls and later runs return the same id.
        String uuid = SharedPreferencesUitl.getUserDefaultString(kDeviceUUIDKey, "");
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            SharedPreferencesUitl.setUserDefaultString(kDeviceUUIDKey, uuid);
        }
        return uuid;
    }

    public boolean isLoginSuccess() {
        // Logged in means a user is loaded and has a non-empty access token, so a stored user
        // without a token counts as logged out.
        return currentUser != null && !TextUtils.isEmpty(currentUser.userAccesstoken);
    }

    public BTUserInfo getCurrentUser() {
        return currentUser;
    }

    public String getUserId() {
        // Returns null when nobody is signed in.
        return currentUser != null ? currentUser.uid : null;
    }

    private void archiveCurrentUser() {
        // A null user is stored as an empty string, which unArchiveCurrentUser reads back as
        // signed out.
        String gsonString = currentUser != null ? new Gson().toJson(currentUser) : "";
        SharedPreferencesUitl.setUserDefaultString(kCurrentUserKey, gsonString);
    }

    private void unArchiveCurrentUser() {
        String gsonString = SharedPreferencesUitl.getUserDefaultString(kCurrentUserKey, "");
        // An empty preference leaves currentUser as it is, which is null during construction.
        if (!TextUtils.isEmpty(gsonString)) {
            try {
                currentUser = new Gson().fromJson(gsonString, BTUserInfo.class);
            } catch (Exception e) {
                currentUser = null;
            }
        }
    }

    /**
     * 取消请求
     */
    public void cancelRequest() {
        // requestHandle stays null until the first post.
        if (requestHandle != null) {
            requestHandle.cancel(true);
        }
    }

    /**
     * 第三方登录: {from, usersex, username, useropenid, headimgurl[, country]}
     */
    public void loginBySnsInfo(final JSONObject snsInfo, final AsyncHttpRequestCallBack.BooleanCallBack callBack) {
        RequestParams params = new RequestParams();
        // Copies every key of snsInfo as a string form field, so optional fields such as country
        // are sent too.
        Iterator<String> keys = snsInfo.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            params.put(key, snsInfo.optString(key));
        }
        // Sends the persistent device id from getUUID along with the login.
        params.put("deviceid", getUUID());
        post(Constants.USERS_LOGIN, params, new ResponseCall() {
            @Override
            public void completed(JSONObject data, JSONObject response) {
                boolean isSuccess = false;
                if (data != null) {
                    BTUserInfo user = BTUserInfo.initWithDict(data);
                    // Prefers the server's userfrom, then falls back to the "from" value sent in
                    // snsInfo, and finally to an empty string.
                    user.userfrom = JSONUtils.getString(data, "userfrom", JSONUtils.getString(snsInfo, "from", ""));
                    user.userAccesstoken = JSONUtils.getString(data, "token", "");
                    // A reply without a token counts as a failed login, and the previous
                    // currentUser is kept.
                    if (!TextUtils.isEmpty(user.userAccesstoken)) {
                        currentUser = user;
                        archiveCurrentUser();
                        isSuccess = true;
                    }
                }
                if (callBack != null) {
                    callBack.requestCompleted(isSuccess, requestHandle);
                }
            }
        });
    }

    /**
     * 退出登录
     */
    public void loginoutUser() {
        // The logout request is sent only while a token exists, and its result is ignored. The
        // local user is cleared immediately in every case.
        if (isLoginSuccess()) {
            post(Constants.USERS_LOGOUT, null, null);
        }
        currentUser = null;
        // Stores an empty string, so the next start is also signed out.
        archiveCurrentUser();
    }

    /**
     * 用户主页信息 (粉丝数, 关注数, 是否关注...)
     */
    public void requestUserInfoCall(String uid, final requestUserInfoCallBack callBack) {
        RequestParams params = new RequestParams();
        params.put("uid", uid);
        post(Constants.USERS_INFO, params, new ResponseCall() {
            @Override
            public void completed(JSONObject data, JSONObject response) {
                if (callBack != null) {
                    // Parses only a successful reply; on failure the callback gets null.
                    callBack.requestCompleted(data != null ? TProfileInfoParseJsonUtil.parseUserInfoListWithData(data) : null);
                }
            }
        });
    }

    /**
     * Returns paging to the first page, so the next requsetMyAlbumls sends skip 0 and mixid 0;
     * limit is left unchanged.
     */
    public void restCursorTotal(String uid) {
        cursor = 0;
        mixid = 0;
        total = 0;
    }

    /**
     * 用户的相簿列表, 从 cursor 开始取一页
     */
    public void requsetMyAlbumls(String uid, final requestUserAlbumsCallback callBack) {
        // Captures cursor now because the callback runs later. The next offset must be computed
        // from the skip that was actually sent.
        final int skip = cursor;
        RequestParams params = new RequestParams();
        params.put("uid", uid);
        params.put("skip", skip);
        params.put("limit", limit);
        params.put("mixid", mixid);
        post(Constants.USERS_POSTS, params, new ResponseCall() {
            @Override
            public void completed(JSONObject data, JSONObject response) {
                ArrayList<ProfileAblumInfoList> items = null;
                int isMe = 0;
                // Reads the whole response rather than data, because the items, isMe and meta sit
                // at the top level of this reply.
                if (response != null) {
                    items = new ArrayList<ProfileAblumInfoList>();
                    isMe = JSONUtils.getInt(response, "isMe", 0);
                    JSONObject meta = JSONUtils.getJSONObject(response, "meta", null);
                    // Without meta, total and mixid keep their earlier values.
                    if (meta != null) {
                        total = JSONUtils.getInt(meta, "total", 0);
                        mixid = JSONUtils.getInt(meta, "mixid", 0);
                    }
                    JSONArray result = JSONUtils.getJSONArray(response, "data", null);
                    for (int i = 0; result != null && i < result.length(); i++) {
                        ProfileAblumInfoList info = TProfileInfoParseJsonUtil.parseUserAblumInfoList(JSONUtils.getJsonArrayItem(result, i));
                        // Items the parser rejects are dropped, but they still count toward the
                        // next offset, because that offset uses result.length().
                        if (info != null) {
                            items.add(info);
                        }
                    }
                    // Example: skip 30 with 30 items returned and total 75 gives next 60, so
                    // cursor becomes 60. The following page returns 15 items, giving 75; that is
                    // not below 75, so cursor becomes 0, meaning no more pages.
                    int next = skip + (result != null ? result.length() : 0);
                    cursor = next < total ? next : 0;
                }
                // items is an empty list when the reply was good but had no data array, and null
                // when the request failed.
                if (callBack != null) {
                    callBack.requestCompleted(items, isMe);
                }
            }
        });
    }

    /**
     * 再次编辑相簿: 返回 {data:{contentid, body}}
     */
    public void editMyAlbum(String contentid, final AsyncHttpRequestCallBack.JsonCallback callBack) {
        RequestParams params = new RequestParams();
        params.put("contentid", contentid);
        post(Constants.POSTS_EDIT, params, new ResponseCall() {
            @Override
            public void completed(JSONObject data, JSONObject response) {
                if (callBack != null) {
                    // Passes the whole reply rather than just data, but only when data was
                    // present.
                    callBack.requestCompleted(data != null ? response : null);
                }
            }
        });
    }

    public void requestDeleteItem(String contentid, final AsyncHttpRequestCallBack.DeleteItemCall callBack) {
        RequestParams params = new RequestParams();
        params.put("contentid", contentid);
        post(Constants.POSTS_DELETE, params, new ResponseCall() {
            @Override
            public void completed(JSONObject data, JSONObject response) {
                if (callBack != null) {
                    // Success here only means that the reply code was 200.
                    callBack.deleteItemCall(response != null);
                }
            }
        });
    }

    /**
     * 关注或取消关注, isStar 是当前状态 (1 已关注 -> 取消)
     */
    public void requestFollow(int isStar, String uid, final AsyncHttpRequestCallBack.BooleanCallBack callBack) {
        RequestParams params = new RequestParams();
        params.put("uid", uid);
        // isStar is sent unchanged. The callback reports only whether the reply code was 200, not
        // the new follow state.
        params.put("isStar", isStar);
        post(Constants.PROFILES_FOLLOW, params, new ResponseCall() {
            @Override
            public void completed(JSONObject data, JSONObject response) {
                if (callBack != null) {
                    callBack.requestCompleted(response != null, requestHandle);
                }
            }
        });
    }

    /**
     * 当前用户的基本信息 {uid, uname, gender, desc, icon}
     */
    public void requestUserInfo(final AsyncHttpRequestCallBack.JsonCallback callBack) {
        post(Constants.USERS_ME, null, new ResponseCall() {
            @Override
            public void completed(JSONObject data, JSONObject response) {
                if (callBack != null) {
                    // data is null on failure.
                    callBack.requestCompleted(data);
                }
            }
        });
    }

    /**
     * 修改用户信息: uname, desc, gender 或头像 iconFile (InputStream)
     */
    public void sendEditorUserInfo(String type, Object value, final AsyncHttpRequestCallBack.ObjectCallBack callBack) {
        RequestParams params = new RequestParams();
        // A stream is uploaded as a multipart file named iconFile.png of type image/png. Any other
        // value is sent as its string form, so a null value becomes "null".
        if (value instanceof InputStream) {
            params.put(type, (InputStream) value, "iconFile.png", "image/png");
        } else {
            params.put(type, String.valueOf(value));
        }
        post(Constants.USERS_EDIT, params, new ResponseCall() {
            @Override
            public void completed(JSONObject data, JSONObject response) {
                BTUserInfo userInfo = null;
                if (data != null) {
                    userInfo = BTUserInfo.initWithDict(data);
                    // Copies only the four editable fields into the current user, keeping its
                    // token and uid, then saves the user.
                    if (currentUser != null) {
                        currentUser.uname = userInfo.uname;
                        currentUser.gender = userInfo.gender;
                        currentUser.desc = userInfo.desc;
                        currentUser.icon = userInfo.icon;
                        archiveCurrentUser();
                    }
                }
                if (callBack != null) {
                    // userInfo is the parsed reply, or null on failure, whether or not anyone is
                    // signed in.
                    callBack.requestCompleted(userInfo);
                }
            }
        });
    }

    /**
     * 未读消息数
     */
    public void requestUnReadMessage(final AsyncHttpRequestCallBack.GetUnReadMessageNum callBack) {
        post(Constants.NOTIFICATIONS_UNREAD, null, new ResponseCall() {
            @Override
            public void completed(JSONObject data, JSONObject response) {
                if (callBack != null) {
                    // A failed request reports false with a count of 0; a missing num field also
                    // gives 0.
                    callBack.getUnReadMessageNum(data != null, data != null ? JSONUtils.getInt(data, "num", 0) : 0);
                }
            }
        });
    }

    /**
     * Sends the push token; the callback learns whether the reply code was 200.
     */
    public void postPusToken(final postPushTokenCallback callBack, String token) {
        RequestParams params = new RequestParams();
        params.put("token", token);
        post(Constants.USERS_PUSHTOKEN, params, new ResponseCall() {
            @Override
            public void completed(JSONObject data, JSONObject response) {
                if (callBack != null) {
                    callBack.postPushTokenCompleted(response != null);
                }
            }
        });
    }

    /*****************
     * private method
     ****************************/

    /**
     * response 是 code 为 200 的返回, data 是其中的 "data" 对象; 失败时都为 null
     */
    private interface ResponseCall {
        void completed(JSONObject data, JSONObject response);
    }

    private void post(final String url, RequestParams params, final ResponseCall call) {
        // Adds the secret headers to the shared client before each post.
        ReadNetClient.addSecretHeader(ReadNetClient.getClient());
        // Stores the handle so cancelRequest can cancel this request.
        requestHandle = ReadNetClient.getClient().post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.v(TAG, "UserManager " + url + " String: " + response);
                // Needs both HTTP 200 and a body code of 200. A missing body code reads as 0 and
                // so fails.
                boolean isSuccess = statusCode == 200 && response != null
                        && JSONUtils.getInt(response, "code", 0) == 200;
                if (call != null) {
                    call.completed(isSuccess ? JSONUtils.getJSONObject(response, "data", null) : null,
                            isSuccess ? response : null);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Log.v(TAG, "UserManager " + url + " error code: " + statusCode);
                if (call != null) {
                    // Both failure overloads report two nulls, so callers handle network errors
                    // and rejected replies the same way.
                    call.completed(null, null);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.v(TAG, "UserManager " + url + " error code: " + statusCode);
                if (call != null) {
                    call.completed(null, null);
                }
            }
        });
    }
}
