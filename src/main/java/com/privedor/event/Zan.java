/*
 * Fetches the like count of the cached user's room with a blocking GET, so callers must run it off
 * the main thread.
 */
package com.privedor.event;

import android.content.Context;

import com.privedor.config.Global;
import com.privedor.util.OkHttpUtil;

import org.json.JSONObject;

/**
 * 点赞
 */
public class Zan {

	/**
	 * 获取当前房间(缓存的用户信息中的roomId)的点赞数，失败时返回-1
	 */
	public static int getZancount(Context context) {
		StringBuffer sb = new StringBuffer(Global.HOST);
		sb.append("zhubo/getZanCount.htm?roomid=");
		sb.append(Comm.getUserInfo(context).getRoomId());
		try {
			JSONObject jsonObject = new JSONObject(OkHttpUtil.get(sb.toString()));
			// The count is read only when "states" equals "success"; any other state, a network
			// error or malformed JSON falls through to -1.
			if (jsonObject.getString("states").equals("success")) {
				return jsonObject.getInt("zancount");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}
}
