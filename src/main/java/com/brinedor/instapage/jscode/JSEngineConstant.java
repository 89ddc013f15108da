/*
 * Defines two version strings and one integer limit as shared constants.
 */
package com.brinedor.instapage.jscode;

public class JSEngineConstant {

	public static final String JS_SCRIPT_VER = "1.4";
	public static final String JS_NATIVE_INTERFACE_VER = "1.1";
	public static final int JS_MAX_PHOTO = 20;
}
