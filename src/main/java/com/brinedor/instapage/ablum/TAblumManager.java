/*
 * Keeps the app's list of saved albums in memory and mirrors it to a file cache as a Gson JSON
 * string. The single shared manager loads that string in its constructor, and later writes the
 * whole list back either directly or from a background task. Lookups, inserts and deletes all work
 * on the same in-memory list, keyed by albumId. It also fetches the online album category list by
 * POST and keeps the raw JSON array in SharedPreferences. When the request fails, it rebuilds the
 * categories from that stored copy instead.
 */
package com.brinedor.instapage.ablum;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import cn.trinea.android.common.util.JSONUtils;

import com.brinedor.comlib.util.AsyncTask;
import com.brinedor.instapage.Constants;
import com.brinedor.instapage.InstaPageApplication;
import com.brinedor.instapage.R;
import com.brinedor.instapage.Utils.ReadNetClient;
import com.brinedor.instapage.Utils.file.ObjectSerializer;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TAblumManager {

    private AblumFileCache ablumCache;
    /**
     * Lazily created by instance() and dropped by destory(); every caller that goes through
     * instance() shares this one list and cache.
     */
    static private TAblumManager instance = null;

    private SharedPreferences setting = null;
    /**
     * Newest albums sit at the front, because didAlbumInfoDownloadFinished inserts at index 0.
     * unArchiveMyAblumInfos replaces the whole list with the one read from disk.
     */
    private ArrayList<BTAlbumModel> modelArray = null;

    private final static String kMyAblumInfoFileName = "MyAblumInfos";

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * building its own manager.
     */
    public static TAblumManager instance() {
        if (instance == null) {
            synchronized (TAblumManager.class) {
                if (instance == null) {
                    instance = new TAblumManager();
                }
            }


        }

        return instance;
    }

    public static SharedPreferences getPreferences() {
        return InstaPageApplication.getContext().getSharedPreferences("albumItems", Context.MODE_PRIVATE);
    }

    /**
     * Once cleared, the next instance() call builds a new manager, which reads the archived list
     * from disk again.
     */
    public static void destory() {
        if (instance != null) {
            instance = null;
        }
    }

    /**
     * Order matters here: the cache must exist before unArchiveMyAblumInfos reads through it, and
     * the empty list set first stays in place when nothing is archived or parsing fails.
     */
    public TAblumManager() {

        initAblumCache();
        modelArray = new ArrayList<BTAlbumModel>();

        setting = TAblumManager.getPreferences();

        unArchiveMyAblumInfos();

        // Gson can yield null (for example from a blank stored string), which would leave
        // modelArray null; this puts back an empty list so later size() calls work.
        if (modelArray == null) {
            modelArray = new ArrayList<BTAlbumModel>();
        }


    }


    private void initAblumCache() {

        if (ablumCache == null) {

            ablumCache = new AblumFileCache(InstaPageApplication.getContext(), "ablums");
        }

    }

    /**
     * Creates the cache on first use under the same "ablums" folder name that initAblumCache uses,
     * so both paths reach the same files.
     */
    public AblumFileCache getAblumCache() {
        if (ablumCache == null) {
            ablumCache = new AblumFileCache(InstaPageApplication.getContext(), "ablums");
        }
        return ablumCache;
    }

    public String getAblumCacheDir() {
        return getAblumCache().getRootDir();
    }


    private final static String TAG = "BTAblumManager ";

    private void preInstall() {

    }


    public ArrayList<BTAlbumModel> getAllAlbums() {

        return modelArray;
    }


    /**
     * Linear scan that stops at the first match. Every stored model needs a non-null albumId,
     * because equals is called on it.
     */
    public boolean isExistAblumById(String albumId) {
        boolean rtnValue = false;

        for (int i = 0; i < modelArray.size(); i++) {
            BTAlbumModel info = modelArray.get(i);
            if (info.albumId.equals(albumId)) {
                rtnValue = true;
                break;
            }
        }
        return rtnValue;
    }


    /**
     * Only the in-memory list changes; the file keeps its old content until
     * saveAblumStylesToDataFile or asynArchiveAblumStyles runs.
     */
    public void deleteAlbumById(String albumId) {
        for (int i = 0; i < modelArray.size(); i++) {
            BTAlbumModel info = modelArray.get(i);
            if (info.albumId.equals(albumId)) {
                modelArray.remove(i);
            }
        }
    }

    public BTAlbumModel getAblumInfoById(String albumId) {
        BTAlbumModel rtnValue = null;

        for (int i = 0; i < modelArray.size(); i++) {
            BTAlbumModel info = modelArray.get(i);
            if (info.albumId.equals(albumId)) {
                rtnValue = info;
                break;
            }
        }
        return rtnValue;
    }

    /**
     * Ignores a null model and any albumId already present. For example, with [B, C], adding A
     * gives [A, B, C], and adding B again leaves the list unchanged.
     */
    public void didAlbumInfoDownloadFinished(BTAlbumModel model) {
        if (model != null && modelArray != null) {
            if (!isExistAblumById(model.albumId)) {
                modelArray.add(0, model);
            }

        }
    }

    /**
     * Writes the whole list as one JSON string under kMyAblumInfoFileName, replacing the earlier
     * archive. An empty list writes nothing, and any exception during serialization or the write
     * is dropped silently.
     */
    public void saveAblumStylesToDataFile() {

        if (modelArray != null && modelArray.size() > 0 && getAblumCache() != null) {
            try {
                Gson gson = new Gson();
                String gsonString = gson.toJson(modelArray);
                getAblumCache().put(kMyAblumInfoFileName, gsonString, new ObjectSerializer());

            } catch (Exception ex) {
            }
        }
    }

    /**
     * Returns null for a null or empty filename, for a missing entry, or on a read error; each of
     * these cases is logged rather than thrown.
     */
    private Object deserializeAblumCacheObject(String filename) {
        Object rtnValue = null;
        if (filename != null && filename.length() != 0) {
            try {

                if (getAblumCache() != null) {
                    rtnValue = getAblumCache().get(filename, new ObjectSerializer());
                }

            } catch (Exception ex) {
                Log.v(TAG, TAG + "deserializeAblumCacheObject error:" + ex.toString());
            }

            if (rtnValue == null) {
                Log.v(TAG, TAG + "deserializeAblumCacheObject is null");
            }
        }

        return rtnValue;
    }


    /**
     * Expects the archived object to be the JSON string written by saveAblumStylesToDataFile. On a
     * syntax error the list set up by the constructor stays as it is.
     */
    private void unArchiveMyAblumInfos() {
        Object archiveObject = deserializeAblumCacheObject(kMyAblumInfoFileName);
        if (archiveObject != null) {
            try {
                String gsonString = (String) archiveObject;
                Log.v(TAG, TAG + "unarchive gsonString:" + gsonString);
                Gson gson = new Gson();
                // The TypeToken carries the generic element type that erasure would otherwise
                // lose, so Gson builds BTAlbumModel objects rather than plain maps.
                modelArray = gson.fromJson(gsonString, new TypeToken<List<BTAlbumModel>>() {
                }.getType());
                if (modelArray != null) {
                    Log.v(TAG, TAG + "unarchive modelArray size:" + modelArray.size());

                }

            } catch (JsonSyntaxException ex) {
                Log.v(TAG, TAG + "unarchive error:" + ex.toString());
            }
        }
    }


    /**
     * Each call starts a separate task that writes the full list. The lock covers only creating
     * and starting the task, not the file write itself.
     */
    public void asynArchiveAblumStyles() {

        synchronized (AsyncArChiveTask.class) {
            AsyncArChiveTask newArChiveTask = new AsyncArChiveTask();
            newArChiveTask.execute();
        }

    }


    private class AsyncArChiveTask extends AsyncTask<Void, Void, Void> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {

            Log.v(TAG, TAG + " AsyncArChiveTask archive begin size:" + modelArray.size());

            if (modelArray != null && modelArray.size() > 0) {

                saveAblumStylesToDataFile();

            }

            Log.v(TAG, TAG + "AsyncArChiveTask  archive end");
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);


        }
    }


    /**
     * Receives one TAbluminfoList per category. It gets an empty list when nothing could be parsed
     * or no offline copy exists.
     */
    public interface requestOnlineAlbumListCallback {
        public abstract void requestCompleted(ArrayList<TAbluminfoList> arrayList);
    }

    /**
     * All results are collected into rtnValue, and exactly one callback call is made on success.
     * On failure a call is made only when a callback was given.
     */
    public void requestOnlineAblumList(final requestOnlineAlbumListCallback callback) {
        final ArrayList<TAbluminfoList> rtnValue = new ArrayList<TAbluminfoList>();

        String requestURL = Constants.ALBUMS_LISTS;

        // Puts the header from ReadNetClient onto the shared client, because the post below uses
        // that same client instance.
        ReadNetClient.addSecretHeader(ReadNetClient.getClient());


        Log.v(TAG, TAG + " requestURL String:" + requestURL);

        ReadNetClient.getClient().post(requestURL, null, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // A status other than 200, a null body, or any parse exception still reaches the
                // callback below, holding whatever categories were added before the failure.
                if (statusCode == 200) {
                    if (response != null) {

                        try {


                            JSONArray result = JSONUtils.getJSONArray(response, "data", null);
                            if (result != null && result.length() > 0) {

                                // Stores the raw "data" array so onFailure can rebuild the list
                                // offline. An empty or missing array leaves the earlier stored
                                // copy untouched.
                                setting.edit().putString("albumItems", result.toString()).commit();

                                for (int i = 0; i < result.length(); i++) {

                                    JSONObject itemDict = JSONUtils.getJsonArrayItem(result, i);
                                    TAbluminfoList infoList = TParseAlbumUitls.parseAbluminfoList(itemDict);
                                    if (infoList.items != null) {
                                        for (int j = 0; j < infoList.items.size(); j++) {

                                            BTAlbumModel model = infoList.items.get(j);
                                            // Overwrites every album's themeType with its
                                            // category's, including albums that already had a
                                            // nonzero value from their own JSON. For example,
                                            // category 5 sets all of its albums to 5.
                                            model.themeType = infoList.themeType;
                                        }
                                    }
                                    rtnValue.add(infoList);

                                }
                            }


                        } catch (Exception ex) {
                        }
                    }
                }

                if (callback != null) {

                    callback.requestCompleted(rtnValue);
                }
            }


            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {

                //网络请求失败
                if (callback != null) {

                    Toast.makeText(InstaPageApplication.getContext(), R.string.network_error, Toast.LENGTH_SHORT).show();

                    String resultString = setting.getString("albumItems", null);

                    if (resultString != null) {


                        try {
                            JSONArray result = new JSONArray(resultString);

                            if (result != null && result.length() > 0) {


                                for (int i = 0; i < result.length(); i++) {

                                    JSONObject itemDict = JSONUtils.getJsonArrayItem(result, i);
                                    TAbluminfoList infoList = TParseAlbumUitls.parseAbluminfoList(itemDict);
                                    if (infoList.items != null) {
                                        for (int j = 0; j < infoList.items.size(); j++) {

                                            BTAlbumModel model = infoList.items.get(j);
                                            model.themeType = infoList.themeType;
                                        }
                                    }
                                    rtnValue.add(infoList);

                                }
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }

                    // Called even when no stored copy exists or it fails to parse; in that case
                    // the list is empty or partial.
                    callback.requestCompleted(rtnValue);
                }

            }
        });
    }


}
