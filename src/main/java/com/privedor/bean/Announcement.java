/*
 * Holds one notice with both a raw noticeTime and a noticeTimeShow text. Only noticeTime and
 * content have getters; id, createDate and noticeTimeShow can be set but not read through this
 * class.
 */
package com.privedor.bean;

/**
 * 公告，noticeTime为通知时间的毫秒数
 */
public class Announcement {
	private int id;
	private String noticeTime;
	private String content;
	private String createDate;
	private String noticeTimeShow;

	public void setId(int id) {
		this.id = id;
	}
	public String getNoticeTime() {
		return noticeTime;
	}
	public void setNoticeTime(String noticeTime) {
		this.noticeTime = noticeTime;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}
	public void setNoticeTimeShow(String noticeTimeShow) {
		this.noticeTimeShow = noticeTimeShow;
	}
}
