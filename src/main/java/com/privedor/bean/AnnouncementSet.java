/*
 * Wraps a notice list with the status fields states and tips, which can only be set here. The list
 * is stored and returned by reference.
 */
package com.privedor.bean;

import java.util.List;

/**
 * 公告列表，列表在设置前为null
 */
public class AnnouncementSet {
	private String states;
	private String tips;
	private List<Announcement> announcementList;

	public void setStates(String states) {
		this.states = states;
	}
	public void setTips(String tips) {
		this.tips = tips;
	}
	public List<Announcement> getAnnouncementList() {
		return announcementList;
	}
	public void setAnnouncementList(List<Announcement> announcementList) {
		this.announcementList = announcementList;
	}
}
