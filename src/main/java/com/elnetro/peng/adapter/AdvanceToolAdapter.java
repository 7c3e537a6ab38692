/*
 * Supplies the five fixed rows of the advanced tools list, each a label with an icon. Row i takes
 * the label at itemTexts[i] and the icon at btnImgArray[i]. getView reuses recycled row views
 * through a holder and binds them through the shared AQuery.
 */
package com.elnetro.peng.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.elnetro.peng.R;

/**
 * 设置里的高级工具列表; 行的顺序与 PengSettingActivity 的点击处理一致.
 */
public class AdvanceToolAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private AQuery listAq;
	private Context context;
	/**
	 * itemTexts and btnImgArray are parallel arrays: getCount follows itemTexts, so both must keep
	 * the same length and order, and reordering either one changes which action each row's click
	 * triggers.
	 */
	private String[] itemTexts = { "导出名片到邮箱", "名片恢复", "手机通讯录好友", "个人设置", "关于名片碰碰" };
	private int[] btnImgArray = { R.drawable.util_image4_selected, R.drawable.util_image7_selected, R.drawable.util_image2_selected,
			R.drawable.util_image1_selected, R.drawable.util_image5_selected };

	public AdvanceToolAdapter(Context context, LayoutInflater inflater, AQuery listAq) {
		this.context = context;
		this.inflater = inflater;
		this.listAq = listAq;
	}

	@Override
	public int getCount() {
		return itemTexts.length;
	}

	@Override
	public Object getItem(int position) {
		return itemTexts[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Finds the two child views only when a row is first inflated and caches them in the tag;
		// recycled rows reuse the cached holder.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.card_utils_view_item, null);
			viewHolder.text = (TextView) convertView.findViewById(R.id.item_text);
			viewHolder.image = (ImageView) convertView.findViewById(R.id.item_icon);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// recycle rebinds the shared AQuery to this row's view, so the following id() calls act on
		// this row and not on the previous one.
		AQuery aq = listAq.recycle(convertView);
		aq.id(viewHolder.text).text(itemTexts[position]);
		aq.id(viewHolder.image).image(btnImgArray[position]);
		return convertView;
	}

	class ViewHolder {
		TextView text;
		ImageView image;
	}
}
