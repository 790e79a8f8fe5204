/*
 * Adapts a list of ready-made row views for a ListView. getView returns the stored view as it is
 * and ignores convertView, so no row is recycled.
 */
package com.privedor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 聊天列表适配器：每一行是已经填好内容的视图，直接显示
 */
public class ChatLayoutAdapter extends BaseAdapter {

	private List<ViewGroup> lstItems;

	/**
	 * context is not kept. The list is held by reference, not copied.
	 */
	public ChatLayoutAdapter(Context context, List<ViewGroup> lstItems) {
		this.lstItems = lstItems;
	}

	/**
	 * 返回的就是适配器用的列表，增删后调用 notifyDataSetChanged 即可刷新
	 */
	public List<ViewGroup> getLstItems() {
		return lstItems;
	}

	public int getCount() {
		return lstItems.size();
	}

	public Object getItem(int position) {
		return lstItems.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		return lstItems.get(position);
	}
}
