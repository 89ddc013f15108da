/*
 * Sends a multipart POST of local files plus an optional JSON parameter object, and reports the
 * server's answer to the JavaScript side. paths is a JSON array of objects with filePath, mineType
 * and fileName. Each file that exists and is non-empty is added as a part keyed by its mineType
 * value. On success, the reply's status and data are repackaged with the request URL and handed to
 * g_funcRequestCallback on the UI thread. On failure, a toast is shown and a Flurry event is
 * logged, with no callback.
 */
package com.brinedor.instapage.jscode;

import android.util.Log;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import org.cocos2dx.javascript.JSUtility;

class UploadFilesRunnable implements Runnable {
    private final String url;
    /**
     * JSON array text. A malformed string lands in the JSONException handler before any request is
     * sent.
     */
    private final String paths;
    /**
     * JSON object text, or null or empty for no extra parameters.
     */
    private final String params;

    UploadFilesRunnable(String url, String paths, String params) {
        this.url = url;
        this.paths = paths;
        this.params = params;
    }
    @Override
    public void run() {
        final String requestUrl = url;
        try {
            JSONArray dataArray = new JSONArray(paths);
            AsyncHttpClient client = new AsyncHttpClient();
            // This local shadows the field, which is why the field is reached below as
            // this.params.
            RequestParams params = new RequestParams();
            JSONObject paramObject = null;
            if(this.params != null && !this.params.isEmpty()){
                paramObject = new JSONObject(this.params);
            }
            // An empty array still sends the request, carrying only the "params" part if one was
            // given.
            if (dataArray != null && dataArray.length() > 0) {
                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject fileObject = dataArray.getJSONObject(i);
                    // Keys that are missing or null stay as empty strings, and an empty filePath
                    // names no existing file, so that entry is skipped.
                    String filepath = "";
                    String minetype = "";
                    String filename = "";
                    if (!fileObject.isNull("filePath")) {
                        filepath = fileObject.getString("filePath");
                    }
                    if (!fileObject.isNull("mineType")) {
                        minetype = fileObject.getString("mineType");
                    }
                    if (!fileObject.isNull("fileName")) {
                        filename = fileObject.getString("fileName");
                    }
                    File file = new File(filepath);
                    if(file.exists() && file.length() > 0) {
                        // Entries with the same mineType are put under the same key. A
                        // FileNotFoundException raised while adding a file is caught at the end of
                        // run, and then no request is sent.
                        params.put(minetype, filename, file);
                    }
                }
            }

            if(paramObject != null){
                // The whole parameter object goes under the single key "params".
                params.put("params",paramObject);
            }

            client.post(url, params, new AsyncHttpResponseHandler(){
                @Override
                public void onProgress(int bytesWritten, int totalSize) {
                    super.onProgress(bytesWritten, totalSize);
                    // For example, 512 of 2048 bytes gives 25; a totalSize of 0 yields a
                    // non-finite ratio that the int cast turns into a plain int without throwing.
                    int count = (int) ((bytesWritten * 1.0 / totalSize) * 100);
                    Log.v(JSEnvActivity.TAG, JSEnvActivity.TAG + " Progress>>>>>" + bytesWritten + " / " + totalSize);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                    JSEnvActivity.s_instance.hideLoadingView();
                    // A null or empty body produces no callback at all.
                    if (bytes != null && bytes.length != 0) {
                        String resultString = new String(bytes);
                        Log.v(JSEnvActivity.TAG, JSEnvActivity.TAG + "upload finish with Success : " + resultString);
						try {
                            JSONObject result = new JSONObject(resultString);
                            // status defaults to "0" when absent. Any value other than "1"
                            // (case-insensitive) shows the failure toast, but the callback is
                            // still sent.
                            String rtnCode = "0";
                            if(result.has("status")){
                                rtnCode = result.getString("status");
                            }
                            if(!rtnCode.equalsIgnoreCase("1")){
                                Toast.makeText(JSEnvActivity.s_instance, "上传失败啦，待会儿再传吧~", Toast.LENGTH_SHORT).show();
                            }
                            // data defaults to "{}", and getString turns a nested object into its
                            // JSON text, so the script receives data as a string.
                            String data = "{}";
                            if(result.has("data")){
                                data = result.getString("data");
                            }


                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("data", data);
                            map.put("returnCode", rtnCode);
                            map.put("requestUrl", requestUrl);
                            JSONObject resObject = new JSONObject(map);
                            final String resStr = resObject.toString();
                            // The callback is run through runOnUiThread and goes through
                            // JSUtility, rather than the activity method that the GET path uses.
                            JSEnvActivity.s_instance.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    JSUtility.callJSGlobalFuncWithJson("g_funcRequestCallback", resStr);
                                }
                            });
						}catch(Exception e){
						}
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                    JSEnvActivity.s_instance.hideLoadingView();
                    Toast.makeText(JSEnvActivity.s_instance, "Upload failed, try again later!", Toast.LENGTH_SHORT).show();
                    Log.v(JSEnvActivity.TAG, JSEnvActivity.TAG + " upload failed!");
                    Map<String, String> articleParams = new HashMap<String, String>();
                    articleParams.put("upload_error", "upload_failed");
                    // Logged under a different event name from the GET failure, with the same
                    // parameter.
                    FlurryAgent.logEvent("FH5ADActivity_uploadError", articleParams);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }
}
