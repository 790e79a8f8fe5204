/*
 * One push notice about a followed host. roomid and desc are readable, while id, userid and
 * createDate only have setters. roomid reads 0 until it is set.
 */
package com.privedor.bean;

/**
 * 关注的主播的推送信息
 */
public class HostPushInfo {
	private int id;
	private int userid;
	private int roomid;
	private String desc;
	private String createDate;

	public void setId(int id) {
		this.id = id;
	}
	public void setUserid(int userid) {
		this.userid = userid;
	}
	public int getRoomid() {
		return roomid;
	}
	public void setRoomid(int roomid) {
		this.roomid = roomid;
	}
	public String getDesc() {
		return desc;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}
}
