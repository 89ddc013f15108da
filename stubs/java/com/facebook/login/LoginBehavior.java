// Stand-in for the Facebook Android SDK 4.x com.facebook.login.LoginBehavior (early 4.x names).
package com.facebook.login;

public enum LoginBehavior {
	/**
	 * The SDK's enum also has SSO_ONLY and SUPPRESS_SSO.
	 */
	SSO_WITH_FALLBACK
}
