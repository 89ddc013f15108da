/*
 * Sends an asynchronous HTTP GET to a given URL and passes the reply to the JavaScript side
 * through the shared JSEnvActivity. A loading view is shown when the request starts and hidden on
 * both success and failure. On success, the body text and the caller's tag are wrapped in one JSON
 * object and passed to the global function g_funcRequestCallback. On failure, a toast is shown and
 * a Flurry event is logged instead.
 */
package com.brinedor.instapage.jscode;

import android.util.Log;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

class GetRequestRunnable implements Runnable
{
    private final String url;
    /**
     * Sent back unchanged under "tag" in the callback JSON, beside the body.
     */
    private final int fTag;

    GetRequestRunnable(String url, int flurryTag) {
        this.url = url;
        this.fTag = flurryTag;
    }

    @Override
    public void run()
    {
        AsyncHttpClient client = new AsyncHttpClient();

        client.get(url, new AsyncHttpResponseHandler(){
            @Override
            public void onStart() {
                JSEnvActivity.s_instance.showLoadingView("Loading");
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                JSEnvActivity.s_instance.hideLoadingView();
                // Decodes the body with the platform's default charset.
                String resultString = new String(bytes);
                Log.v(JSEnvActivity.TAG, JSEnvActivity.TAG + " Get finish with Success : " + resultString);
                try{
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("data", resultString);
                    map.put("tag", fTag);
                    // Gives {"data": "<body text>", "tag": <int>}, so the script receives the body
                    // as a string and must parse it itself.
                    JSONObject resObject = new JSONObject(map);
                    String resStr = resObject.toString();
                    JSEnvActivity.s_instance.callJSGlobalFuncWithJson("g_funcRequestCallback", resStr);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                // The failure path never calls g_funcRequestCallback, so the script gets no reply
                // for a failed GET.
                JSEnvActivity.s_instance.hideLoadingView();
                Toast.makeText(JSEnvActivity.s_instance, "Request failed, try again later!", Toast.LENGTH_SHORT).show();
                Log.v(JSEnvActivity.TAG,JSEnvActivity.TAG +  " Request failed! " + url);
                Map<String, String> articleParams = new HashMap<String, String>();
                articleParams.put("upload_error", "upload_failed");
                FlurryAgent.logEvent("JSEnvActivity_uploadError", articleParams);
            }
        });
    }
}
