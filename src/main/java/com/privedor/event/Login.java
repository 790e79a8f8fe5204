/*
 * Posts credentials to login endpoints. On a "success" state it rebuilds the stored UserInfo from
 * the reply's "user" JSON, keeping the room id of the previously stored user. Both methods send
 * the POST on the caller's thread and return true only for "success". Other states either show the
 * server's tips or log the user out, and exceptions show a connection-error toast.
 */
package com.privedor.event;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.privedor.R;
import com.privedor.bean.UserInfo;
import com.privedor.config.Global;
import com.privedor.util.OkHttpUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * @ClassName: Login
 * @Description: 登陆请求
 */
public class Login {

	/**
	 * 登陆请求，保存用户信息
	 * @param context
	 * @param showToast
	 * @param id
	 * @param account
	 * @param password
	 * @param openid
	 * @param dengluma
	 */
	public static boolean login(Context context, boolean showToast, int id, String account, String password, String openid, String dengluma) {
		// showToast silences the tips for success and for ordinary failures, but not the
		// connection-error toast in the catch nor the logout path.
		boolean success = false;
		Message msg = new Message();
		try {
			StringBuffer sb = new StringBuffer(Global.HOST);
			sb.append("mgruser/login.htm"); // httpMethod

			Map<String, String> requestParam = new HashMap<String, String>();  // 参数

			requestParam.put("id", String.valueOf(id));
			requestParam.put("phone", account);
			requestParam.put("password", password);
			requestParam.put("openid", openid); // 第三方登录获取的id
			requestParam.put("dengluma", dengluma);

			String respJson = OkHttpUtil.post(sb.toString(), requestParam);
			// A null or empty reply returns false with no toast at all.
			if (respJson != null && !respJson.equals("")) {
				JSONObject jsonArray = new JSONObject(respJson);

				if (jsonArray != null) {
					if (jsonArray.getString("states").equals("success")) {
						UserInfo userInfo = Comm.getUserInfo(context);
						String userJson = jsonArray.getString("user");
						/* 构造出 user 对象 */
						UserInfo user = new UserInfo(userJson);
						// The room id is carried over from the stored user, because the saved
						// object is built fresh from the reply.
						user.setRoomId(userInfo.getRoomId());
						Comm.saveUserInfo(user, context);
						if (showToast) {
							Comm.toastMessage(jsonArray.getString("tips"));
						}
						success = true;
					} else if (jsonArray.getString("states").equals("denglumaerror")) {
						// While UpdateManager's notice dialog is showing, a denglumaerror only
						// shows the tips instead of logging out.
						if (UpdateManager.getInstance().noticeDialog != null && UpdateManager.getInstance().noticeDialog.isShowing()){
							Comm.toastMessage(jsonArray.getString("tips"));
						}else{
							Comm.logout(jsonArray.getString("tips"));
						}
					} else {
						if (showToast) {
							Comm.toastMessage(jsonArray.getString("tips"));
						}
					}
				}
			}
		} catch (Exception e) {
			Comm.toastMessage(context.getResources().getString(R.string.connect_error_toast));
			e.printStackTrace();
		}
		return success;
	}

	/**
	 * 校验手机号和密码，保存用户信息
	 * @param context
	 * @param mHandler
	 * @param phone
	 * @param pwd
	 * @param dengluma
	 */
	public static boolean checkPhonePwd(final Activity context,final Handler mHandler,final String phone,final String pwd, String dengluma) {
		// Same flow as login, but it always toasts the tips and always logs out on denglumaerror.
		// The catch uses R.string.connect_error rather than connect_error_toast.
		boolean success = false;
		Message msg = new Message();
		try {
			StringBuffer sb = new StringBuffer(Global.HOST);
			sb.append("mgruser/checkphonepwd.htm"); // httpMethod

			Map<String, String> requestParam = new HashMap<String, String>();  // 参数

			requestParam.put("phone", phone);
			requestParam.put("password", pwd);
			requestParam.put("dengluma", dengluma);

			String respJson = OkHttpUtil.post(sb.toString(), requestParam);
			if (respJson != null && !respJson.equals("")) {
				JSONObject jsonArray = new JSONObject(respJson);

				if (jsonArray != null) {
					if (jsonArray.getString("states").equals("success")) {
						UserInfo userInfo = Comm.getUserInfo(context);
						String userJson = jsonArray.getString("user");
						/* 构造出 user 对象 */
						UserInfo user = new UserInfo(userJson);
						// The user's room id survives the check the same way as in login.
						user.setRoomId(userInfo.getRoomId());
						Comm.saveUserInfo(user, context);
						Comm.toastMessage(jsonArray.getString("tips"));
						success = true;
					}else if (jsonArray.getString("states").equals("denglumaerror")) {
						Comm.logout(jsonArray.getString("tips"));
					} else {
						Comm.toastMessage(jsonArray.getString("tips"));
					}
				}
			}
		} catch (Exception e) {
			Comm.toastMessage(context.getResources().getString(R.string.connect_error));
			e.printStackTrace();
		}
		return success;
	}
}
