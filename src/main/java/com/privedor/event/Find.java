/*
 * Posts a password reset for a phone number and reports the outcome through Comm toasts. findPwd
 * blocks on the HTTP post, so it must run off the main thread. It returns true only when the
 * Register reply, parsed by Gson, has states equal to success. On an IOException it shows a
 * connection toast and returns false.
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

public class Find {
	// 找回密码
	// phone yanzhengma newpasswrod
	public static boolean findPwd(Context context,String phone, String yanzhengma, String newpasswrod) {
		boolean isSuccess = false;
		StringBuffer sb = new StringBuffer(Global.HOST);
		sb.append("mgruser/findpwd.htm");

		Map<String, String> map = new HashMap<String, String>();

		map.put("phone", phone);
		map.put("yanzhengma", yanzhengma);
		map.put("newpasswrod", newpasswrod);

		try {

			String respJson = OkHttpUtil.post(sb.toString(), map);
			Gson gson = new Gson();
			Register register = gson.fromJson(respJson, Register.class);
			// The server's tips text is shown whether or not the reset succeeded.
			if (register.getStates().equals("success")) {
				Comm.toastMessage(register.getTips());
				isSuccess = true;
			} else {
				Comm.toastMessage(register.getTips());
			}
		} catch (IOException e) {
			Comm.toastMessage(context.getResources().getString(R.string.connect_error_toast));
			e.printStackTrace();
		}

		return isSuccess;
	}

}
