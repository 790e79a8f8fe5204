/*
 * Pairs a MyHorizontalScrollView with a MyHorizontalScrollAdapter so both can be passed as one
 * object. It does not attach the adapter to the view or check either one, so the getters return
 * null until the setters run.
 */
package com.privedor.bean;

import com.privedor.adapter.MyHorizontalScrollAdapter;
import com.privedor.customcomponent.MyHorizontalScrollView;

/**
 * 房间列表Bean
 */
public class RoomListBean {

	/**
	 * 房间列表
	 */
	private MyHorizontalScrollView mHorizontalScrollView;
	/**
	 * 房间列表的适配器
	 */
	private MyHorizontalScrollAdapter mAdapter;
	
	public MyHorizontalScrollView getmHorizontalScrollView() {
		return mHorizontalScrollView;
	}
	public void setmHorizontalScrollView(
			MyHorizontalScrollView mHorizontalScrollView) {
		this.mHorizontalScrollView = mHorizontalScrollView;
	}
	public MyHorizontalScrollAdapter getmAdapter() {
		return mAdapter;
	}
	public void setmAdapter(MyHorizontalScrollAdapter mAdapter) {
		this.mAdapter = mAdapter;
	}
	
}
