/*
 * Holds a list of WelcomeBean; the getter returns the stored list itself, null until set.
 */
package com.privedor.bean;

import java.util.List;

/**
 * 启动页面房间列表
 */
public class WelcomeListBean {

	/**
	 * 启动页面房间列表信息
	 */
	private List<WelcomeBean> welcomeList;

	public List<WelcomeBean> getWelcomeList() {
		return welcomeList;
	}

	public void setWelcomeList(List<WelcomeBean> welcomeList) {
		this.welcomeList = welcomeList;
	}
	
}
