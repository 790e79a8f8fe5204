/*
 * Asks the server to send a verification code by making a GET request that carries phone and type
 * in the query string. It reads the whole reply and returns true when the states field is success.
 * The tips text is shown as a toast either way. A connection failure shows connect_error_toast,
 * while a malformed URL or bad JSON is only printed and returns false.
 */
package com.privedor.event;

import android.content.Context;

import com.privedor.R;
import com.privedor.config.Global;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class GetSMS {
	/**
	 * 发送验证码
	 */
	public static boolean getVerificationCode(Context context, String phone, int type) {
		boolean isSuccess = false;
		String path = Global.HOST + "mgruser/sendSMS.htm?phone=" + phone
				+ "&type=" + type;
		try {
			URL url = new URL(path);
			HttpURLConnection connection = (HttpURLConnection) url
					.openConnection();
			InputStream in = connection.getInputStream();
			BufferedReader reader = new BufferedReader(new InputStreamReader(in));
			String line = "";
			String result = "";
			// Lines are joined without their line breaks, which JSON parsing does not need.
			while ((line = reader.readLine()) != null) {
				result += line;
			}
			in.close();
			reader.close();
			connection.disconnect();
			JSONObject obj = new JSONObject(result);
			if (obj.getString("states").equals("success")) {
				isSuccess = true;
				Comm.toastMessage(obj.getString("tips"));
			} else {
				Comm.toastMessage(obj.getString("tips"));
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			Comm.toastMessage(context.getResources().getString(R.string.connect_error_toast));
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return isSuccess;
	}

}
