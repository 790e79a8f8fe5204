/*
 * Describes one animation frame for a view. The boxed Integer and Float fields let null mean keep
 * the current value, which a primitive field could not express because it defaults to 0. right,
 * bottom and showTop have getters but no setters here, so through this class they stay null, null
 * and false.
 */
package com.privedor.bean;

import android.view.View;

/**
 * 动画一帧中视图的位置、大小、透明度和角度，为null的项不改变
 */
public class PositionPotting {
	private Integer width;
	private Integer height;
	private Integer left;
	private Integer top;
	private Integer right;
	private Integer bottom;
	private Integer alpha;
	private Float rotation;
	private View view;
	// 是否把视图移到最上层
	private boolean showTop;

	public Integer getWidth() {
		return width;
	}
	public void setWidth(Integer width) {
		this.width = width;
	}
	public Integer getHeight() {
		return height;
	}
	public void setHeight(Integer height) {
		this.height = height;
	}
	public Integer getLeft() {
		return left;
	}
	public void setLeft(Integer left) {
		this.left = left;
	}
	public Integer getTop() {
		return top;
	}
	public void setTop(Integer top) {
		this.top = top;
	}
	public Integer getRight() {
		return right;
	}
	public Integer getBottom() {
		return bottom;
	}
	public Integer getAlpha() {
		return alpha;
	}
	public void setAlpha(Integer alpha) {
		this.alpha = alpha;
	}
	public Float getRotation() {
		return rotation;
	}
	public void setRotation(Float rotation) {
		this.rotation = rotation;
	}
	public View getView() {
		return view;
	}
	public void setView(View view) {
		this.view = view;
	}
	public boolean getShowTop() {
		return showTop;
	}
}
