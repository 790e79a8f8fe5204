/*
 * Pairs a styled chat line with its background color text. Either may be null until set, and the
 * color is kept as a string, not parsed here.
 */
package com.privedor.bean;

import android.text.SpannableString;

/**
 * 聊天列表中要显示的一条消息：内容和背景颜色("0"或null表示没有背景)
 */
public class MessageShowBean {
	private SpannableString spannableString;
	private String liaotianBgColor;

	public SpannableString getSpannableString() {
		return spannableString;
	}
	public void setSpannableString(SpannableString spannableString) {
		this.spannableString = spannableString;
	}
	public String getLiaotianBgColor() {
		return liaotianBgColor;
	}
	public void setLiaotianBgColor(String liaotianBgColor) {
		this.liaotianBgColor = liaotianBgColor;
	}
}
