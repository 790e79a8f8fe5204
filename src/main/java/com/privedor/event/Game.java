/*
 * Four blocking calls to the server's cards endpoints, each posting userid, dengluma and type as
 * strings. addBattle parses the reply into GameBattleNo with Gson and returns null on an
 * IOException. confirmBattle and canleBattle do not read the reply body and return false only when
 * the post throws an IOException. checkBattler returns true only when the JSON state field is
 * success, and otherwise shows the tips. Network failures show ioexception_tip through
 * Comm.toastMessage, which can be called from the worker thread these methods must run on.
 */
package com.privedor.event;

import android.content.Context;

import com.google.gson.Gson;
import com.privedor.R;
import com.privedor.bean.GameBattleNo;
import com.privedor.config.Global;
import com.privedor.util.OkHttpUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Game {

	public static GameBattleNo addBattle(Context context, int userid,
			String dengluma, int type) {
		StringBuffer sb = new StringBuffer(Global.HOST);
		sb.append("cards/addBattle.htm");

		Map<String, String> requestParam = new HashMap<String, String>();
		requestParam.put("userid", String.valueOf(userid));
		requestParam.put("dengluma", dengluma);
		requestParam.put("type", String.valueOf(type));

		GameBattleNo battleNo = null;
		try {
			String respJson = OkHttpUtil.post(sb.toString(), requestParam);
			System.out.println("respJson:" + respJson);
			Gson gson = new Gson();
			// Gson returns null for an empty reply, so callers must check battleNo even when no
			// exception occurred.
			battleNo = gson.fromJson(respJson, GameBattleNo.class);
		} catch (IOException e) {
			Comm.toastMessage(context.getResources().getString(
					R.string.ioexception_tip));
			e.printStackTrace();
		}
		return battleNo;
	}

	public static boolean confirmBattle(Context context, int userid,
			String dengluma, int type) {
		// Starts as true, and only an IOException turns it false, because the reply body is never
		// read.
		boolean isSuccess = true;
		StringBuffer sb = new StringBuffer(Global.HOST);
		sb.append("cards/confirmBattle.htm");

		Map<String, String> requestParam = new HashMap<String, String>();
		requestParam.put("userid", String.valueOf(userid));
		requestParam.put("dengluma", dengluma);
		requestParam.put("type", String.valueOf(type));

		try {
			OkHttpUtil.post(sb.toString(), requestParam);
		} catch (IOException e) {
			isSuccess = false;
			Comm.toastMessage(context.getResources().getString(
					R.string.ioexception_tip));
			e.printStackTrace();
		}
		return isSuccess;
	}

	public static boolean canleBattle(Context context, int userid,
			String dengluma, int type) {
		boolean isSuccess = true;
		StringBuffer sb = new StringBuffer(Global.HOST);
		sb.append("cards/canleBattle.htm");

		Map<String, String> requestParam = new HashMap<String, String>();
		requestParam.put("userid", String.valueOf(userid));
		requestParam.put("dengluma", dengluma);
		requestParam.put("type", String.valueOf(type));

		try {
			OkHttpUtil.post(sb.toString(), requestParam);
		} catch (IOException e) {
			Comm.toastMessage(context.getResources().getString(
					R.string.ioexception_tip));
			e.printStackTrace();
			isSuccess = false;
		}
		return isSuccess;
	}

	public static boolean checkBattler(Context context, int userid,
			String dengluma, int type) {
		boolean isSuccess = false;
		StringBuffer sb = new StringBuffer(Global.HOST);
		sb.append("cards/checkBattler.htm");

		Map<String, String> requestParam = new HashMap<String, String>();
		requestParam.put("userid", String.valueOf(userid));
		requestParam.put("dengluma", dengluma);
		requestParam.put("type", String.valueOf(type));

		try {
			String respJson = OkHttpUtil.post(sb.toString(), requestParam);
			JSONObject jsonObject = new JSONObject(respJson);
			// This reads the key "state", whereas Find and GetSMS read "states". A JSONException,
			// such as a missing field, returns false without a toast.
			if (jsonObject.getString("state").equals("success")) {
				isSuccess = true;
			} else {
				Comm.toastMessage(jsonObject.getString("tips"));
			}
		} catch (IOException e) {
			Comm.toastMessage(context.getResources().getString(
					R.string.ioexception_tip));
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return isSuccess;
	}
}
