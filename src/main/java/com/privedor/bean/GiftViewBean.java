/*
 * Caches what is needed to play one gift animation: a plain View, a gif view, a sprite panel, a
 * bitmap, and the width and height. Each field is written and read separately. volatile makes each
 * single write visible to the gift thread, but not a group of them, so a reader can see a new view
 * with the old width.
 */
package com.privedor.bean;

import android.graphics.Bitmap;
import android.view.View;

import com.privedor.customview.CustomGifView;
import com.privedor.util.sprite.MainGamePanel;

/**
 * 礼物动画的视图缓存。UI线程写入，礼物线程轮询读取，所以字段都是volatile
 */
public class GiftViewBean {
	private volatile View view;
	private volatile CustomGifView customGifView;
	private volatile MainGamePanel mainGamePanel;
	private volatile Bitmap bitmap;
	private volatile int width;
	private volatile int height;

	public View getView() {
		return view;
	}
	public void setView(View view) {
		this.view = view;
	}
	public CustomGifView getCustomGifView() {
		return customGifView;
	}
	public void setCustomGifView(CustomGifView customGifView) {
		this.customGifView = customGifView;
	}
	public MainGamePanel getMainGamePanel() {
		return mainGamePanel;
	}
	public void setMainGamePanel(MainGamePanel mainGamePanel) {
		this.mainGamePanel = mainGamePanel;
	}
	public Bitmap getBitmap() {
		return bitmap;
	}
	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
	public int getWidth() {
		return width;
	}
	public void setWidth(int width) {
		this.width = width;
	}
	public int getHeight() {
		return height;
	}
	public void setHeight(int height) {
		this.height = height;
	}
}
