/*
 * Wraps one list of Audience entries together with its Page data, using only getters and setters.
 */
package com.privedor.bean;

import java.util.List;

public class AudienceSet {
	private List<Audience> leBoUserShowListInfo;
	private Page page;
	public List<Audience> getLeBoUserShowListInfo() {
		return leBoUserShowListInfo;
	}
	public void setLeBoUserShowListInfo(List<Audience> leBoUserShowListInfo) {
		this.leBoUserShowListInfo = leBoUserShowListInfo;
	}
	public Page getPage() {
		return page;
	}
	public void setPage(Page page) {
		this.page = page;
	}
}
