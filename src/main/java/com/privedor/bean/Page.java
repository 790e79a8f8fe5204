/*
 * Paging state: currentPage can be set by the caller, while totalPage has only a getter.
 */
package com.privedor.bean;

/**
 * 分页信息，currentPage从0开始表示还没有加载
 */
public class Page {
	private int currentPage;
	private int totalPage;

	public int getCurrentPage() {
		return currentPage;
	}
	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}
	public int getTotalPage() {
		return totalPage;
	}
}
