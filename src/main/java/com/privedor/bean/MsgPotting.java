/*
 * Bundles a context, command, message strings, danmaku view and Handler into public fields that
 * are read and written directly.
 */
package com.privedor.bean;

import android.content.Context;
import android.os.Handler;

import master.flame.danmaku.controller.IDanmakuView;

public class MsgPotting {
	public Context context;
	public String command;
	public String messageInfo;
	public String msgValue;
	public IDanmakuView mDanmakuView;
	public Handler handler;
}
