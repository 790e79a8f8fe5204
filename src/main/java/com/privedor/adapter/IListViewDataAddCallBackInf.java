/*
 * Builds the row view for one list position on ListViewFillDataAdapter's behalf.
 */
package com.privedor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

public interface IListViewDataAddCallBackInf {
	
	public View excuteCallBack(int position,LayoutInflater inflater,Context context);
	
}
