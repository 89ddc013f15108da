/*
 * Static helpers linking native code with the Cocos2d-x JavaScript side: a scratch folder under
 * the app's files directory, created on first use, and calls to global JS functions built as
 * source text and run through Cocos2dxJavascriptJavaBridge.evalString.
 */
package org.cocos2dx.javascript;

import android.util.Log;

import com.brinedor.instapage.InstaPageApplication;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

import java.io.File;

public class JSUtility {
    private static final String TAG = "JSUtility";

    // 编辑器与原生共用的临时文件夹 files/swap
    public static String getSwapPath() {
        File swapDir = new File(InstaPageApplication.getContext().getFilesDir(), "swap");
        if (!swapDir.exists()) {
            swapDir.mkdirs();
        }
        return swapDir.getAbsolutePath();
    }

    // 调用JS全局函数, 参数为json
    public static void callJSGlobalFuncWithJson(String funcName, String json) {
        // The argument is pasted in verbatim and must already be a valid JS expression; for
        // example, "onDone" with {"ok":1} runs onDone({"ok":1});.
        String script = funcName + "(" + json + ");";
        Log.v(TAG, "callJSGlobalFuncWithJson : " + funcName);
        Cocos2dxJavascriptJavaBridge.evalString(script);
    }

    // 调用JS全局函数, 参数为json, 返回JS函数算出的字符串
    public static String callJSGlobalFuncReturnString(String funcName, String arg) {
        String script = funcName + "(" + arg + ");";
        String result = Cocos2dxJavascriptJavaBridge.evalString(script);
        Log.v(TAG, "callJSGlobalFuncReturnString : " + funcName + " -> " + result);
        return result;
    }
}
