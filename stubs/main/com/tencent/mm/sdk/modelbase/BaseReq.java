/*
 * Stand-in for the WeChat open SDK, which no registry serves: a request sent to WeChat; its type
 * is 1 for sign-in (SendAuth) and 2 for a share (SendMessageToWX).
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
	public String transaction;

	public abstract int getType();
}
