/*
 * Sends profile changes for the stored user. A password change goes through OkHttpUtil.post, and a
 * nickname and sex change goes through a hand-built HttpURLConnection POST. On success, both copy
 * the reply's "user" JSON into the stored UserInfo with setJson and save it through
 * Comm.saveUserInfo, so the local profile matches the server. A states of "denglumaerror" passes
 * the tips to Comm.logout, and any other states is toasted. Both methods return true only on
 * success.
 */
package com.privedor.event;

import android.app.Activity;

import com.privedor.R;
import com.privedor.bean.UserInfo;
import com.privedor.config.Global;
import com.privedor.util.OkHttpUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Updata {

	public static boolean updataPwd(Activity context, int userid, String oldpwd, String newpwd, String dengluma){
		boolean succ = false;
		
		StringBuffer sb = new StringBuffer(Global.HOST);
		sb.append("mgruser/updatepwd.htm");

		Map<String, String> map = new HashMap<String, String>();
		map.put("id", String.valueOf(userid));
		map.put("oldpassword", oldpwd);
		map.put("newpassword", newpwd);
		map.put("dengluma", dengluma);
		
		String respJson = null;
		try {
			// 向服务器发送post请求
			respJson = OkHttpUtil.post(sb.toString(), map);
		} catch (IOException e) {

			Comm.toastMessage(context.getResources().getString(R.string.connect_error_toast));
			e.printStackTrace();
			// Returns early, so a failed connection never reaches the JSON parsing below.
			return succ;
		}

		try {
			JSONObject json = new JSONObject(respJson);
			if (json != null) {
				if (json.getString("states").equals("success")) {
					
					// "user" is read before anything is saved. A success reply without it throws
					// JSONException before the stored profile changes, and ends in the
					// ioexception_tip toast with false.
					String userJson = json.getString("user");
					
					UserInfo root = Comm.getUserInfo(context);
					// The stored UserInfo is updated from the reply, not replaced, and is then
					// written back.
					root.setJson(userJson);
					Comm.saveUserInfo(root, context);
					
					
					Comm.toastMessage(json.getString("tips"));
					succ = true;
				} else if(json.getString("states").equals("denglumaerror")){
					// This branch shows no toast; the tips go to Comm.logout instead.
					Comm.logout(json.getString("tips"));
				} else {
					Comm.toastMessage(json.getString("tips"));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Comm.toastMessage(context.getResources().getString(R.string.ioexception_tip));
		}
		
		return succ;
	}

	
	public static boolean updataInfo(Activity context, int id, String nickname, int sex, String dengluma){
		
			boolean result = false;

	        String urlString = Global.HOST + "mgruser/updateUserInfo.htm";
			
		    try {
		        // Only nickname is URL-encoded; id, sex and dengluma go into the body as they are.
		        // For example, id 7, nickname "a b", sex 1 and dengluma x give
		        // id=7&nickname=a+b&sex=1&dengluma=x.
		        String data = "id=" + id + "&nickname=" + URLEncoder.encode(nickname, "UTF-8") + "&sex=" + sex + "&dengluma=" + dengluma;

		        // 新建一个URL对象
		        URL url = new URL(urlString);
		        // 打开一个HttpURLConnection连接
		        HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
		        // Post请求必须设置允许输出 默认false
		        urlConn.setDoOutput(true);
		        // 设置请求允许输入 默认是true
		        urlConn.setDoInput(true);
		        // Post请求不能使用缓存
		        urlConn.setUseCaches(false);
		        // 设定请求的方法为"POST"，默认是GET
		        urlConn.setRequestMethod("POST");
		        // 获得输出流
		        OutputStream out = urlConn.getOutputStream();
		        // 写入请求数据并刷新
		        out.write(data.getBytes());
		        out.flush();

		        // 获取输入流
		        InputStream in = urlConn.getInputStream();
		        // The reply is decoded with the platform default charset, and its lines are joined
		        // without separators before parsing.
		        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
		        String line = "";
		        String resultdata = "";
		        while ((line = reader.readLine()) != null) {
		            resultdata += line;
		        }
		        
		        JSONObject json = new JSONObject(resultdata);
				if (json != null) {
					// The success, denglumaerror and other-states rules match updataPwd, but each
					// branch returns straight from inside the try.
					if (json.getString("states").equals("success")) {
						
						String userJson = json.getString("user");
						
						UserInfo root = Comm.getUserInfo(context);
						root.setJson(userJson);
						Comm.saveUserInfo(root, context);
						
						Comm.toastMessage(json.getString("tips"));
						return true;
					} else if(json.getString("states").equals("denglumaerror")){
						Comm.logout(json.getString("tips"));
						return false;
					} else {
						Comm.toastMessage(json.getString("tips"));
						return false;
					}
				}
		    } catch (MalformedURLException e) {
		        // MalformedURLException is a subclass of IOException, so its catch must come
		        // before the IOException one. A bad URL therefore returns false with no toast.
		        e.printStackTrace();
		    	result = false;

				return false;
		    } catch (IOException e) {
		    	// Any IOException, including an error HTTP status raised by getInputStream, shows
		    	// the connection-error toast and gives false.
		    	Comm.toastMessage(context.getResources().getString(R.string.connect_error_toast));
		        e.printStackTrace();
		        result = false;

				return false;
		    } catch (JSONException e) {
				// A reply that is not valid JSON, or lacks states, tips or user on success,
				// returns false with no toast here, unlike updataPwd.
				e.printStackTrace();
		    	result = false;
				return false;
			}
		    return result;
	}
}
