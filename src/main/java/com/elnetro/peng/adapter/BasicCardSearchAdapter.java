/*
 * Filters a private copy of the card list against the typed text and shows the matches as rows.
 * refreshSearchData rebuilds the visible list and updates the tips line, and it sends message 100
 * to the handler when a non-empty search finds nothing. refresh drops a card by uuid from both the
 * full and the visible list. Each row shows the avatar, or the first character of the name on a
 * coloured background, or a default icon.
 */
package com.elnetro.peng.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.elnetro.peng.R;
import com.elnetro.peng.data.BasicContact;
import com.elnetro.peng.util.ImageUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 本地名片搜索: 按输入过滤名片, searchKey 含姓名拼音、姓名、职位、公司和电话; 本地无结果时发 100 请求在线搜索.
 */
public class BasicCardSearchAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private TextView tips;
	private List<BasicContact> allList;// 全部名片
	private List<BasicContact> basicContactList;// 过滤后的名片, 即显示的行
	private boolean isNeedOtherCard;// 是否需要显示第三方名片
	private AQuery listAq;
	private Handler handler;
	private Bitmap presetBitmap;
	private String searchText = "";

	public BasicCardSearchAdapter(LayoutInflater inflater, Context context, TextView tips, List<BasicContact> contactList,
			boolean isNeedOtherCard, AQuery listAq, Handler handler) {
		this.inflater = inflater;
		this.tips = tips;
		this.isNeedOtherCard = isNeedOtherCard;
		this.listAq = listAq;
		this.handler = handler;
		// Copies the caller's list, so later removals in refresh never touch it; a null list gives
		// an empty adapter showing "共0张名片".
		allList = new ArrayList<BasicContact>();
		if (contactList != null) {
			allList.addAll(contactList);
		}
		// Before any search the visible list is a separate copy of all cards, so removing from one
		// list does not remove from the other twice.
		basicContactList = new ArrayList<BasicContact>(allList);
		presetBitmap = ImageUtil.getImage(context, R.drawable.card_detail_user_default_icon);
		showTips();
	}

	/**
	 * 按输入过滤, 不区分大小写; 调用者随后 notifyDataSetChanged
	 */
	public void refreshSearchData(String text) {
		// Keeps the trimmed text for the tips line and matches on its lower-case form. A null or
		// blank input gives the empty key, which matches every card. For example, "  Li " becomes
		// key "li" and matches a searchKey containing "Li Ming".
		searchText = text == null ? "" : text.trim();
		String key = searchText.toLowerCase();
		List<BasicContact> result = new ArrayList<BasicContact>();
		for (BasicContact contact : allList) {
			String searchKey = contact.getSearchKey();
			// A card with a null searchKey matches only the empty key.
			if (key.length() == 0 || (searchKey != null && searchKey.toLowerCase().contains(key))) {
				result.add(contact);
			}
		}
		basicContactList = result;
		showTips();
		// 本地未找到: 在线搜索
		if (result.isEmpty() && key.length() > 0 && handler != null) {
			handler.sendEmptyMessage(100);
		}
	}

	/**
	 * 名片在别处删除或通过验证后, 从列表中去掉
	 */
	public void refresh(String uuid) {
		// Removes the card from both lists, so it stays gone when the search text changes; a null
		// or empty uuid does nothing.
		if (!TextUtils.isEmpty(uuid)) {
			removeByUuid(allList, uuid);
			removeByUuid(basicContactList, uuid);
			showTips();
			notifyDataSetChanged();
		}
	}

	private static void removeByUuid(List<BasicContact> list, String uuid) {
		Iterator<BasicContact> it = list.iterator();
		// Uses the iterator's remove so the list can shrink while it is being walked; every entry
		// with that uuid is removed, not just the first.
		while (it.hasNext()) {
			if (uuid.equals(it.next().getUuid())) {
				it.remove();
			}
		}
	}

	public List<BasicContact> getBasicContactList() {
		return basicContactList;
	}

	/**
	 * Three states: no search text gives the total, e.g. "共12张名片"; a search with no match echoes
	 * the text; otherwise it shows the match count.
	 */
	private void showTips() {
		if (tips == null) {
			return;
		}
		if (searchText.length() == 0) {
			tips.setText("共" + allList.size() + "张名片");
		} else if (basicContactList.isEmpty()) {
			tips.setText("本地未找到\"" + searchText + "\"");
		} else {
			tips.setText("找到" + basicContactList.size() + "张名片");
		}
	}

	@Override
	public int getCount() {
		return basicContactList.size();
	}

	@Override
	public Object getItem(int position) {
		return basicContactList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HorderView horderView = null;
		if (convertView == null) {
			horderView = new HorderView();
			convertView = inflater.inflate(R.layout.company_card_search_item, null);
			horderView.userIcon = (ImageView) convertView.findViewById(R.id.card_search_bg_img);
			horderView.userName = (TextView) convertView.findViewById(R.id.card_detail_user_name);
			horderView.lastName = (TextView) convertView.findViewById(R.id.last_name);
			convertView.setTag(horderView);
		} else {
			horderView = (HorderView) convertView.getTag();
		}
		// The name is read once and used both for the fallback letter and for the name label.
		BasicContact contact = basicContactList.get(position);
		String name = contact.getDisplayName();
		AQuery aq = listAq.recycle(convertView);
		// A card with an avatar URL loads it through AQuery, with the preset bitmap as
		// placeholder, and hides the letter.
		if (!TextUtils.isEmpty(contact.getAvatarurl())) {
			aq.id(horderView.lastName).gone();
			aq.id(horderView.userIcon).image(contact.getAvatarurl(), true, true, 0, R.drawable.card_detail_user_default_icon, presetBitmap, -3);
		} else if (!TextUtils.isEmpty(name) && name.trim().length() > 0) {
			// 无头像: 显示姓
			aq.id(horderView.lastName).text(name.trim().substring(0, 1)).visible();
			aq.id(horderView.userIcon).image(R.color.default_icon_bg);
		} else {
			aq.id(horderView.lastName).gone();
			aq.id(horderView.userIcon).image(presetBitmap);
		}
		aq.id(horderView.userName).text(TextUtils.isEmpty(name) ? "姓名未填写" : name);
		return convertView;
	}

	class HorderView {
		ImageView userIcon;
		TextView userName;
		TextView lastName;
	}
}
