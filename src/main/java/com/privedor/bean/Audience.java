/*
 * Plain data holder for one audience entry: nickname, level title, level text and background
 * colours kept as strings, contribution value and rank, each with a getter and setter.
 */
package com.privedor.bean;

public class Audience {
	// 昵称
	private String nickname;
	// 等级对应头衔
	private Integer levelLevel;
	// 等级颜色
	private String levelColor;
	// 等级背景颜色
	private String levelBgColor;
	// 等级对应贡献值
	private Integer roomxiaofei;
	// 等级排名
	private Integer dengjipaiming;
	
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	/**
	 * Integer fields are boxed, so a value that was never set reads back as null rather than 0.
	 */
	public Integer getLevelLevel() {
		return levelLevel;
	}
	public void setLevelLevel(Integer levelLevel) {
		this.levelLevel = levelLevel;
	}
	public String getLevelColor() {
		return levelColor;
	}
	public void setLevelColor(String levelColor) {
		this.levelColor = levelColor;
	}
	public String getLevelBgColor() {
		return levelBgColor;
	}
	public void setLevelBgColor(String levelBgColor) {
		this.levelBgColor = levelBgColor;
	}
	public Integer getRoomxiaofei() {
		return roomxiaofei;
	}
	public void setRoomxiaofei(Integer roomxiaofei) {
		this.roomxiaofei = roomxiaofei;
	}
	public Integer getDengjipaiming() {
		return dengjipaiming;
	}
	public void setDengjipaiming(Integer dengjipaiming) {
		this.dengjipaiming = dengjipaiming;
	}
}
