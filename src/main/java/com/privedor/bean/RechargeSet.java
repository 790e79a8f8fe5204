/*
 * Top-up list response holding the status, tips, a title, a text and the item list, all read-only
 * through getters.
 */
package com.privedor.bean;

import java.util.List;

/**
 * 充值列表
 */
public class RechargeSet {
	private String states;
	private String tips;
	private String title;
	private String text;
	private List<Recharge> chongzhilist;

	public String getStates() {
		return states;
	}
	public String getTips() {
		return tips;
	}
	public String getTitle() {
		return title;
	}
	public String getText() {
		return text;
	}
	public List<Recharge> getChongzhilist() {
		return chongzhilist;
	}
}
