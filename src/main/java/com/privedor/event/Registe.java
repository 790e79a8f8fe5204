/*
 * Makes the account-related server calls: plain registration, registration from an openid and
 * profile fields, three availability checks for account, phone and nickname, and filling in the
 * rest of a user record. Each call posts a form map through OkHttpUtil.post, maps the reply into a
 * Register with Gson, and treats a states of "success" as true. regist always toasts the server's
 * tips. The three checks toast them only on failure. registerWX and fillUserInfo toast them only
 * when isToast is set. A connection failure shows the connection-error toast and gives false.
 */
package com.privedor.event;

import android.content.Context;

import com.google.gson.Gson;
import com.privedor.R;
import com.privedor.bean.Register;
import com.privedor.config.Global;
import com.privedor.util.OkHttpUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class Registe {

	/**
	 * Returns true only for states "success". The server's tips are toasted in both outcomes, so
	 * the caller need not show its own message.
	 */
	public static boolean regist(Context context, String account, String nickname, String password) {
		boolean succ = false;
		
		StringBuffer sb = new StringBuffer(Global.HOST);
		sb.append("mgruser/register.htm");

		
		Map<String, String> requestParam = new HashMap<String, String>();
		requestParam.put("account", account);
		requestParam.put("nickname", nickname);
		requestParam.put("password", password);
		// Both registration requests send the same fixed channel string under "qudao".
		requestParam.put("qudao", "腾讯应用宝");
		String respJson = null;
		try {
			// 向服务器发送post请求
			respJson = OkHttpUtil.post(sb.toString(), requestParam);
		} catch (IOException e) {
			Comm.toastMessage(context.getResources().getString(R.string.connect_error_toast));
			e.printStackTrace();
			// Returns false right after the toast, so the reply is never handed to Gson on a
			// connection failure.
			return succ;
		}
		Gson gson = new Gson();
		
		// A null Register, as Gson gives for an empty body, leaves succ false and shows no toast.
		Register register = gson.fromJson(respJson, Register.class);
		
		if (register != null) {
			if (register.getStates().equals("success")) {
				Comm.toastMessage(register.getTips());
				succ = true;
			} else {
				Comm.toastMessage(register.getTips());
			}
		}

		return succ;
	}
	/**
	 *@param isToast 是否提示服务器返回信息
	 *@param openid  OpenID
	 *@param nickname 微信名
	 *@param sex 性别
	 *@param provice 省
	 *@param Country 国家
	 *@param city 市
	 *@param type 类型
	 *@description 微信注册
	 */
	public static boolean registerWX(boolean isToast, String openid, String nickname, int sex, String provice,String Country, String city,int type) {
		
		
		// Follows the same flow as regist, with two differences. Tips are toasted only when
		// isToast is true. The connection-error toast takes its resources from
		// Comm.currentActivity, because no Context is passed in, so that field must be set
		// whenever a request fails.
		StringBuffer sb = new StringBuffer(Global.HOST);
		sb.append("mgruser/registerweixin.htm");

		
		Map<String, String> requestParam = new HashMap<String, String>();
		requestParam.put("openid", openid);
		requestParam.put("nickname", nickname);
		requestParam.put("sex", String.valueOf(sex));
		// The provice parameter is sent under the key "province", and Country under "country".
		requestParam.put("province", provice);
		requestParam.put("country", Country);
		requestParam.put("city", city);
		requestParam.put("type", String.valueOf(type));
		requestParam.put("qudao", "腾讯应用宝");
		
		String respJson = null;

		try {
			// 向服务器发送post请求
			respJson = OkHttpUtil.post(sb.toString(), requestParam);
		} catch (IOException e) {

			Comm.toastMessage(Comm.currentActivity.getResources().getString(R.string.connect_error_toast));
			e.printStackTrace();
			return false;
		}
		Gson gson = new Gson();
		
		Register register = gson.fromJson(respJson, Register.class);
		boolean succ = false;
		if (register != null) {
			if (register.getStates().equals("success")) {
				if(isToast){
					Comm.toastMessage(register.getTips());
				}

				succ = true;
			} else {
				if(isToast){
					Comm.toastMessage(register.getTips());
				}

			}
		}

		return succ;
	}
	

	/**
	 * Returns true only when the server answers "success" for this account. On any other states,
	 * the server's tips are toasted and false is returned. With no Context parameter, the error
	 * toast depends on Comm.currentActivity.
	 */
	public static boolean accountUse(String account) {
		boolean use = false;

		StringBuffer sb = new StringBuffer(Global.HOST);
		sb.append("mgruser/accountUse.htm");

		Map<String, String> requestParam = new HashMap<String, String>();
		requestParam.put("account", account);
		
		String respJson = null;
		try {
			respJson = OkHttpUtil.post(sb.toString(), requestParam);
		} catch (IOException e) {
			// respJson stays null, Gson returns null, and the result is false; the toast says
			// the connection failed.
			Comm.toastMessage(Comm.currentActivity.getResources().getString(R.string.connect_error_toast));
			e.printStackTrace();
		}
		Gson gson = new Gson();
		
		Register register = gson.fromJson(respJson, Register.class);
		if (register != null) {
			if (register.getStates().equals("success")) {
				use = true;
			} else {
				Comm.toastMessage(register.getTips());
			}
		}
		return use;
	}
	
	/**
	 * Performs the same check as accountUse, sending the value under "phone" to phoneUse.htm. An
	 * empty reply gives false with no toast.
	 */
	public static boolean phoneUse(String phone) {
		boolean use = false;
		
		StringBuffer sb = new StringBuffer(Global.HOST);
		sb.append("mgruser/phoneUse.htm");
		
		Map<String, String> requestParam = new HashMap<String, String>();
		requestParam.put("phone", phone);
		
		String respJson = null;
		try {
			respJson = OkHttpUtil.post(sb.toString(), requestParam);
		} catch (IOException e) {
			// As in accountUse, a connection failure gives false with its toast.
			Comm.toastMessage(Comm.currentActivity.getResources().getString(R.string.connect_error_toast));
			e.printStackTrace();
		}
		Gson gson = new Gson();
		
		Register register = gson.fromJson(respJson, Register.class);
		if (register != null) {
			if (register.getStates().equals("success")) {
				use = true;
			} else {

				Comm.toastMessage(register.getTips());
			}
		}
		return use;
	}
	
	/**
	 * Performs the same check as accountUse, sending the value under "nickname" to
	 * nickNameUse.htm.
	 */
	public static boolean nickNameUse(String nickname) {
		boolean use = false;
		
		StringBuffer sb = new StringBuffer(Global.HOST);
		sb.append("mgruser/nickNameUse.htm");
		
		Map<String, String> requestParam = new HashMap<String, String>();
		requestParam.put("nickname", nickname);
		
		String respJson = null;
		try {
			respJson = OkHttpUtil.post(sb.toString(), requestParam);
		} catch (IOException e) {
			// As in accountUse, a connection failure gives false with its toast.
			Comm.toastMessage(Comm.currentActivity.getResources().getString(R.string.connect_error_toast));
			e.printStackTrace();
		}
		
		Gson gson = new Gson();
		Register register = gson.fromJson(respJson, Register.class);
		if (register != null) {
			if (register.getStates().equals("success")) {
				use = true;
			} else {
				Comm.toastMessage(register.getTips());
			}
		}
		return use;
	}
	
	/**
	 * Unlike regist, a connection failure does not return early. After the toast, respJson stays
	 * null, Gson gives null, and the method falls through to false with no second toast.
	 */
	public static boolean fillUserInfo(Context context, boolean isToast, int id, String dengluma, String account, String phone, String yanzhengma, String password) {
		boolean succ = false;
		
		StringBuffer sb = new StringBuffer(Global.HOST);
		sb.append("mgruser/fillUserInfo.htm");
		
		Map<String, String> requestParam = new HashMap<String, String>();
		// The stored id and dengluma are sent alongside the account, phone, yanzhengma and
		// password values being filled in.
		requestParam.put("id", String.valueOf(id));
		requestParam.put("dengluma", dengluma);
		requestParam.put("account", account);
		requestParam.put("phone", phone);
		requestParam.put("yanzhengma", yanzhengma);
		requestParam.put("password", password);
		String respJson = null;
		try {
			// 向服务器发送post请求
			respJson = OkHttpUtil.post(sb.toString(), requestParam);
		} catch (IOException e) {

			Comm.toastMessage(context.getResources().getString(R.string.connect_error_toast));
			e.printStackTrace();
		}
		Gson gson = new Gson();
		
		Register register = gson.fromJson(respJson, Register.class);
		
		if (register != null) {
			if (register.getStates().equals("success")) {
				if(isToast){
					Comm.toastMessage(register.getTips());
				}

				succ = true;
			} else {
				if(isToast){
					Comm.toastMessage(register.getTips());
				}
			}
		}
		
		return succ;
	}

}
