// Stand-in for the cocos2d-x engine's org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge, on Rhino instead of the native
// SpiderMonkey engine. evalString runs a script in one JavaScript context and scope, which first loads the app's
// JS entry script (<filesDir>/JS/picStory/main.js) when there is one, and answers what the script computed (objects
// and arrays as JSON; null for undefined or an error). Scripts reach the app's static Java methods as cocos2d-x
// scripts do: jsb.reflection.callStaticMethod("pkg/Class", "method", "(ILjava/lang/String;FZ)V", args...).
package org.cocos2dx.lib;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.ContextFactory;
import org.mozilla.javascript.NativeJSON;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;

public class Cocos2dxJavascriptJavaBridge {

	private static final String TAG = "Cocos2dxJavascriptJavaBridge";
	private static final String JS_ENTRY = "JS/picStory/main.js";

	private static ScriptableObject scope;
	private static String loadedEntry;

	/** Drops the script context; the next evalString starts a fresh one. */
	static synchronized void reset() {
		scope = null;
		loadedEntry = null;
	}

	/**
	 * Unlike cocos2d-x, whose native evalString returns an int status, this stub returns the
	 * script's result as text, or null for undefined or a script error.
	 */
	public static synchronized String evalString(String value) {
		Context cx = ContextFactory.getGlobal().enterContext();
		try {
			cx.setOptimizationLevel(-1);
			cx.setLanguageVersion(Context.VERSION_ES6);
			File entry = entryScript();
			String stamp = entry != null && entry.isFile() ? entry.getPath() + "@" + entry.lastModified() : null;
			// When main.js has changed, its stamp differs, so the whole scope is thrown away and
			// the entry script runs again; globals set by earlier evalString calls are lost. The
			// real engine does not reload main.js when the file changes.
			if (scope == null || (stamp != null && !stamp.equals(loadedEntry))) {
				scope = newScope(cx);
				loadedEntry = stamp;
				if (stamp != null) {
					load(cx, entry);
				}
			}
			return toText(cx, cx.evaluateString(scope, value, "evalString", 1, null));
		} catch (RhinoException e) {
			Log.e(TAG, "script failed: " + value, e);
			return null;
		} finally {
			Context.exit();
		}
	}

	private static File entryScript() {
		android.content.Context context;
		try {
			context = (android.content.Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
		} catch (Exception e) {
			return null;
		}
		return context == null ? null : new File(context.getFilesDir(), JS_ENTRY);
	}

	private static void load(Context cx, File entry) {
		Reader reader = null;
		try {
			reader = new InputStreamReader(new FileInputStream(entry), "UTF-8");
			cx.evaluateReader(scope, reader, entry.getName(), 1, null);
		} catch (IOException e) {
			Log.e(TAG, "cannot read " + entry, e);
		} catch (RhinoException e) {
			Log.e(TAG, "entry script failed", e);
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
				}
			}
		}
	}

	private static ScriptableObject newScope(Context cx) {
		ScriptableObject global = cx.initSafeStandardObjects();
		Scriptable jsb = cx.newObject(global);
		Scriptable reflection = cx.newObject(global);
		ScriptableObject.putProperty(reflection, "callStaticMethod", new CallStaticMethod());
		ScriptableObject.putProperty(jsb, "reflection", reflection);
		ScriptableObject.putProperty(global, "jsb", jsb);
		return global;
	}

	private static String toText(Context cx, Object result) {
		if (result == null || result instanceof Undefined) {
			return null;
		}
		if (result instanceof Scriptable && !(result instanceof BaseFunction)) {
			Object json = NativeJSON.stringify(cx, scope, result, null, null);
			if (json instanceof String) {
				return (String) json;
			}
		}
		return Context.toString(result);
	}

	/** jsb.reflection.callStaticMethod(className, methodName, signature, args...) */
	private static class CallStaticMethod extends BaseFunction {

		private static final long serialVersionUID = 1L;

		@Override
		public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
			if (args.length < 3) {
				throw Context.reportRuntimeError("callStaticMethod(className, methodName, signature, args...)");
			}
			String className = Context.toString(args[0]).replace('/', '.');
			String methodName = Context.toString(args[1]);
			String signature = Context.toString(args[2]);
			List<Class<?>> types = parameterTypes(signature);
			if (args.length - 3 != types.size()) {
				throw Context.reportRuntimeError(methodName + signature + " takes " + types.size() + " arguments");
			}
			Object[] javaArgs = new Object[types.size()];
			for (int i = 0; i < javaArgs.length; i++) {
				Object arg = args[i + 3];
				Class<?> type = types.get(i);
				if (type == int.class) {
					javaArgs[i] = (int) Context.toNumber(arg);
				} else if (type == float.class) {
					javaArgs[i] = (float) Context.toNumber(arg);
				} else if (type == boolean.class) {
					javaArgs[i] = Context.toBoolean(arg);
				} else {
					javaArgs[i] = arg == null || arg instanceof Undefined ? null : Context.toString(arg);
				}
			}
			Object result;
			try {
				Class<?> target = Class.forName(className, true, Cocos2dxJavascriptJavaBridge.class.getClassLoader());
				Method method = target.getMethod(methodName, types.toArray(new Class<?>[types.size()]));
				result = method.invoke(null, javaArgs);
			} catch (InvocationTargetException e) {
				throw Context.throwAsScriptRuntimeEx(e.getCause());
			} catch (Exception e) {
				throw Context.reportRuntimeError("cannot call " + className + "." + methodName + signature + ": " + e);
			}
			if (result == null) {
				return Undefined.instance;
			}
			return result instanceof Number ? (Object) ((Number) result).doubleValue() : result;
		}

		private static List<Class<?>> parameterTypes(String signature) {
			List<Class<?>> types = new ArrayList<Class<?>>();
			int i = 1;
			while (i < signature.length() && signature.charAt(i) != ')') {
				char c = signature.charAt(i);
				if (c == 'I') {
					types.add(int.class);
				} else if (c == 'F') {
					types.add(float.class);
				} else if (c == 'Z') {
					types.add(boolean.class);
				} else if (signature.startsWith("Ljava/lang/String;", i)) {
					types.add(String.class);
					i += "Ljava/lang/String;".length() - 1;
				} else {
					throw Context.reportRuntimeError("unsupported type in signature " + signature);
				}
				i++;
			}
			return types;
		}
	}
}
