/*
 * Static wrappers around the app's HTTP endpoints for subscriptions, room lists, room entry and
 * exit, presence updates and user info. Each call builds a GET URL on Global.HOST with
 * MessageFormat, sends it through OkHttpUtil on the caller's own thread, and turns the JSON reply
 * into a bean or a status. Most calls retry through recursion with a one-second sleep, counting
 * down from Comm.RETRIES, so they block the caller for as long as the retries take. Where it is
 * checked, a "denglumaerror" state logs the user out through Comm.logout and makes the call return
 * null.
 */
package com.privedor.event;

import android.content.Context;

import com.google.gson.Gson;
import com.privedor.R;
import com.privedor.bean.ResultStateBean;
import com.privedor.bean.Room;
import com.privedor.bean.RoomSet;
import com.privedor.bean.UserInfo;
import com.privedor.bean.UserInfoSet;
import com.privedor.config.Global;
import com.privedor.util.OkHttpUtil;

import java.io.IOException;
import java.text.MessageFormat;

import org.json.JSONObject;

/**
* @ClassName: Interface
* @Description: app接口
*/
public class Interface {
	/**
	 * 添加频道订阅
	 * @param roomId
	 * @return
	 * 说明：
	 *       denglumaerror:用户登陆状态失效（重要）
	 */
	public static ResultStateBean addDingyue(Context context,int roomId){
		// Returns null on a network failure, after a toast, or on denglumaerror. Otherwise it
		// returns the parsed bean, and its tips are shown as a toast. There is no retry, and only
		// IOException is caught, so a reply Gson cannot map throws out to the caller.
		ResultStateBean res = null;
		
		UserInfo userInfo = Comm.getUserInfo(context);
		// The numbers are turned into strings first so MessageFormat does not insert grouping
		// separators into them.
		String paramUrl = MessageFormat.format(
				"zhubo/addDingYue.htm?userid={0}&roomid={1}&dengluma={2}",
				String.valueOf(userInfo.getId()),String.valueOf(roomId),userInfo.getDengluma());
		
		StringBuffer sb = new StringBuffer(Global.HOST);
		sb.append(paramUrl);
		String respJson;
		try {
			respJson = OkHttpUtil.get(sb.toString());
		} catch (IOException e) {
			e.printStackTrace();
			Comm.toastMessage(context.getResources().getString(R.string.connect_error_toast));
			return res;
		}
		Gson gson = new Gson();
		res = gson.fromJson(respJson,ResultStateBean.class);  
		if(res.getStates().equals("denglumaerror")){  // 其中一种情况 
			Comm.logout(res.getTips());
			res = null;
		}else{
			Comm.toastMessage(res.getTips());
		}
		return res;
	}
	
	/**
	 * 取消频道订阅
	 * @param roomId
	 * @return
	 * 说明：
	 *       states=denglumaerror:用户登陆状态失效（重要）
	 */
	public static ResultStateBean removeDingyue(Context context,int roomId){
		// Same flow as addDingyue, against the cancel endpoint: null on a network failure or on
		// denglumaerror, and otherwise the bean with its tips toasted.
		ResultStateBean res = null;
		
		UserInfo userInfo = Comm.getUserInfo(context);
		String paramUrl = MessageFormat.format(
				"zhubo/quxiaoDingYue.htm?userid={0}&roomid={1}&dengluma={2}",
				String.valueOf(userInfo.getId()),String.valueOf(roomId),userInfo.getDengluma());
		
		StringBuffer sb = new StringBuffer(Global.HOST);
		sb.append(paramUrl);
		String respJson;
		try {
			respJson = OkHttpUtil.get(sb.toString());
		} catch (IOException e) {
			e.printStackTrace();
			Comm.toastMessage(context.getResources().getString(R.string.connect_error_toast));
			return res;
		}
		Gson gson = new Gson();
		res = gson.fromJson(respJson,ResultStateBean.class);
		if(res.getStates().equals("denglumaerror")){
			Comm.logout(res.getTips());
			res = null;
		}else{
			Comm.toastMessage(res.getTips());
		}
		return res;
	}
	
