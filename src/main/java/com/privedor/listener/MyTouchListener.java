/*
 * A touch handler that consumes every touch on the view it is attached to. Only a finger lift on
 * the given mask view makes the activity close its panels.
 */
package com.privedor.listener;

import android.view.MotionEvent;
import android.view.View;

import com.privedor.activity.VideoPlayActivity;

/**
 * 遮罩和对话框的触摸：传入遮罩时，点击遮罩关闭打赏、礼物面板；传入null时只拦截触摸，
 * 点击对话框空白处不会穿透到下面的遮罩
 */
public class MyTouchListener implements View.OnTouchListener {

	private VideoPlayActivity activity;
	private View zhezhao;

	public MyTouchListener(VideoPlayActivity activity, View zhezhao) {
		this.activity = activity;
		this.zhezhao = zhezhao;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Acting on ACTION_UP only means a tap closes the panels once, not on the press and on
		// each move.
		if (zhezhao != null && v == zhezhao && event.getAction() == MotionEvent.ACTION_UP) {
			activity.hidePopupWindowZhezhao();
		}
		// Returning true for every event consumes it, so the touch is not passed on to views
		// below.
		return true;
	}
}
