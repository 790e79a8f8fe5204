/*
 * Shows a list of Expression items as images, one ImageView per row. Each row's picture comes from
 * the item's getExpValue, which is used as a drawable resource id, and rows are recycled through a
 * holder kept in the view tag.
 */
package com.privedor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.privedor.R;
import com.privedor.bean.Expression;

import java.util.List;

/**
 * 表情适配器
 */
public class ExpressionAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<Expression> lstItems;
	private Context context;

	public ExpressionAdapter(Context context, List<Expression> lstItems) {
		this.context = context;
		this.lstItems = lstItems;
		inflater = LayoutInflater.from(context);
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

	public View getView(final int position, View convertView, ViewGroup parent) {
		Expression itemEx = lstItems.get(position);
		ExpressionViewHolder holder;
		// A row is inflated and its ImageView looked up only when convertView is null. A recycled
		// row gets its holder back from the tag, so the cast holds only for rows made here.
		if (convertView == null) {
			holder = new ExpressionViewHolder();
			convertView = inflater.inflate(R.layout.expression_items, parent,false);
			holder.itemImage = (ImageView)convertView.findViewById(R.id.itemImage);
			convertView.setTag(holder);
		} else {
			holder = (ExpressionViewHolder) convertView.getTag();
		}
		holder.itemImage.setImageResource(itemEx.getExpValue());
		return convertView;
	}

	class ExpressionViewHolder {
		ImageView itemImage;
	}

}
