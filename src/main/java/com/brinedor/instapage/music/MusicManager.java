/*
 * Keeps a process-wide singleton holding the list of used music models, restored from the
 * "history" MusicFileCache as a JSON string when the singleton is built and written back only when
 * saveAblumStylesToDataFile is called. saveUserMusic moves a model to the front of that list,
 * dropping older entries with the same musicUrl, and restAllMusicStatus marks every entry stopped.
 * Separately it uploads a local music file with its attributes through one AsyncHttpClient that
 * cancelClientRequest can abort, and loads media-store album art off the main thread. onDistory
 * cancels the upload and drops the singleton, so the next getInstance rebuilds it from the cache.
 */
package com.brinedor.instapage.music;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import com.brinedor.comlib.util.ImageResizer;
import com.brinedor.instapage.Constants;
import com.brinedor.instapage.InstaPageApplication;
import com.brinedor.instapage.R;
import com.brinedor.instapage.Utils.ReadNetClient;
import com.brinedor.instapage.Utils.file.ObjectSerializer;
import com.brinedor.instapage.common.AsyncHttpRequestCallBack;
import com.brinedor.json.JsonUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * History of the used music, local music upload and local album art
 */
public class MusicManager {

    private static final String TAG = "MusicManager";
    private final static String kMyMusicInfoFileName = "MyMusicInfos";

    private static MusicManager instance = null;

    private Context mContext;
    private MusicFileCache musicCache;
    /**
     * Returned as is by getAllLocalMusicInfo, so callers see and can change the live list rather
     * than a copy.
     */
    private ArrayList<BTMusicModel> allHistoryMusicInfo;//History search record
    private AsyncHttpClient upLoadClient;

    /**
     * Double-checked lazy creation; the first call runs the constructor, which reads and parses
     * the archived history on the caller's thread.
     */
    public static MusicManager getInstance() {
        if (instance == null) {
            synchronized (MusicManager.class) {
                if (instance == null) {
                    instance = new MusicManager();
                }
            }
        }
        return instance;
    }

    private MusicManager() {
        mContext = InstaPageApplication.getContext();
        musicCache = new MusicFileCache(mContext, "history");
        // Leaves the list null when nothing is archived or the archive can't be read; if parsing
        // fails partway, the entries parsed so far are kept.
        unArchiveMusicInfos();
        // Guarantees a non-null list for every other method.
        if (allHistoryMusicInfo == null) {
            allHistoryMusicInfo = new ArrayList<BTMusicModel>();
        }
    }

    public void setContext(Context context) {
        mContext = context;
    }

    public ArrayList<BTMusicModel> getAllLocalMusicInfo() {
        return allHistoryMusicInfo;
    }

    /**
     * Adds a used music at the top of the history
     */
    public void saveUserMusic(BTMusicModel model) {
        if (model == null) {
            return;
        }
        // Walks backwards so removing an entry doesn't shift the entries still to be checked, and
        // every duplicate is removed, not just the first. Example: history [A(u1), B(u2), C(u1)]
        // and saving D(u1) gives [D, B]. An entry whose musicUrl is null is never matched, so such
        // models pile up.
        for (int i = allHistoryMusicInfo.size() - 1; i >= 0; i--) {
            BTMusicModel info = allHistoryMusicInfo.get(i);
            if (info.musicUrl != null && info.musicUrl.equals(model.musicUrl)) {
                allHistoryMusicInfo.remove(i);
            }
        }
        allHistoryMusicInfo.add(0, model);
    }

    public void restAllMusicStatus() {
        for (BTMusicModel model : allHistoryMusicInfo) {
            model.playerStatus = BTMuiscPlayStatus.BTMuiscPlayStatusStop;
        }
    }

    /**
     * Writes every history entry as one JSON object in an array; the keys differ from the field
     * names ("icon" for iconUrl, "uploader" for supplier) and are what unArchiveMusicInfos later
     * hands to parseHistoryMusic. A null field is dropped from its object, as org.json's put
     * removes the key for a null value.
     */
    public void saveAblumStylesToDataFile() {
        if (allHistoryMusicInfo != null && musicCache != null) {
            try {
                JSONArray array = new JSONArray();
                for (BTMusicModel model : allHistoryMusicInfo) {
                    JSONObject dic = new JSONObject();
                    dic.put("mid", model.musicId);
                    dic.put("icon", model.iconUrl);
                    dic.put("musicUrl", model.musicUrl);
                    dic.put("songName", model.songName);
                    dic.put("singer", model.singerName);
                    dic.put("zipUrl", model.zipUrl);
                    dic.put("dataSource", model.dataSource);
                    dic.put("uploader", model.supplier);
                    dic.put("themeType", model.themeType);
                    dic.put("historyMusic", model.isHistoryMusic);
                    array.put(dic);
                }
                musicCache.put(kMyMusicInfoFileName, array.toString(), new ObjectSerializer());
            } catch (Exception ex) {
                // Any failure is only logged; the caller is not told.
                Log.v(TAG, TAG + "archive error:" + ex.toString());
            }
        }
    }

