/*
 * Binds a list of CompanyCard groups to rows that show an icon, the group name and, in some cases,
 * the last character of that name. A row whose name is "添加组" shows only the add-button image.
 * Other groups take their icon from a randomly picked contact's avatar URL when it has one;
 * otherwise they get a plain colour, sometimes with the name's last character, or the preset
 * bitmap. Rows are reused through a view holder kept as the tag, and the shared AQuery is rebound
 * to each row before any of its views change.
 */
package com.elnetro.peng.adapter;

import android.content.Context;
import android.graphics.Bitmap;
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
import com.elnetro.peng.data.CompanyCard;
import com.elnetro.peng.util.ImageUtil;

import java.util.List;
import java.util.Random;

/**
 * 继承BaseAdapter，填充公司列表LISTVIEW显示的数据列表
 */
public class BasicGroupCardSearchAdapter extends BaseAdapter {
	/**
	 * Held by reference, so changes to the caller's list show on the next getView; getCount reads
	 * its size, so it must not be null.
	 */
	private List<CompanyCard> groupList;
	private LayoutInflater inflater;
	private AQuery listAq;
	/**
	 * Decoded once in the constructor and reused for every row as the loading image and the
	 * no-name placeholder.
	 */
	private Bitmap presetBitmap;

	public BasicGroupCardSearchAdapter(LayoutInflater inflater, Context context, List<CompanyCard> groupList, AQuery listAq) {
		this.inflater = inflater;
		this.listAq = listAq;
		this.groupList = groupList;
		presetBitmap = ImageUtil.getImage(context, R.drawable.card_detail_user_default_icon);
	}

	@Override
	public int getCount() {
		return groupList.size();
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
		HorderView horderView = null;
		// A new row inflates the layout and keeps its three views in a holder stored as the tag; a
		// reused row reads them back and skips the lookups.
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
		CompanyCard basicGroup = groupList.get(position);
		String name = basicGroup.getCompanyName();
		// recycle points the shared AQuery at this row, so the id() calls below act on this row's
		// views.
		AQuery aq = listAq.recycle(convertView);
		if ("添加组".equals(name)) {
			aq.id(horderView.lastName).gone();
			aq.id(horderView.userName).gone();
			horderView.userIcon.setImageResource(R.drawable.group_add_btn_selected);
		} else {
			List<BasicContact> contacts = basicGroup.getContacts();
			// A null contact list hides the initial and shows only the plain colour; the name is
			// still set below.
			if (contacts == null) {
				aq.id(horderView.lastName).gone();
				aq.id(horderView.userIcon).image(R.color.default_icon_bg);
			} else if (contacts.size() > 0) {
				// With a single contact the index stays 0.
				int randomIndex = 0;
				if (contacts.size() > 1) {
					// nextInt(size) returns 0..size-1, so any contact may be picked. A new Random
					// is created on every bind.
					randomIndex = new Random().nextInt(contacts.size());
				}
				BasicContact contact = contacts.get(randomIndex);
				if (TextUtils.isEmpty(contact.getAvatarurl())) {
					if (!TextUtils.isEmpty(name) && name.trim().length() > 0) {
						// Takes the last character of the trimmed name: "  Design Team " trims to
						// "Design Team", length 11, and substring(10) gives "m".
						String tempName = name.trim().substring(name.trim().length() - 1);
						aq.id(horderView.lastName).text(tempName).visible();
						aq.id(horderView.userIcon).image(R.color.default_icon_bg);
					} else {
						aq.id(horderView.lastName).gone();
						aq.id(horderView.userIcon).image(presetBitmap);
					}
				} else {
					aq.id(horderView.lastName).gone();
					// AQuery loads the avatar with memory and file caching, shows the preset
					// bitmap while it loads and the default icon drawable if it fails.
					aq.id(horderView.userIcon).image(contact.getAvatarurl(), true, true, 0, R.drawable.card_detail_user_default_icon, presetBitmap, -3);
				}
			} else {
				// An empty contact list shows the initial, when the name has a non-blank
				// character, over the plain colour.
				if (!TextUtils.isEmpty(name) && name.trim().length() > 0) {
					String tempName = name.trim().substring(name.trim().length() - 1);
					aq.id(horderView.lastName).text(tempName).visible();
				}
				aq.id(horderView.userName).visible();
				aq.id(horderView.userIcon).image(R.color.default_icon_bg);
			}
			// A null or empty name is shown as "无组名"; a whitespace-only name is shown as is.
			// The name view is shown again, as a recycled "添加组" row had it gone.
			if (TextUtils.isEmpty(name)) {
				name = "无组名";
			}
			aq.id(horderView.userName).text(name).visible();
		}
		return convertView;
	}

	/**
	 * Held as the row's tag so a recycled row reuses its looked-up views.
	 */
	class HorderView {
		ImageView userIcon;
		TextView userName;
		TextView lastName;
	}

}
