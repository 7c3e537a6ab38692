/*
 * Lists matched contacts with name, position and default company, one row each, reusing recycled
 * rows through a cached holder. The list is kept by reference, so the caller's changes show after
 * notifyDataSetChanged.
 */
package com.elnetro.peng.android.activity.hunt;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnetro.peng.R;
import com.elnetro.peng.data.Contact;

import java.util.List;

/**
 * 通讯录里匹配到的名片: 姓名、职位、公司.
 */
public class SearchGroupAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<Contact> list;

	/**
	 * Keeps the caller's list, not a copy; the context is stored as passed.
	 */
	public SearchGroupAdapter(Context context, LayoutInflater inflater, List<Contact> list) {
		this.context = context;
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
		// Looks up the three text views only when a row is first inflated and stores them in the
		// tag for reuse.
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.search_group_item, null);
			viewHolder.name = (TextView) convertView.findViewById(R.id.name);
			viewHolder.position = (TextView) convertView.findViewById(R.id.position);
			viewHolder.company = (TextView) convertView.findViewById(R.id.company);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Contact contact = list.get(position);
		viewHolder.name.setText(contact.getDisplayName());
		// Position and company are shown as they are, with no placeholder for empty values.
		viewHolder.position.setText(contact.getPosition());
		viewHolder.company.setText(contact.getDefaultCompany());
		return convertView;
	}

	class ViewHolder {
		TextView name;
		TextView position;
		TextView company;
	}
}
