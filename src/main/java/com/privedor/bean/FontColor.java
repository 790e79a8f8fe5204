/*
 * Bundles a SpannableString with the start and end positions passed to the constructor. The fields
 * are public and can be changed afterwards.
 */
package com.privedor.bean;

import android.text.SpannableString;

/**
 * 聊天字体颜色
 */
public class FontColor {
	// 特殊字体
	public SpannableString spannableString;
	// 特殊字体位置
	public Integer start;
	public Integer end;
	
	public FontColor(SpannableString spannableString,Integer start,Integer end){
		this.spannableString = spannableString;
		this.start = start;
		this.end = end;
	}
}
