/*
 * Holds a WeChat user's profile as plain fields, each with a getter and a setter. sex is a
 * primitive int, so an unset value reads as 0, while the text fields read as null until set.
 */
package com.privedor.bean;

/**
 * 微信用户信息
 */
public class WxUserInfo {
	private String openid;
	private String nickname;
	private int sex;
	private String city;
	private String province;
	private String country;

	public String getOpenid() {
		return openid;
	}
	public void setOpenid(String openid) {
		this.openid = openid;
	}
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public int getSex() {
		return sex;
	}
	public void setSex(int sex) {
		this.sex = sex;
	}
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public String getProvince() {
		return province;
	}
	public void setProvince(String province) {
		this.province = province;
	}
	public String getCountry() {
		return country;
	}
	public void setCountry(String country) {
		this.country = country;
	}
}
