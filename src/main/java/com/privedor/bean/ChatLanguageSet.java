/*
 * Holds a states string, a tips string and a list of ChatLanguage items. Each field is stored as
 * given with no checks, so it stays null until its setter is called.
 */
package com.privedor.bean;

import java.util.List;

public class ChatLanguageSet {
	private String states;
	private String tips;
	private List<ChatLanguage> kuaijieyulist;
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
	public List<ChatLanguage> getKuaijieyulist() {
		return kuaijieyulist;
	}
	public void setKuaijieyulist(List<ChatLanguage> kuaijieyulist) {
		this.kuaijieyulist = kuaijieyulist;
	}
}
