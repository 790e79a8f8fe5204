/*
 * Stand-in for the Tencent QQ open SDK, which no registry serves: answers, on the main looper, with
 * the profile (ret 0, nickname, gender, city, province) of the account that Tencent.login signed
 * in under the token's access token and openid, or with an error for any other token.
 */
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class UserInfo {
	private final QQToken token;

	public UserInfo(Context context, QQToken token) {
		this.token = token;
	}

	public void getUserInfo(final IUiListener listener) {
		final JSONObject profile = Tencent.profileOf(token.getAccessToken(), token.getOpenId());
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (profile != null) {
					listener.onComplete(profile);
				} else {
					listener.onError(new UiError(-1, "登录已失效", null));
				}
			}
		});
	}
}
