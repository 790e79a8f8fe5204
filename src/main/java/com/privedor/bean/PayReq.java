/*
 * Holds a states string, a tips string, an info string and an Integer payType. payType is boxed,
 * so it reads null rather than 0 when unset.
 */
package com.privedor.bean;

public class PayReq {
	private String states;
	private String tips;
	private String info;
	private Integer payType;
	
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
	public String getInfo() {
		return info;
	}
	public void setInfo(String info) {
		this.info = info;
	}
	public Integer getPayType() {
		return payType;
	}
	public void setPayType(Integer payType) {
		this.payType = payType;
	}
}
