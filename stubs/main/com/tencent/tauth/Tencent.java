/*
 * Stand-in for the Tencent QQ open SDK, which no registry serves: QQ sign-in and QZone share are not
 * rebuilt. login answers the listener on the main looper, as the service would, with the account
 * that a run or test handed in first through handNextLogin (a new access token for its openid),
 * and cancels when none was handed. Each handed account signs in once. A QZone share completes.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class Tencent {
	/** Expiry of a granted access token, in seconds from now. */
	private static final String EXPIRES_IN = "7776000";
	private static String[] nextLogin;
	/** Profiles of the accounts signed in, by access token. */
	private static final Map<String, JSONObject> PROFILES = new HashMap<String, JSONObject>();

	private final QQToken token = new QQToken();

	/** Hands in the QQ account that the next login signs in with. */
	public static synchronized void handNextLogin(String openid, String nickname, String gender,
			String city, String province) {
		nextLogin = new String[] { openid, nickname, gender, city, province };
	}

	/** The profile of the account signed in under this access token and openid, else null. */
	public static synchronized JSONObject profileOf(String accessToken, String openid) {
		JSONObject profile = PROFILES.get(accessToken);
		return profile != null && profile.optString("openid").equals(openid) ? profile : null;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public void login(Activity activity, String scope, final IUiListener listener) {
		final JSONObject answer = grantNextLogin();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (answer != null) {
					listener.onComplete(answer);
				} else {
					listener.onCancel();
				}
			}
		});
	}

	private static synchronized JSONObject grantNextLogin() {
		String[] account = nextLogin;
		nextLogin = null;
		if (account == null) {
			return null;
		}
		try {
			String accessToken = UUID.randomUUID().toString().replace("-", "");
			PROFILES.put(accessToken, new JSONObject().put("ret", 0).put("openid", account[0])
					.put("nickname", account[1]).put("gender", account[2])
					.put("city", account[3]).put("province", account[4]));
			return new JSONObject().put("access_token", accessToken)
					.put("expires_in", EXPIRES_IN).put("openid", account[0]);
		} catch (JSONException e) {
			return null;
		}
	}

	/** login answers its listener itself, so no activity result is ever this SDK's. */
	public static boolean onActivityResultData(int requestCode, int resultCode, Intent data,
			IUiListener listener) {
		return false;
	}

	public void logout(Context context) {
		token.setAccessToken(null, null);
		token.setOpenId(null);
	}

	public void setAccessToken(String accessToken, String expiresAt) {
		token.setAccessToken(accessToken, expiresAt);
	}

	public void setOpenId(String openId) {
		token.setOpenId(openId);
	}

	public String getOpenId() {
		return token.getOpenId();
	}

	public QQToken getQQToken() {
		return token;
	}

	public void shareToQzone(Activity activity, Bundle params, final IUiListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(new JSONObject());
			}
		});
	}
}
