/*
 * Holds a states string, a tips string and a list of HostPushInfo items, each set and read as
 * given. A field stays null until its setter is called.
 */
package com.privedor.bean;

import java.util.List;

public class HostPushInfoSet {
	private String states;
	private String tips;
	private List<HostPushInfo> hostPushInfoList;
	public String getStates() {
		return states;
	}
	public void setStates(String states) {
		this.states = states;
	}
	public String getTips() {
		return tips;
	}
	public void setTips(String tips) {
		this.tips = tips;
	}
	public List<HostPushInfo> getHostPushInfoList() {
		return hostPushInfoList;
	}
	public void setHostPushInfoList(List<HostPushInfo> hostPushInfoList) {
		this.hostPushInfoList = hostPushInfoList;
	}
}
