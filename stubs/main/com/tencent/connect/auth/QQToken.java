/*
 * Stand-in for the Tencent QQ open SDK, which no registry serves: the signed-in session (access
 * token and the openid; the expiry is not checked here) that a Tencent instance holds.
 */
package com.tencent.connect.auth;

public class QQToken {
	private String accessToken;
	private String openId;

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken, String expiresAt) {
		this.accessToken = accessToken;
	}

	public String getOpenId() {
		return openId;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}
}
