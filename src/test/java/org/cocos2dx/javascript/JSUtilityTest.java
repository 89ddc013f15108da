package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JSUtilityTest {

	static String calledUrl;
	static int calledLength;

	/**
	 * The script calls this by name through jsb.reflection with the signature
	 * (Ljava/lang/String;I)V, so the name, staticness and (String, int) parameters must stay as
	 * they are.
	 */
	public static void onRequestCallback(String url, int length) {
		calledUrl = url;
		calledLength = length;
	}

	/**
	 * Each test runs against the functions this script defines, so the script is written fresh
	 * before each one.
	 */
	@Before
	public void writeEntryScript() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		File root = new File(app.getFilesDir(), "JS/picStory");
		root.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(root, "main.js"));
		out.write(("var g_filters = {'7': [{index: 0, name: 'bloom'}, {index: 2, name: 'sketch'}]};\n"
				+ "function g_funcGetPageInfoFromJS(arg) {\n"
				+ "  return {rid: arg.rid, albumType: arg.albumType, filter: g_filters[arg.rid] || []};\n"
				+ "}\n"
				+ "function g_funcRequestCallback(res) {\n"
				+ "  jsb.reflection.callStaticMethod('org/cocos2dx/javascript/JSUtilityTest', 'onRequestCallback',\n"
				+ "      '(Ljava/lang/String;I)V', res.requestUrl, res.data.length);\n"
				+ "}\n").getBytes("UTF-8"));
		out.close();
	}

	@Test
	public void returnsWhatTheScriptComputes() throws Exception {
		JSONObject page = new JSONObject(JSUtility.callJSGlobalFuncReturnString("g_funcGetPageInfoFromJS", "{\"rid\":7,\"albumType\":2}"));
		assertEquals(2, page.getInt("albumType"));
		assertEquals("sketch", page.getJSONArray("filter").getJSONObject(1).getString("name"));
		// rid 8 has no entry in g_filters, so the script's "|| []" gives an empty filter list.
		page = new JSONObject(JSUtility.callJSGlobalFuncReturnString("g_funcGetPageInfoFromJS", "{\"rid\":8,\"albumType\":2}"));
		assertEquals(0, page.getJSONArray("filter").length());
	}

	@Test
	public void scriptReachesTheAppThroughReflection() {
		JSUtility.callJSGlobalFuncWithJson("g_funcRequestCallback", "{\"data\":\"abcde\",\"returnCode\":\"0\",\"requestUrl\":\"http://u/p\"}");
		assertEquals("http://u/p", calledUrl);
		// The script passes res.data.length, and "abcde" has 5 characters.
		assertEquals(5, calledLength);
		File swap = new File(JSUtility.getSwapPath());
		assertTrue(swap.isDirectory());
		assertEquals(new File(RuntimeEnvironment.getApplication().getFilesDir(), "swap"), swap);
	}
}
