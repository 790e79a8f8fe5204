/*
 * Holds references to a room item's thumbnail, name and introduction views together with
 * convertView. It only stores and returns them, so all four are null until set, and nothing here
 * finds or inflates views.
 */
package com.privedor.bean;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class ViewBean {

	private ImageView roomThumbnail;//房间缩略图
	private TextView roomIntroduction;//房间简介
	private TextView roomName;//房间名称
	private View convertView;
	
	public ImageView getRoomThumbnail() {
		return roomThumbnail;
	}
	public void setRoomThumbnail(ImageView roomThumbnail) {
		this.roomThumbnail = roomThumbnail;
	}
	public TextView getRoomIntroduction() {
		return roomIntroduction;
	}
	public void setRoomIntroduction(TextView roomIntroduction) {
		this.roomIntroduction = roomIntroduction;
	}
	public TextView getRoomName() {
		return roomName;
	}
	public void setRoomName(TextView roomName) {
		this.roomName = roomName;
	}
	public View getConvertView() {
		return convertView;
	}
	public void setConvertView(View convertView) {
		this.convertView = convertView;
	}
	
	
}
