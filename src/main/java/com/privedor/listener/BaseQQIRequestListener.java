/*
 * Handles the QQ user-profile response and then signs the QQ account in to the app server.
 * initQQInfo stores nickname, city, province and gender in fields, mapping gender to "0" or "1".
 * When ret is 0 it shows a loading dialog and starts a worker thread that runs getLeBoUser.
 * getLeBoUser looks up the QQ openid on the server and takes one of two login paths, moving on
 * from the login screen only on success. The fields must be filled before the worker reads them,
 * which the order inside initQQInfo guarantees.
 */
package com.privedor.listener;

import android.app.Dialog;
import android.content.Context;

import com.privedor.R;
import com.privedor.activity.LoginActivity;
import com.privedor.config.Global;
import com.privedor.event.Comm;
import com.privedor.event.Login;
import com.privedor.event.Registe;
import com.privedor.util.CustomerDiglog;
import com.privedor.util.OkHttpUtil;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * 
 * @description QQ第三方登录回调
 */
public class BaseQQIRequestListener implements IUiListener {
	/**
	 * Written by initQQInfo on the calling thread and read by getLeBoUser on the worker thread it
	 * starts afterwards.
	 */
	String nickname, city, province, gender;
	private Context context;

	public BaseQQIRequestListener(Context context) {
		this.context = context;
	}

	@Override
	public void onComplete(Object o) {
		// The SDK result is expected to be a JSONObject.
		initQQInfo((JSONObject) o);
	}

	// 登录发生错误
	@Override
	public void onError(UiError uiError) {
	}

	@Override
	public void onCancel() {

	}

	private void initQQInfo(JSONObject jso) {
		try {
			final JSONObject jsonObject = jso;
			// Any missing key makes getInt or getString throw; the empty catch below then ends the
			// method with no dialog and no server call.
			int ret = jsonObject.getInt("ret");
			this.nickname = jsonObject.getString("nickname");
			this.city = jsonObject.getString("city");
			this.province = jsonObject.getString("province");
			this.gender = jsonObject.getString("gender");
			// Only the exact string "男" maps to "0"; anything else, including an empty string,
			// maps to "1". getLeBoUser later passes this through Integer.parseInt, so it must stay
			// numeric.
			if (this.gender.equals("男")) {
				this.gender = "0";
			} else {
				this.gender = "1";
			}
			if (ret == 0) {
				final Dialog dialog = CustomerDiglog.getInstance()
						.createLoadingDialog(Comm.currentActivity, "请稍等...");
				// The server calls block, so they run off the UI thread. The dialog is dismissed
				// once getLeBoUser returns, which includes the JSON and IO failures it catches
				// itself.
				new Thread(new Runnable() {
					@Override
					public void run() {
						getLeBoUser(LoginActivity.mTencent.getOpenId());
						dialog.dismiss();
					}
				}).start();
			}
		} catch (Exception e) {
		}
	}

	// 查询服务器上是否已有该QQ用户，没有则先注册，然后登录(QQ登录之后的事件)
	private void getLeBoUser(String openid) {
		try {
			StringBuffer sb = new StringBuffer(Global.HOST);
			sb.append("mgruser/getLeBoUserByQQOpenId.htm");
			Map<String, String> requestParam = new HashMap<String, String>();
			requestParam.put("qqopenid", openid);
			// A null or empty response falls through every check and ends silently, with no toast.
			String respJson = OkHttpUtil.post(sb.toString(), requestParam);
			if (respJson != null && !respJson.equals("")) {
				JSONObject jsonObject = new JSONObject(respJson);
				if (jsonObject != null) {
					if (jsonObject.getString("states").equals("success")) {
						// The && short-circuits, so login is tried only when registerWX returns
						// true. Both must succeed before leaving the login screen.
						if (Registe.registerWX(true, openid, this.nickname,
								Integer.parseInt(this.gender), this.province,
								"", this.city, 2)
								&& Login.login(Comm.currentActivity, false, 0,
										"", "", openid, "")) {
							if (Comm.currentActivity instanceof LoginActivity) {
								LoginActivity.toActivty();
							}
						}
					} else {
						// Any states value other than "success" skips registration and logs in
						// directly, with the first flag set to true.
						if (Login.login(Comm.currentActivity, true, 0, "", "",
								openid, "")) {
							if (Comm.currentActivity instanceof LoginActivity) {
								LoginActivity.toActivty();
							}
						}
					}

				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// A malformed server reply lands here. Network failures use the separate connect-error
			// message below.
			Comm.toastMessage(context.getResources().getString(R.string.ioexception_tip));

		} catch (IOException e) {
			e.printStackTrace();
			Comm.toastMessage(context.getResources().getString(R.string.connect_error_toast));
		}
	}
}
