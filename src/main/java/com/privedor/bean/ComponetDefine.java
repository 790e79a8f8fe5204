/*
 * Groups, as public fields, the context, inflater, current and previous views, layout id, name and
 * chat connection that a view component shares.
 */
package com.privedor.bean;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.privedor.socket.LiaotianConnect;

public class ComponetDefine {
	/**
	 * 逻辑层的上下文
	 */
	public Context context;
	/**
	 *添加视图 
	 */
	public LayoutInflater inflater;
	/**
	 * 当前视图句柄
	 */
	public View view;
	/**
	 * 逻辑层layout 
	 */
	public Integer layout;
	/**
	 * 标识命名
	 */
	public String windowName;
	/**
	 * 聊天连接
	 */
	public LiaotianConnect lConnect;
	/**
	 * 上一层视图
	 */
	public View view_1;
	
	/**
	 * Sets every field to null, so this object no longer holds references to the context, views or
	 * connection.
	 */
	public void clear(){
		this.context = null;
		this.inflater = null;
		this.view = null;
		this.layout = null;
		this.windowName = null;
		this.lConnect = null;
		this.view_1 = null;
	}
}
