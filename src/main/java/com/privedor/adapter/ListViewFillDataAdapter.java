/*
 * Holds a LinkedList of items for a PullToRefreshListView and hands all row building to an
 * IListViewDataAddCallBackInf. The list stays hidden and in its refreshing state from construction
 * until resultHandler receives a non-empty batch. resultHandler then adds, replaces or appends the
 * items, shows the list and ends the refresh.
 */
package com.privedor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.privedor.view.pulllistview.PullToRefreshListView;

import java.util.LinkedList;
import java.util.List;

public class ListViewFillDataAdapter<T> extends BaseAdapter {
	private Context context;
	private String[] imageUrls;
	private LayoutInflater mInflater;
	private LinkedList<T> linkedList;
	private PullToRefreshListView mPullRefreshListView;
	private IListViewDataAddCallBackInf callBack;
	public ListViewFillDataAdapter(LinkedList<T> linkedList,Context context,PullToRefreshListView mPullRefreshListView) {
		mInflater = LayoutInflater.from(context);
		this.linkedList = linkedList;
		// The list starts refreshing and hidden; resultHandler is what makes it visible.
		mPullRefreshListView.setRefreshing();
        mPullRefreshListView.setVisibility(View.GONE);
        this.mPullRefreshListView = mPullRefreshListView;
        this.context=context;
	}
	
	@Override
	public int getCount() {
		return linkedList.size();
	}

	@Override
	public Object getItem(int position) {
		return linkedList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}


	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// setCallBack must be called before the list asks for rows, or callBack is null here.
		// convertView and parent are not passed on, so the callback builds each row itself.
		return callBack.excuteCallBack(position, mInflater, context);
	}
	
	public void setCallBack(IListViewDataAddCallBackInf callBack) {
		this.callBack = callBack;
	}

	//处理获取到的数据后刷新listView
	public void resultHandler(List<T> lists,Boolean isFirstLoading,Integer type){
		// Null hides the list, and an empty list changes nothing; either way the refresh ends.
		// After the first load, type 1 replaces the items, type 2 appends them, and type must not
		// be null.
		if(lists==null){
			mPullRefreshListView.setVisibility(View.GONE);
		}else{
			if(!lists.isEmpty()){
				if(isFirstLoading){
					addListViewData(lists);
					isFirstLoading=false;
				}else{
					if(type==1){
						linkedList.clear();
						addListViewData(lists);
					}
					if(type==2){
						addListViewData(lists);
					}
				}
				//展示listView
				mPullRefreshListView.setVisibility(View.VISIBLE);
				//刷新数据
				notifyDataSetChanged();
				//PulltoRefreshListView异步加载完毕
				mPullRefreshListView.onRefreshComplete();
			}
		}
		mPullRefreshListView.onRefreshComplete();
	}
	/**
	 * Items are appended in the order given, after those already held. The adapter adds them to
	 * the LinkedList that the caller passed in.
	 */
	private void addListViewData(List<T> items){
		for(int i=0 ; i<items.size(); i++){
			linkedList.addLast(items.get(i));
		}
	}
}