	/**
	 * 获取频道列表
	 * @return
	 * 说明：liveshow_type=roomSet
	 */
	public static RoomSet getChannle(int typeid){
		return getChannle(typeid, Comm.RETRIES);
	}

	// retries: how many more times a failed request is sent; null once none are left
	private static RoomSet getChannle(int typeid, int retries){
		// No user fields are sent and no state is checked. With a count of 2, a failing request is
		// sent three times, and then null comes back with no toast.
		RoomSet roomset = null;
		
		String paramUrl = MessageFormat.format(
				"zhubo/getRoomList.htm?typeid={0}",String.valueOf(typeid));
		
		StringBuffer sb = new StringBuffer(Global.HOST);
		sb.append(paramUrl);
		String respJson;
		try {
			respJson = OkHttpUtil.get(sb.toString());
		} catch (IOException e) {
			e.printStackTrace();
			if (retries == 0) {
				return null;
			}
			// 1秒后重新请求
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			// Each retry is a nested call, so every failure adds a stack frame and a second of
			// delay before the next attempt.
			return Interface.getChannle(typeid, retries - 1);
		}
		Gson gson=new Gson();
		// Only IOException leads to a retry, so a reply Gson cannot parse throws to the caller.
		roomset = gson.fromJson(respJson,RoomSet.class);
		
		return roomset;
	};
	
	/**
	 * 获取订阅列表
	 * @return
	 * 说明：liveshow_type=roomSet
	 *       states=denglumaerror:用户登陆状态失效（重要）
	 */
	public static RoomSet getDingyue(Context context){
		return getDingyue(context, Comm.RETRIES);
	}

	/**
	 * Unlike getChannle, this shows a connection-error toast once the retries are spent before
	 * returning null.
	 */
	private static RoomSet getDingyue(Context context, int retries){
		RoomSet roomset = null;
		
		UserInfo userInfo = Comm.getUserInfo(context);
		String paramUrl = MessageFormat.format(
				"zhubo/getDingYueList.htm?userid={0}&dengluma={1}",
				String.valueOf(userInfo.getId()),userInfo.getDengluma());
		
		StringBuffer sb = new StringBuffer(Global.HOST);
		sb.append(paramUrl);
		String respJson;
		try {
			respJson = OkHttpUtil.get(sb.toString());
		} catch (IOException e) {
			e.printStackTrace();
			if (retries == 0) {
				Comm.toastMessage(context.getResources().getString(R.string.connect_error_toast));
				return null;
			}
			// 1秒后重新请求
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			return Interface.getDingyue(context, retries - 1);
		}
		Gson gson=new Gson();
		roomset = gson.fromJson(respJson,RoomSet.class);
		// A login-state error returns null after logout. Any other state returns the parsed set
		// unchanged.
		if(roomset.getStates().equals("denglumaerror")){
			Comm.logout(roomset.getTips());
			roomset = null;
		}
		return roomset;
	}
	
	/**
	 * 获取频道详情
	 * @param roomId
	 *        直播间的id
	 * @return
	 * 说明：    liveshow_type=roomSet
	 *          states=0:返回成功，可用
	 *          states=1:返回成功，不可用
	 *          states=denglumaerror:用户登陆状态失效（重要）
	 */
	public static RoomSet getRoomInfo(Context context,int roomId){
		return getRoomInfo(context, roomId, Comm.RETRIES);
	}

