package com.privedor.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.privedor.R;
import com.privedor.bean.ChatLanguage;

import java.util.List;

/**
 * 聊天常用语适配器
 */
public class ChatLanguageAdapter  extends BaseAdapter {

	private LayoutInflater inflater;
	private List<ChatLanguage> chatList;
	private Context context;

	public ChatLanguageAdapter(Context context, List<ChatLanguage> chatLanguageList) {
		this.context = context;
		this.chatList = chatLanguageList;
		inflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return chatList.size();
	}

	public Object getItem(int position) {
		return chatList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Rows are recycled through the holder kept in the view tag; the text and divider are bound again
	 * for each position.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		ChatLanguage chatLanguage = chatList.get(position);
		ChatLanguageViewHolder holder;
		if (convertView == null) {
			holder = new ChatLanguageViewHolder();
			convertView = inflater.inflate(R.layout.chatlanguage_listview_items, parent,false);
			holder.chatlanguage_text = (TextView)convertView.findViewById(R.id.chatlanguage_text);
			holder.changeyong_liaotian_text = (TextView)convertView.findViewById(R.id.changeyong_liaotian_text);
			// The colour is applied when a row is inflated for any position but the last, and
			// set again below for the position that a recycled row takes.
			if(position != chatList.size()-1){
				holder.changeyong_liaotian_text.setBackgroundColor(Color.parseColor("#745d79"));
			}
			convertView.setTag(holder);
		} else {
			holder = (ChatLanguageViewHolder) convertView.getTag();
			holder.changeyong_liaotian_text.setBackgroundColor(position != chatList.size()-1 ? Color.parseColor("#745d79") : Color.TRANSPARENT);
		}
		holder.chatlanguage_text.setText(chatLanguage.getText());
		return convertView;
	}

	class ChatLanguageViewHolder {
		TextView chatlanguage_text;
		TextView changeyong_liaotian_text;
	}

}
