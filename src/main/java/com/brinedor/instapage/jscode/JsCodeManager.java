/*
 * Keeps one shared manager that fetches the online JS engine configuration and answers version and
 * download-URL queries from it. requestOnlineJsEngineConfig adds the secret headers to the shared
 * client and then posts to the public config URL. A 200 reply whose "data" member is an object
 * replaces the cached config and notifies the listener. Until that happens, the server-side
 * getters return fixed defaults, so comparisons against the local version are only meaningful
 * after initQuestFinished.
 */
package com.brinedor.instapage.jscode;

import cn.trinea.android.common.util.JSONUtils;

import com.brinedor.instapage.Constants;
import com.brinedor.instapage.Utils.ReadNetClient;
import com.brinedor.instapage.common.SharedPreferencesUitl;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

public class JsCodeManager {

    private final static String TAG = "JsCodeManager";

    public interface uploadJSCodeListener {
        //服务器配置拉取完成
        public void initQuestFinished();
    }

    //单例
    private static JsCodeManager instance = null;

    /**
     * Creates the single instance lazily on first call and takes the lock only while it is still
     * null.
     */
    public static JsCodeManager getInstance() {
        if (instance == null) {
            synchronized (JsCodeManager.class) {
                if (instance == null) {
                    instance = new JsCodeManager();
                }
            }
        }
        return instance;
    }

    /**
     * Drops the shared instance along with its cached config, so the next getInstance starts with
     * no config.
     */
    public static void destory() {
        if (instance != null) instance = null;
    }

    //JS配置参数
    private JSONObject jsEngineConfig = null;

    //返回JS Gobal func代码版本号
    public String getGlobleFuncVersion() {
        return "1.0";
    }

    //返回APP本地JS代码版本号
    public String getlocalJsEngineVersion() {
        // Falls back to "1.17" when the preference key has never been written.
        return SharedPreferencesUitl.getUserDefaultString("appLocalJSCodeVersionKey", "1.17");
    }

    //返回服务器JS代码版本号
    public String getServerJsEngineVersion() {
        if(jsEngineConfig != null){
            // "1.0" is returned both when no config is cached and when the config lacks jsVersion.
            return JSONUtils.getString(jsEngineConfig, "jsVersion", "1.0");
        }
        return "1.0";
    }

    //返回最新的JS代码压缩包下载地址
    public String getOnlineJsEngineZipUrl() {
        if(jsEngineConfig != null){
            return JSONUtils.getString(jsEngineConfig, "zipUrl", "");
        }
        return "";
    }

    /**
     * Returns the config's "workshow" string, or an empty string when there is no config or no
     * such key.
     */
    public String getOnlineJsEngineWorkshow() {
        if(jsEngineConfig != null){
            return JSONUtils.getString(jsEngineConfig, "workshow", "");
        }
        return "";
    }

    public void requestOnlineJsEngineConfig(final uploadJSCodeListener listener){

        // The headers must be on the shared client before the post for this request to carry them.
        ReadNetClient.addSecretHeader(ReadNetClient.getClient());

        String requestURL = Constants.PUBLICS_CONFIG;
        ReadNetClient.getClient().post(requestURL, null, new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // A non-200 status, a null body or a missing "data" object leaves the previous
                // config in place and does not call the listener.
                if (statusCode == 200&&response!=null) {
                    try{
                        JSONObject result =  JSONUtils.getJSONObject(response, "data",null);

                        if (result != null){
                            jsEngineConfig = result;
                            listener.initQuestFinished();
                        }
                    }catch (Exception   ex){

                    }
                }
            }

            // Failures are ignored, so the listener is never called and the getters keep their
            // defaults.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            }
        });
    }

}
