/*
 * One top-up item. price is a BigDecimal so amounts stay exact, and all four fields are objects
 * that may be null.
 */
package com.privedor.bean;

import java.math.BigDecimal;

/**
 * 充值项：编号、折扣说明(为空表示没有折扣)、乐币数和价格
 */
public class Recharge {
	private Integer id;
	private String desc;
	private Integer lebi;
	private BigDecimal price;

	public Integer getId() {
		return id;
	}
	public String getDesc() {
		return desc;
	}
	public Integer getLebi() {
		return lebi;
	}
	public BigDecimal getPrice() {
		return price;
	}
}