    private void unArchiveMusicInfos() {
        try {
            // Expects the JSON string stored by saveAblumStylesToDataFile; any other type makes
            // the cast throw, which is logged below.
            Object archiveObject = musicCache.get(kMyMusicInfoFileName, new ObjectSerializer());
            if (archiveObject != null) {
                JSONArray array = new JSONArray((String) archiveObject);
                allHistoryMusicInfo = new ArrayList<BTMusicModel>();
                for (int i = 0; i < array.length(); i++) {
                    BTMusicModel model = new BTMusicModel();
                    model.parseHistoryMusic(array.getJSONObject(i));
                    allHistoryMusicInfo.add(model);
                }
            }
        } catch (Exception ex) {
            Log.v(TAG, TAG + "unarchive error:" + ex.toString());
        }
    }

    /**
     * Uploads the local music file (dic.musicUrl) with its attributes; the signed-in user owns it
     */
    public void upLoadMusicFileAttr(JSONObject dic, final AsyncHttpRequestCallBack.UpLoadMusicCall callBack) {
        try {
            RequestParams requestParams = new RequestParams();
            requestParams.put("file", new File(JsonUtil.getJSONValue(dic, "musicUrl")));
            requestParams.put("mid", JsonUtil.getJSONValue(dic, "mid"));
            requestParams.put("songName", JsonUtil.getJSONValue(dic, "songName"));
            requestParams.put("ablumName", JsonUtil.getJSONValue(dic, "ablumName"));
            requestParams.put("singer", JsonUtil.getJSONValue(dic, "singer"));
            requestParams.put("icon", JsonUtil.getJSONValue(dic, "icon"));
            requestParams.put("dataSource", JsonUtil.getJSONValue(dic, "dataSource"));

            // A new client replaces the field on each call, so cancelClientRequest reaches only
            // the most recent upload.
            upLoadClient = new AsyncHttpClient();
            ReadNetClient.addSecretHeader(upLoadClient);
            upLoadClient.post(mContext, Constants.MUSICS_UPLOAD, requestParams, new JsonHttpResponseHandler() {

                @Override
                public void onProgress(int bytesWritten, int totalSize) {
                    // totalSize can be 0 or negative when the length is unknown; skipping it
                    // avoids a division by zero.
                    if (totalSize > 0 && callBack != null) {
                        // Multiplies in long so large files don't overflow int: 5,000,000 of
                        // 20,000,000 bytes gives 500,000,000 / 20,000,000 = 25 percent.
                        callBack.requestProgress((int) (bytesWritten * 100L / totalSize));
                    }
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    String url = null;
                    // Success means HTTP 200 and a non-empty "url" inside the "data" object;
                    // anything else reports false with whatever url was found.
                    if (statusCode == 200 && response != null) {
                        JSONObject data = response.optJSONObject("data");
                        if (data != null) {
                            url = JsonUtil.getJSONValue(data, "url");
                        }
                    }
                    if (callBack != null) {
                        callBack.requestCompleted(url != null && url.length() > 0, url);
                    }
                }

                // Called when the error body parsed as JSON; the overload below handles a
                // plain-text body, and both report failure with a null url.
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    Log.v(TAG, "upLoadMusicFileAttr error code:" + statusCode);
                    if (callBack != null) {
                        callBack.requestCompleted(false, null);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    Log.v(TAG, "upLoadMusicFileAttr error code:" + statusCode);
                    if (callBack != null) {
                        callBack.requestCompleted(false, null);
                    }
                }
            });
        } catch (Exception e) {
            Log.v(TAG, "upLoadMusicFileAttr error:" + e.toString());
            if (callBack != null) {
                callBack.requestCompleted(false, null);
            }
        }
    }

    /**
     * Cancels with interruption allowed and clears the field, so a second call does nothing.
     */
    public void cancelClientRequest() {
        if (upLoadClient != null) {
            upLoadClient.cancelAllRequests(true);
            upLoadClient = null;
        }
    }

    /**
     * Loads the album art of a local music into the imageView (tagged with the music id)
     */
    public void requestLocalBitmap(final Context ctx, final int musicId, final int musicAlbumId, final ImageView imageView) {
        imageView.setImageResource(R.drawable.small_image_holder_listpage);
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                Uri uri = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), musicAlbumId);
                // Asks for a sample fitting 120 by 120, which keeps the decoded bitmap small for
                // list cells.
                return ImageResizer.decodeSampledBitmapFromUri(ctx, uri, 120, 120);
            }

            @Override
            protected void onPostExecute(Bitmap result) {
                Object tag = imageView.getTag();
                // Drops the bitmap if the view has since been tagged for another music, as happens
                // when a list reuses the cell.
                if (result != null && tag != null && tag.equals(Integer.valueOf(musicId))) {
                    imageView.setImageBitmap(result);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * After this, getInstance builds a fresh manager from the cache, so history changes not yet
     * saved with saveAblumStylesToDataFile are lost.
     */
    public void onDistory() {
        cancelClientRequest();
        mContext = null;
        instance = null;
    }
}
