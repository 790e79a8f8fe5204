/*
 * Holds a states string, a tips string and a UserInfo object, each stored as given and null until
 * set.
 */
package com.privedor.bean;

public class Register {
	private String states;
	private String tips;
	private UserInfo user;
	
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
	public UserInfo getUser() {
		return user;
	}
	public void setUser(UserInfo user) {
		this.user = user;
	}
}
