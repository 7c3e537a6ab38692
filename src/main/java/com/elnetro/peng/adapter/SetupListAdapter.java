/*
 * Binds a fixed list of setting rows to a reusable row layout, where a row's position decides what
 * it shows and what it writes. Rows 0 to 2 mirror the p1, p2 and p3 privacy values of the user's
 * own card. Toggling one of them updates that card's privacy map, saves the card locally and posts
 * it through CardPostUtils with the given Handler. Rows 3 to 5 read and write booleans in the
 * "pengParamsSave" preferences, and rows from 6 on show an arrow instead of a checkbox. While
 * PengSettings.isSysSetGone is true, no toggle is stored.
 */
package com.elnetro.peng.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnetro.peng.PengSettings;
import com.elnetro.peng.R;
import com.elnetro.peng.data.Contact;
import com.elnetro.peng.http.CardPostUtils;
import com.elnetro.peng.model.ContactManager;

import java.util.HashMap;
import java.util.Map;

public class SetupListAdapter extends BaseAdapter {

	/**
	 * Row labels, indexed by the row position that getView's switch and the listener match on, so
	 * reordering entries changes which setting each label controls; getCount comes from this
	 * length.
	 */
	private String[] itemTexts = {"好友能转发我的名片","好友能查看我拥有的名片", "允许二度人脉交换", "来电名片提示", "名片交换时提供音效", "保存名片到手机通讯录", "推荐名片碰碰给好友", "使用帮助", "关于名片碰碰"};
	private Context context;
	private LayoutInflater inflater;
	private Handler handler;
	private SharedPreferences settings;
	private Contact contact;

	public SetupListAdapter(Context context, LayoutInflater inflater,Handler handler) {
		this.context = context;
		this.inflater = inflater;
		this.handler = handler;
		// Mode 0 is Context.MODE_PRIVATE; the keys used here are "isCallFlag", "sound" and
		// "isNeedSaveCard".
		settings = context.getSharedPreferences("pengParamsSave", 0);
		// Taken once here; getView reads this card for rows 0 to 2 and configChangeSet changes the
		// same object, so it must be non-null before those rows are shown.
		contact = ContactManager.getInstance().getMyCard();
	}

	@Override
	public int getCount() {
		return itemTexts.length;
	}

	@Override
	public Object getItem(int position) {
		// Rows are told apart by position alone, so no item or id is provided.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHorder viewHorder = null;
		if (convertView == null) {
			viewHorder = new ViewHorder();
			convertView = inflater.inflate(R.layout.setup_list_item, null);
			viewHorder.text = (TextView) convertView.findViewById(R.id.item_text);
			viewHorder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
			viewHorder.arrow = (ImageView) convertView.findViewById(R.id.arrow);
			convertView.setTag(viewHorder);
		} else {
			viewHorder = (ViewHorder) convertView.getTag();
		}
		viewHorder.text.setText(itemTexts[position]);

		// A recycled row's old listener is removed before the checkbox is bound, so this
		// position's value is not written under the old position.
		viewHorder.checkBox.setOnCheckedChangeListener(null);
		// A missing value counts as allowed: p1 null or "1" checks row 0, while "0" or any other
		// string unchecks it; rows 1 and 2 do the same with p2 and p3.
		switch (position) {
		case 0:
			if (contact.getP1()==null || contact.getP1().equals("1")) {
				viewHorder.checkBox.setChecked(true);
			} else {
				viewHorder.checkBox.setChecked(false);
			}
			break;
		case 1:
			if (contact.getP2()==null || contact.getP2().equals("1")) {
				viewHorder.checkBox.setChecked(true);
			} else {
				viewHorder.checkBox.setChecked(false);
			}
			break;
		case 2:
			if (contact.getP3()==null || contact.getP3().equals("1")) {
				viewHorder.checkBox.setChecked(true);
			} else {
				viewHorder.checkBox.setChecked(false);
			}
			break;
		case 3:
			// Unset preferences default to checked for rows 3 and 4 and to unchecked for row 5.
			boolean isCallFlag = settings.getBoolean("isCallFlag", true);
			if (isCallFlag) {
				viewHorder.checkBox.setChecked(true);
			} else {
				viewHorder.checkBox.setChecked(false);
			}
			break;
		case 4:
			boolean isNeedSound = settings.getBoolean("sound", true);
			if (isNeedSound) {
				viewHorder.checkBox.setChecked(true);
			} else {
				viewHorder.checkBox.setChecked(false);
			}
			break;
		case 5:
			boolean isNeedSaveCard = settings.getBoolean("isNeedSaveCard", false);
			if (isNeedSaveCard) {
				viewHorder.checkBox.setChecked(true);
			} else {
				viewHorder.checkBox.setChecked(false);
			}
			break;

		}

		// Rows 6 and later skip the switch, so their hidden checkbox keeps whatever state the
		// recycled view had.
		if (position >= 6) {
			viewHorder.checkBox.setVisibility(View.GONE);
			viewHorder.arrow.setVisibility(View.VISIBLE);
		} else {
			viewHorder.checkBox.setVisibility(View.VISIBLE);
			viewHorder.arrow.setVisibility(View.GONE);
		}

		// Attached only after setChecked above, so binding a row never fires a write.
		viewHorder.checkBox.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				// While this flag is set, the box still changes on screen but nothing is saved or
				// posted.
				if (!PengSettings.isSysSetGone) {
					if (position == 0) {
						configChangeSet("p1", isChecked, 1, contact);
					} else if (position == 1) {
						configChangeSet("p2", isChecked, 1, contact);
					} else if (position == 2) {
						configChangeSet("p3", isChecked, 1, contact);
					} else if (position == 3) {
						SharedPreferences.Editor editor = settings.edit();
						editor.putBoolean("isCallFlag", isChecked);
						editor.commit();
					} else if (position == 4) {
						SharedPreferences.Editor editor = settings.edit();
						editor.putBoolean("sound", isChecked);
						editor.commit();
					} else if (position == 5) {
						SharedPreferences.Editor editor = settings.edit();
						editor.putBoolean("isNeedSaveCard",isChecked);
						editor.commit();
					}

				}

			}
		});
		return convertView;

	}

	/**
	 * 处理同步的设置问题
	 */
	private void configChangeSet(String privacy, boolean isChecked,
			int privacydispath, Contact contact) {
		// Creates the map when the card has none and stores "1" or "0" under the key, so
		// unchecking row 1 puts p2="0". It then saves the card locally before posting it, with
		// privacydispath passed to the post unchanged.
		Map<String, String> privacyMap = contact.getPrivacy();
		if (privacyMap == null) {
			privacyMap = new HashMap<String, String>();
		}
		privacyMap.put(privacy, isChecked ? "1" : "0");
		contact.setPrivacy(privacyMap);
		ContactManager.getInstance().getDBhelper().saveMyContact(contact, false);
		CardPostUtils.doPostContactRecord(handler, contact, privacydispath, 1);
	}

	/**
	 * Per-row view cache kept as the row view's tag, so findViewById runs only when a row is first
	 * inflated.
	 */
	class ViewHorder {
		TextView text;
		CheckBox checkBox;
		ImageView arrow;
	}

}
