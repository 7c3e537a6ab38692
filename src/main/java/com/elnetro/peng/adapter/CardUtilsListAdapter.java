/*
 * Fills a fixed menu of six entries, each a label and an icon. Row i is built from itemTexts[i]
 * and btnImgArray[i], and getCount follows itemTexts, so both arrays must keep the same length and
 * order. Rows are reused through a holder kept as the tag, and the shared AQuery is pointed at
 * each row before it is filled.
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
 * 继承BaseAdapter，填充获取LISTVIEW显示的数据列表
 */
public class CardUtilsListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private AQuery listAq;
	private Context context;
	/**
	 * Labels in row order; getCount is this array's length.
	 */
	private String[] itemTexts = { "创建一个名片分组", "手机通讯录里的碰碰用户", "查看拥有我名片的人", "发送名片资料到我的邮箱", "更新我拥有的所有名片", "名片备份与恢复" };
	/**
	 * Icons in the same order as the labels, one for each row.
	 */
	private int[] btnImgArray = { R.drawable.util_image1_selected, R.drawable.util_image2_selected, R.drawable.util_image3_selected, R.drawable.util_image4_selected,
			R.drawable.util_image5_selected, R.drawable.util_image7_selected };

	public CardUtilsListAdapter(Context context, LayoutInflater inflater, AQuery listAq) {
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
		return null;
	}
	@Override
	public long getItemId(int position) {
		return 0;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHorder viewHorder = null;
		if (convertView == null) {
			viewHorder = new ViewHorder();
			convertView = inflater.inflate(R.layout.card_utils_view_item, null);
			viewHorder.text = (TextView) convertView.findViewById(R.id.item_text);
			viewHorder.image = (ImageView) convertView.findViewById(R.id.item_icon);
			convertView.setTag(viewHorder);
		} else {
			viewHorder = (ViewHorder) convertView.getTag();
		}
		AQuery aq = listAq.recycle(convertView);
		// Each position indexes both arrays directly, so an icon array shorter than the labels
		// would throw for the last rows.
		aq.id(viewHorder.text).text(itemTexts[position]);
		aq.id(viewHorder.image).image(btnImgArray[position]);
		return convertView;
	}
	
	class ViewHorder {
		TextView text;
		ImageView image;
	}
}
