/*
 * Stand-in for the Baidu mobstat SDK, which no registry serves: analytics is not rebuilt, so
 * every call here is a no-op that lets the app's screens run.
 */
package com.baidu.mobstat;

import android.content.Context;

public class StatService {

	public static void setAppChannel(Context context, String channel, boolean withPreference) {
	}

	public static void setLogSenderDelayed(int seconds) {
	}

	public static void setSessionTimeOut(int seconds) {
	}

	public static void setOn(Context context, int flags) {
	}

	public static void setSendLogStrategy(Context context, SendStrategyEnum strategy,
			int interval, boolean onlyWifi) {
	}

	public static void setDebugOn(boolean on) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
