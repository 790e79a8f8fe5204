/*
 * Classifies the active connection as none, 2G, 3G, 4G or non-mobile, using ConnectivityManager's
 * network info and, for mobile networks, its subtype.
 */
package com.privedor.event;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * 当前网络类型
 */
public class GetNetWorkType {

	private static final int NONE = 0;
	private static final int MOBILE_2G = 1;
	private static final int MOBILE_3G = 2;
	private static final int MOBILE_4G = 3;
	private static final int WIFI = 4;

	/**
	 * @return 0 无网络，1、2、3 为移动网络(2G、3G、4G)，4 为wifi等其它网络
	 */
	public static int getNetWorkType(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// No active network, or one that is not yet connected, counts as none.
		if (info == null || !info.isConnected()) {
			return NONE;
		}
		// Any connection type that is not mobile returns 4, not only wifi.
		if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
			return WIFI;
		}
		switch (info.getSubtype()) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
		case TelephonyManager.NETWORK_TYPE_IDEN:
			return MOBILE_2G;
		case TelephonyManager.NETWORK_TYPE_LTE:
			return MOBILE_4G;
		// Every mobile subtype not listed above counts as 3G, including unknown ones; only LTE
		// counts as 4G.
		default:
			return MOBILE_3G;
		}
	}
}
