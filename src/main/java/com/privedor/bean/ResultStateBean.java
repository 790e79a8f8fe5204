/*
 * Holds a response's status string and tip text; it only stores and returns them, null until set.
 */
package com.privedor.bean;

/**
 * 返回结果类型Bean
 */
public class ResultStateBean {

	/**
	 * 返回的状态
	 */
	private String states;
	/**
	 * 返回的提示信息
	 */
	private String tips;
	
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
