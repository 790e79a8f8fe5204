/*
 * Holds the start and end values for an animation: size, left and top position, alpha and
 * rotation. The fields are boxed Integer and Float, so any value never set reads back as null, and
 * a caller can tell which properties were supplied. Only clockwise has a default value.
 */
package com.privedor.bean;

/**
 * 动画实体类<br>
 * alpha动画：startAlpha初始值，endAlpha结束值<br>
 * 位置移动动画：同上<br>
 */
public class AnimateBean {
	/**
	 * Start and end width and height. Either may be null when size is not animated.
	 */
	private Integer startWidth;
	private Integer startHeight;
	private Integer endWidth;
	private Integer endHeight;
	/**
	 * Start and end left and top offsets. A null means that axis was not given.
	 */
	private Integer startLeft;
	private Integer endLeft;
	private Integer startTop;
	private Integer endTop;
	/**
	 * Alpha start and end values. Nothing here checks or clamps their range.
	 */
	private Integer startAlpha;
	private Integer endAlpha;
	/**
	 * Rotation uses Float, unlike the Integer fields, so fractional angles can be stored.
	 */
	private Float startRotation;
	private Float endRotation;
	/**
	 * Defaults to true, so a bean that never calls setClockwise rotates clockwise.
	 */
	private boolean clockwise = true;
	
	public Integer getStartWidth() {
		return startWidth;
	}
	public void setStartWidth(Integer startWidth) {
		this.startWidth = startWidth;
	}
	public Integer getStartHeight() {
		return startHeight;
	}
	public void setStartHeight(Integer startHeight) {
		this.startHeight = startHeight;
	}
	public Integer getEndWidth() {
		return endWidth;
	}
	public void setEndWidth(Integer endWidth) {
		this.endWidth = endWidth;
	}
	public Integer getEndHeight() {
		return endHeight;
	}
	public void setEndHeight(Integer endHeight) {
		this.endHeight = endHeight;
	}
	public Integer getStartLeft() {
		return startLeft;
	}
	public void setStartLeft(Integer startLeft) {
		this.startLeft = startLeft;
	}
	public Integer getEndLeft() {
		return endLeft;
	}
	public void setEndLeft(Integer endLeft) {
		this.endLeft = endLeft;
	}
	public Integer getStartTop() {
		return startTop;
	}
	public void setStartTop(Integer startTop) {
		this.startTop = startTop;
	}
	public Integer getEndTop() {
		return endTop;
	}
	public void setEndTop(Integer endTop) {
		this.endTop = endTop;
	}
	public Integer getStartAlpha() {
		return startAlpha;
	}
	public void setStartAlpha(Integer startAlpha) {
		this.startAlpha = startAlpha;
	}
	public Integer getEndAlpha() {
		return endAlpha;
	}
	public void setEndAlpha(Integer endAlpha) {
		this.endAlpha = endAlpha;
	}
	public Float getStartRotation() {
		return startRotation;
	}
	public void setStartRotation(Float startRotation) {
		this.startRotation = startRotation;
	}
	public Float getEndRotation() {
		return endRotation;
	}
	public void setEndRotation(Float endRotation) {
		this.endRotation = endRotation;
	}
	public boolean isClockwise() {
		return clockwise;
	}
	public void setClockwise(boolean clockwise) {
		this.clockwise = clockwise;
	}
}
