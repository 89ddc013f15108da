// Stand-in for the Tencent QQ Open SDK's com.tencent.connect.auth.QQToken: the access token and open id.
package com.tencent.connect.auth;

public class QQToken {

	private String accessToken;
	private String openId;
	private long expireTimeInMillis;

	public String getAccessToken() {
		return accessToken;
	}

	public String getOpenId() {
		return openId;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	/** expiresIn: seconds from now, as the login response gives it. */
	public void setAccessToken(String token, String expiresIn) {
		accessToken = token;
		expireTimeInMillis = token == null ? 0 : System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
	}

	public boolean isSessionValid() {
		return accessToken != null && System.currentTimeMillis() < expireTimeInMillis;
	}
}
