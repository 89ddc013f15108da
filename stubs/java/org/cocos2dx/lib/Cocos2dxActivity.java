// Stand-in for the cocos2d-x engine's org.cocos2dx.lib.Cocos2dxActivity, the base of the app's editor activity.
// The native engine is not rebuilt: this is a plain Activity whose "GL thread" work runs at once, with the JavaScript
// engine of Cocos2dxJavascriptJavaBridge (started afresh for each editor, as the engine boots with its activity).
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Cocos2dxJavascriptJavaBridge.reset();
	}

	public void runOnGLThread(Runnable runnable) {
		runnable.run();
	}
}
