// Stand-in for the Facebook Android SDK 4.x com.facebook.AccessToken: the token string.
package com.facebook;

public final class AccessToken {

	private final String token;

	/**
	 * Takes the token only, unlike the SDK's constructor, which also takes the app and user ids.
	 */
	public AccessToken(String token) {
		this.token = token;
	}

	public String getToken() {
		return token;
	}
}
