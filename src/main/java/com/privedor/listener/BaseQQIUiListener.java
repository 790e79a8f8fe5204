/*
 * Handles the QQ authorization result. isQQbtn is cleared on completion, error and cancel alike.
 * On completion it stores the access token, the absolute expiry time and the openid on the shared
 * Tencent instance, then requests the user profile with a BaseQQIRequestListener, which carries on
 * with the server login.
 */
package com.privedor.listener;

import android.content.Context;

import com.privedor.activity.LoginActivity;
import com.privedor.event.Comm;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

/***
 *
 * @description QQ登录授权回调
 */
public class BaseQQIUiListener implements IUiListener {
	private Context context;
	public BaseQQIUiListener(Context context) {
		this.context = context;
	}

	@Override
	public void onComplete(Object o) {
		LoginActivity.isQQbtn = false;
		initOpenidAndToken((JSONObject) o);
	}

	// 登录发生错误
	@Override
	public void onError(UiError uiError) {
		LoginActivity.isQQbtn = false;
	}

	@Override
	public void onCancel() {
		LoginActivity.isQQbtn = false;
	}

	private void initOpenidAndToken(JSONObject jsonObject) {
		try {
			String token = jsonObject.getString("access_token");
			String expires = jsonObject.getString("expires_in");
			String openId = jsonObject.getString("openid");
			// expires_in is in seconds and becomes an absolute epoch time in ms. For example,
			// "7200" gives now + 7,200,000. A missing key or a non-numeric value is caught below,
			// and then the profile request is never made.
			String time = String.valueOf(System.currentTimeMillis() + (Long.parseLong(expires)) * 1000);

			LoginActivity.mTencent.setAccessToken(token, time);
			LoginActivity.mTencent.setOpenId(openId);
			UserInfo userInfo = new UserInfo(Comm.currentActivity, LoginActivity.mTencent.getQQToken());
			userInfo.getUserInfo(new BaseQQIRequestListener(Comm.currentActivity));
		} catch (Exception e) {
		}
	}
}
