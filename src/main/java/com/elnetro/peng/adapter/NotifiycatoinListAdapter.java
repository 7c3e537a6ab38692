/*
 * Shows one text row per notification, taking the title at the same position in the list the
 * caller passed in. The list is kept by reference, so changes the caller makes appear after
 * notifyDataSetChanged.
 */
package com.elnetro.peng.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnetro.peng.R;
import com.elnetro.peng.data.NotificationInfo;

import java.util.List;

/**
 * 通知列表, 每行显示通知标题; 行号即 list 中的位置.
 */
public class NotifiycatoinListAdapter extends BaseAdapter {

	private List<NotificationInfo> list;
	private LayoutInflater inflater;

	public NotifiycatoinListAdapter(Context context, LayoutInflater inflater, List<NotificationInfo> list) {
		this.inflater = inflater;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates a row only when there is none to recycle; the text view is looked up again on
		// every call, since no holder is kept.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.notification_tips_view_item, null);
		}
		TextView text = (TextView) convertView.findViewById(R.id.notification_tips_text);
		text.setText(list.get(position).getTitle());
		return convertView;
	}
}
