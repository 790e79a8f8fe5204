/*
 * Pairs a string key with an Integer value. Both are null until they are set.
 */
package com.privedor.bean;

public class Expression {
	private String expKey;
	private Integer expValue;
	
	public String getExpKey() {
		return expKey;
	}
	public void setExpKey(String expKey) {
		this.expKey = expKey;
	}
	public Integer getExpValue() {
		return expValue;
	}
	public void setExpValue(Integer expValue) {
		this.expValue = expValue;
	}
}
