/*
 * Stand-in for the WeChat open SDK, which no registry serves: the app's handle on WeChat
 * (WXAPIFactory makes it).
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

	boolean registerApp(String appId);

	void unregisterApp();

	boolean isWXAppInstalled();

	/** WeChat answers by starting the app's own wxapi.WXEntryActivity. */
	boolean sendReq(BaseReq req);

	/** Reads WeChat's answer out of the intent and hands it to the handler's onResp. */
	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
