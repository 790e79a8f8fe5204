/*
 * Reports this install to the server once, and records the success in the stored SetUp so that
 * later calls skip the upload. handleInstallStatistics starts a background thread only when no
 * upload is running and the flag is still unset. After an exception, the upload retries on that
 * same thread with a one-second pause.
 */
package com.privedor.event;

import android.app.Activity;
import android.os.Build;
import android.provider.Settings;

import com.privedor.bean.SetUp;
import com.privedor.config.Global;
import com.privedor.util.OkHttpUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
* @ClassName: InstallStatisticsManager
* @Description: 安装统计业务管理统一入口-单例模式
*/
public class InstallStatisticsManager {
	
	public boolean isLoad = false;
	
	/**
	 * This holds the last non-null activity passed in, and the background upload reads settings
	 * and the setup store through it.
	 */
	public Activity context;

	private InstallStatisticsManager(){
		
	}
	
	private static class SingletonHolder{
		private static InstallStatisticsManager INSTANCE = new InstallStatisticsManager();
	}
	
	public static InstallStatisticsManager getInstance(){
		return SingletonHolder.INSTANCE;
	}
	
	public void handleInstallStatistics(Activity context){
		// A null argument keeps the activity stored by an earlier call.
		if(context != null){
			this.context = context;
		}
		if(!isLoad){
			SetUp setUp = Comm.getSetUp(this.context);
			if(!setUp.isHandledInstallStatistics()){
				isLoad = true;
				new Thread(){
					public void run() {
						upLoadInstallStatistics();
					};
				}.start();
			}
		}
	}
	
	/**
	 * 安装统计
	 */
	private void upLoadInstallStatistics(){
		upLoadInstallStatistics(Comm.RETRIES);
	}

	private void upLoadInstallStatistics(int retries){
		try{
			// This is set again because each retry re-enters this method through recursion.
			isLoad = true;
			String jiqima = Settings.Secure.getString(context.getContentResolver(),Settings.Secure.ANDROID_ID);
			String model = Build.MODEL;
			String version = Build.VERSION.RELEASE;
			
			StringBuffer sb = new StringBuffer(Global.HOST);
			sb.append("config/addInstallRecord.htm");
			
			Map<String,String> requestParam = new HashMap<String, String>();
			requestParam.put("uid", jiqima);
			requestParam.put("model", model);
			requestParam.put("version", version);
			// The channel value is fixed and is the same on every device.
			requestParam.put("qudao","腾讯应用宝");
           
			String respJson = OkHttpUtil.post(sb.toString(),requestParam);
		    JSONObject jsonArray = new JSONObject(respJson);
			if (jsonArray != null && jsonArray != null) {
				try {
					// Only "success" sets the flag. Any other state leaves it false and clears
					// isLoad, so the next handleInstallStatistics call uploads again. A missing
					// "states" key is caught by the inner catch, so it causes no retry.
					if(jsonArray.getString("states").equals("success")){
						SetUp setUp = Comm.getSetUp(context);
						setUp.setHandledInstallStatistics(true);
						Comm.saveSetUp(setUp, context);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			isLoad = false;
		} catch (Exception e) {
			e.printStackTrace();
			if (retries == 0) {
				// given up: a later handleInstallStatistics call uploads again
				isLoad = false;
				return;
			}
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			upLoadInstallStatistics(retries - 1);
		}
	}
	
}
