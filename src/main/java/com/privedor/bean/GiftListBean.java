/*
 * Holds a gift list that has only a getter and is returned by reference.
 */
package com.privedor.bean;

import java.util.List;

/**
 * 礼物列表
 */
public class GiftListBean {
	private List<GiftBean> giftList;

	public List<GiftBean> getGiftList() {
		return giftList;
	}
}
