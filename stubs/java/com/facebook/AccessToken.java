// Stand-in for the Facebook Android SDK 4.x com.facebook.AccessToken: the token string and the user it was issued to.
package com.facebook;

public final class AccessToken {

	private final String token;
	private final String applicationId;
	private final String userId;

	public AccessToken(String token, String applicationId, String userId) {
		this.token = token;
		this.applicationId = applicationId;
		this.userId = userId;
	}

	public String getToken() {
		return token;
	}

	public String getApplicationId() {
		return applicationId;
	}

	public String getUserId() {
		return userId;
	}
}
