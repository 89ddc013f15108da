/*
 * Loads the online page templates for an album and delivers them grouped as TAbluminfoList objects
 * through a callback. getInstance lazily creates one shared manager, and destory drops it so the
 * next call creates a new one. requestOnlineTemplates posts the album id, parses each entry of the
 * response's "data" array, and writes themeType and albumid into every template object. It can
 * keep only groups whose image count equals the requested one. The callback gets a list, which may
 * be empty, after a success and null after either kind of failure.
 */
package com.brinedor.instapage.template;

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

public class TemplateManager {
    private static final String TAG = "TemplateManager";
    private static TemplateManager instance = null;

    public static TemplateManager getInstance() {
        if (instance == null) {
            synchronized (TemplateManager.class) {
                if (instance == null) {
                    instance = new TemplateManager();
                }
            }
        }
        return instance;
    }

    public static void destory() {
        if (null != instance) {
            instance = null;
        }
    }


    /**
     * Passing imgcount as -1 turns off the image-count filter and keeps every parsed group that
     * has a template list.
     */
    public void requestOnlineTemplates(final String albumid,final int imgcount, final requestTemplateCallback callback)
    {
        //构建返回值
        final ArrayList<TAbluminfoList> rtnValue = new ArrayList<TAbluminfoList>();

        //设置请求参数
        RequestParams requestParams = new RequestParams();
        requestParams.put("albumid", albumid);

        //发送请求
        String requestURL = Constants.ALBUMMS_PAGES;
        Log.v(TAG, "TemplateManager requestURL String:" + requestURL);
        // The secret header is added to the shared client before the post so that this request
        // carries it.
        ReadNetClient.addSecretHeader(ReadNetClient.getClient());

        ReadNetClient.getClient().post(requestURL, requestParams, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                //处理返回JSON
                if (statusCode == 200) {
                    if (response != null) {
                        try {
                            Log.v(TAG, "TemplateManager requestOnlineAblumList String:" + response.toString());
                            //获得JSONArray
                            JSONArray result = JSONUtils.getJSONArray(response, "data", null);
                            // A missing or empty "data" array leaves rtnValue empty, and the
                            // callback still receives it below.
                            if (result != null && result.length() > 0) {
                                for (int i = 0; i < result.length(); i++) {
                                    JSONObject itemDict = JSONUtils.getJsonArrayItem(result, i);
                                    TAbluminfoList infoList = TParseAlbumUitls.parseAbluminfoJsonList(itemDict);

                                    int count = -1;
                                    //填充相册ID和类型
                                    if (infoList.jsonObjects != null) {
                                        for (int j = 0; j < infoList.jsonObjects.size(); j++) {
                                            JSONObject jsonObject = infoList.jsonObjects.get(j);
                                            // These fields are written into the template objects
                                            // themselves; TemplateListAdapter later reads
                                            // "themeType" to map rows to sections, and click
                                            // listeners receive both.
                                            jsonObject.put("themeType", infoList.themeType);
                                            jsonObject.put("albumid", albumid);

                                            JSONUtils.getString(jsonObject, "id", "");
                                            // count is overwritten on each pass, so after the loop
                                            // it holds the imgNum of the last object in the group.
                                            // It stays -1 when the list is empty.
                                            count = JSONUtils.getInt(jsonObject, "imgNum",0);

                                        }

                                        //查看是否匹配
                                        if (imgcount != -1 ) {
                                            // A group is added only if that final count equals the
                                            // requested imgcount.
                                            if(imgcount == count)
                                                rtnValue.add(infoList);
                                        }
                                        else
                                            rtnValue.add(infoList);

                                    }


                                }
                            }

                        } catch (Exception e) {

                        }
                    }
                }
                //调用回调函数，返回结果
                if (callback != null) {
                    // Runs whether or not parsing threw, since the exception is caught above, so
                    // the callback gets whatever groups were added before any error.
                    callback.requestCompleted(rtnValue);
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // This overload, for failures with a JSON body or none, also shows a network-error
                // toast through the application context before reporting null.
                Log.v(TAG, "TemplateManager requestOnlineData error code:" + statusCode);
                String connectivityErrorStr = InstaPageApplication.getContext().getString(R.string.network_error);
                Toast.makeText(InstaPageApplication.getContext(), connectivityErrorStr, Toast.LENGTH_SHORT).show();

                //调用回调函数，返回结果
                if (callback != null) {
                    callback.requestCompleted(null);
                }

            }

            // For failures with a plain-string body, no toast is shown; the callback just gets
            // null.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                //调用回调函数，返回结果
                if (callback != null) {
                    callback.requestCompleted(null);
                }
            }
        });

    }

    /**
     * requestCompleted receives null on failure and a non-null, possibly empty list on success, so
     * callers must check both cases.
     */
    public interface requestTemplateCallback {
        void requestCompleted(ArrayList<TAbluminfoList> infoLists);
    }
}