	/**
	 * Returns a RoomSet with state "0" and a room, state "1" when the reply has no room, or null
	 * on denglumaerror or after the retries run out.
	 */
	private static RoomSet getRoomInfo(Context context,int roomId,int retries){
		RoomSet res = new RoomSet();
		try {
			UserInfo userInfo = Comm.getUserInfo(context);
			// Here the user id goes in the "id" parameter, not in "userid" as in the subscription
			// calls.
			String paramUrl = MessageFormat
					.format("zhubo/getRoomInfo.htm?id={0}&roomid={1}&dengluma={2}",
							String.valueOf(userInfo.getId()),String.valueOf(roomId),userInfo.getDengluma());
			StringBuffer sb = new StringBuffer(Global.HOST);
			sb.append(paramUrl);
			String respJson = OkHttpUtil.get(sb.toString());
			
			JSONObject jsonArray = new JSONObject(respJson);
			if(jsonArray.getString("states").equals("denglumaerror")){
				Comm.logout(jsonArray.getString("tips"));
				res = null;
			}else if (!jsonArray.isNull("room")) { 
				// getString on a nested object yields its JSON text, which is parsed again into
				// pathObject.
				String path = jsonArray.getString("room");
				JSONObject pathObject = new JSONObject(path);
				Room room = new Room();
				room.setTuiliuma(pathObject.getString("tuiliuma"));
				room.setName(pathObject.getString("name"));
				room.setId(pathObject.getInt("id"));
				room.setVideosrc(pathObject.getString("videosrc"));
				room.setDesc(pathObject.getString("desc"));
				room.setStates(pathObject.getInt("states"));
				// Every key read here is required. A reply that lacks one throws into the catch
				// below and is requested again, rather than being returned half-filled.
				room.setRenshu(pathObject.getInt("renshu"));
				room.setEnableGift(pathObject.getInt("enableGift"));
				room.setDingyue(pathObject.getInt("dingyue"));
				room.setZancount(pathObject.getInt("zancount"));
				res.setRoom(room);
				res.setStates("0");
			}else{
				res.setStates("1");
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (retries == 0) {
				Comm.toastMessage(context.getResources().getString(R.string.connect_error_toast));
				return null;
			}
			// 1秒后重新请求
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			return Interface.getRoomInfo(context, roomId, retries - 1);
		}
		return res;
	}
	
	/**
	 * 进入房间接口
	 * @param context
	 * @return
	 * @param roomId
			说明:
			    liveshow_type = roomSet
			    states=0:请求成功(room对象有值)
			    states=1:请求成功(无room对象)
			       states=denglumaerror:用户登陆状态失效
	 */
	public static RoomSet joinRoom(Context context,int roomId){
		return joinRoom(context, roomId, Comm.RETRIES);
	}

	/**
	 * Same parsing and result states as getRoomInfo, with any exception retried. This call also
	 * sends the user's onlineKey.
	 */
	private static RoomSet joinRoom(Context context,int roomId,int retries){
		
		RoomSet res = new RoomSet();
		try {
			UserInfo userInfo = Comm.getUserInfo(context);
			String paramUrl = MessageFormat
					.format("zhubo/joinroom.htm?id={0}&roomid={1}&dengluma={2}&onlineKey={3}",
							String.valueOf(userInfo.getId()),String.valueOf(roomId),userInfo.getDengluma(),userInfo.getOnlineKey());
			StringBuffer sb = new StringBuffer(Global.HOST);
			sb.append(paramUrl);
			
			String respJson = OkHttpUtil.get(sb.toString());
			JSONObject jsonArray = new JSONObject(respJson);
			if(jsonArray.getString("states").equals("denglumaerror")){
				Comm.logout(jsonArray.getString("tips"));
				res = null;
			}else if (!jsonArray.isNull("room")) { 
				String path = jsonArray.getString("room");
				JSONObject pathObject = new JSONObject(path);
				Room room = new Room();
				room.setTuiliuma(pathObject.getString("tuiliuma"));
				room.setName(pathObject.getString("name"));
				room.setId(pathObject.getInt("id"));
				room.setVideosrc(pathObject.getString("videosrc"));
				room.setDesc(pathObject.getString("desc"));
				room.setStates(pathObject.getInt("states"));
				room.setRenshu(pathObject.getInt("renshu"));
				room.setEnableGift(pathObject.getInt("enableGift"));
				room.setDingyue(pathObject.getInt("dingyue"));
				room.setZancount(pathObject.getInt("zancount"));
				res.setRoom(room);
				res.setStates("0");
			}else{
				res.setStates("1");
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (retries == 0) {
				Comm.toastMessage(context.getResources().getString(R.string.connect_error_toast));
				return null;
			}
			// 1秒后重新请求
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			return Interface.joinRoom(context, roomId, retries - 1);
		}
		return res;
	}
	
	/**
	 * 离开房间接口
	 * @param context
	 * @return
	 * @param roomId
	        说明:liveshow_type=roomSet
	       　states取自服务器返回，失败时返回null
	 */
	public static RoomSet leaveRoom(Context context,final int roomId){
		// A single attempt with no retry. Any failure gives null, and otherwise the state is
		// copied from the reply unchanged. The request carries the onlineKey, not the login
		// fields.
		RoomSet res = null;
		try {
			UserInfo userInfo = Comm.getUserInfo(context);
			String paramUrl = MessageFormat
					.format("zhubo/leaveroom.htm?id={0}&roomid={1}&onlineKey={2}",
							String.valueOf(userInfo.getId()),String.valueOf(roomId),userInfo.getOnlineKey());
			StringBuffer sb = new StringBuffer(Global.HOST);
			sb.append(paramUrl);
			String respJson = OkHttpUtil.get(sb.toString());
			
			JSONObject jsonObject = new JSONObject(respJson);
			res = new RoomSet();
			res.setStates(jsonObject.getString("states"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}
	
	/**
	 * 更新房间成员在房间中的日期
	 * @param context
	 * @return
	 * @param roomId
			说明:
			    state
			    0:请求成功
			    1:失败
	 */
	public static Integer updateUserInRoomDate(Context context,final int roomId){
		return updateUserInRoomDate(context, roomId, Comm.RETRIES);
	}

	private static Integer updateUserInRoomDate(Context context,final int roomId,int retries){
		// This never returns null: 0 when the state is "success", and 1 for any other state or
		// once the retries are spent.
		Integer res = null;
		try {
			UserInfo userInfo = Comm.getUserInfo(context);
			String paramUrl = MessageFormat
					.format("zhubo/updateUserDate.htm?id={0}&roomid={1}&onlineKey={2}",
							String.valueOf(userInfo.getId()),String.valueOf(roomId),userInfo.getOnlineKey());
			StringBuffer sb = new StringBuffer(Global.HOST);
			sb.append(paramUrl);
			
			String respJson = OkHttpUtil.get(sb.toString());
			JSONObject jsonArray = new JSONObject(respJson);
			if(jsonArray.getString("states").equals("success")){
				res = 0;
			}else{
				res = 1;
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (retries == 0) {
				return 1;
			}
			// 1秒后重新请求
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			return Interface.updateUserInRoomDate(context, roomId, retries - 1);
		}
		return res;
	}
	
	/**
	 * 获取当前用户信息
	 * @return
	 * 说明liveshow_type=userInfoSet
	 */
	public static UserInfoSet getUserInfo(Context context){
		return getUserInfo(context, Comm.RETRIES);
	}

	private static UserInfoSet getUserInfo(Context context, int retries){
		// The returned user is the locally stored UserInfo, overwritten from "lebouser" when that
		// key is present and returned as stored when it is not. No save call is made here.
		UserInfoSet res = null;
		try {
			UserInfo userInfo = Comm.getUserInfo(context);
			String paramUrl = MessageFormat.format("mgruser/getUserInfo.htm?id={0}&dengluma={1}",
					String.valueOf(userInfo.getId()),userInfo.getDengluma());
			StringBuffer sb = new StringBuffer(Global.HOST);
			sb.append(paramUrl);
			String respJson = OkHttpUtil.get(sb.toString());
			
			JSONObject jsonArray = new JSONObject(respJson);
			res = new UserInfoSet();
			res.setStates(jsonArray.getString("states"));
			res.setTips(jsonArray.getString("tips"));
			UserInfo user = Comm.getUserInfo(context);
			if (!jsonArray.isNull("lebouser")) {
				user.setJson(jsonArray.getString("lebouser"));
			}
			res.setLebouser(user);
		} catch (Exception e) {
			e.printStackTrace();
			if (retries == 0) {
				Comm.toastMessage(context.getResources().getString(R.string.connect_error_toast));
				return null;
			}
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			return Interface.getUserInfo(context, retries - 1);
		}
		return res;
	}
}
