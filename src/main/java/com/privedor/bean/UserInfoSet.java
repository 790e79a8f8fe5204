/*
 * Wraps a response's states and tips with one UserInfo stored as lebouser; it only stores them,
 * and lebouser is null until set.
 */
package com.privedor.bean;

/**
 * 用户信息Bean
 */
public class UserInfoSet {

	private String states;
	private String tips;
	
	private UserInfo lebouser;

	public UserInfo getLebouser() {
		return lebouser;
	}
	public void setLebouser(UserInfo lebouser) {
		this.lebouser = lebouser;
	}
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
	
}
