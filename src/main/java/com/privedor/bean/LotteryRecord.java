/*
 * Holds a cphm string, an int firstshare, and states and tips strings. firstshare defaults to 0
 * while the strings default to null, and no setter validates its input.
 */
package com.privedor.bean;

public class LotteryRecord {
	private String cphm;
	private int firstshare;
	private String states;
	private String tips;
	public int getFirstshare() {
		return firstshare;
	}
	public void setFirstshare(int firstshare) {
		this.firstshare = firstshare;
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
	public String getCphm() {
		return cphm;
	}
	public void setCphm(String cphm) {
		this.cphm = cphm;
	}
}
