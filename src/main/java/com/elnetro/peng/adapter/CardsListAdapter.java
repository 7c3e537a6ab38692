/*
 * Shows cards with a checkbox each for the card picker. The checked state is kept by row position
 * in a static map that the picking screen reads after the user is done. The constructor fills the
 * map from the flag: every row starts checked, except for flags "3" and "4".
 */
package com.elnetro.peng.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.elnetro.peng.R;
import com.elnetro.peng.data.BasicContact;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 名片选择列表, 每行一个选择框; 选中状态按行号存在静态 isSelected 中, 由 CardSelectActivity 读取.
 */
public class CardsListAdapter extends BaseAdapter {

	private List<BasicContact> items;
	private LayoutInflater inflater;
	/**
	 * Static and replaced by each new adapter, so it only ever holds the selections of the most
	 * recently built list. Keys are row positions 0..size-1.
	 */
	public static Map<Integer, Boolean> isSelected;

	public CardsListAdapter(List<BasicContact> list, Context context, String flag) {
		items = list;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// 短信、邮件、存入通讯录默认全选; 添加或移除组成员默认不选
		boolean checked = !"3".equals(flag) && !"4".equals(flag);
		isSelected = new HashMap<Integer, Boolean>();
		// Puts an entry for each position that exists now; the list must not grow afterwards, or
		// getView will unbox a missing entry.
		for (int i = 0; i < items.size(); i++) {
			isSelected.put(i, checked);
		}
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.cards_list_item, null);
			holder.cBox = (CheckBox) convertView.findViewById(R.id.cards_list_checkBox);
			holder.name = (TextView) convertView.findViewById(R.id.cards_list_name);
			holder.position = (TextView) convertView.findViewById(R.id.cards_list_position);
			holder.info = (TextView) convertView.findViewById(R.id.cards_list_info);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		BasicContact contact = items.get(position);
		holder.name.setText(contact.getDisplayName());
		// Empty position or company fields show placeholder text instead of a blank line.
		holder.position.setText(TextUtils.isEmpty(contact.getPosition()) ? "职位未填写" : contact.getPosition());
		holder.info.setText(TextUtils.isEmpty(contact.getDefaultCompany()) ? "公司未填写" : contact.getDefaultCompany());
		// The checkbox shows the map's value and does not write to it here; other code updates
		// isSelected.
		holder.cBox.setChecked(isSelected.get(position));
		return convertView;
	}

	public static class ViewHolder {
		public CheckBox cBox;
		TextView name;
		TextView position;
		TextView info;
	}
}
