/*
 * Shows three fixed setting rows, each with a visible checkbox and a hidden arrow. The first row
 * reflects the user's own card by reading p1. When toggled, it writes a "p1" privacy entry, saves
 * the card locally and posts it through CardPostUtils. The other two rows read and write booleans
 * in the pengParamsSave preferences. The card and preferences are loaded once in the constructor,
 * so every bind and toggle works on the same card object.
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

import com.elnetro.peng.R;
import com.elnetro.peng.data.Contact;
import com.elnetro.peng.http.CardPostUtils;
import com.elnetro.peng.model.ContactManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 个人设置页面的Adapter
 */
public class PersonalSettingAdapter extends BaseAdapter {
	private Context context;
	private Handler handler;
	private LayoutInflater inflater;
	/**
	 * The switch in getView and the listener both key on positions, so this order fixes which
	 * setting each row controls.
	 */
	private String[] itemTexts = new String[] { "好友能转发我的名片", "名片交换时提供音效",
			"保存名片到手机通讯录"};
	private SharedPreferences settings;
	private Contact contact;

	public PersonalSettingAdapter(Context context, LayoutInflater inflater,Handler handler) {
		this.context = context;
		this.inflater = inflater;
		this.handler = handler;
		settings = context.getSharedPreferences("pengParamsSave",Context.MODE_PRIVATE);
		contact = ContactManager.getInstance().getMyCard();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHorder viewHorder;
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
		
		//初始化checkBox状态
		switch (position) {
		case 0:
			//是否允许好友转发名片，p1为null时视为选中
			if (contact.getP1() != null && (!(contact.getP1()).equals("1"))) {
				viewHorder.checkBox.setChecked(false);
			} else {
				viewHorder.checkBox.setChecked(true);
			}
			break;
		case 1:
			//名片交换提供音效
			boolean isNeedSound = settings.getBoolean("sound", true);
			if (isNeedSound) {
				viewHorder.checkBox.setChecked(true);
			} else {
				viewHorder.checkBox.setChecked(false);
			}
			break;
		case 2:
			//是否保存名片到手机通讯录
			boolean isNeedSaveCard = settings.getBoolean("isNeedSaveCard", false);
			if (isNeedSaveCard) {
				viewHorder.checkBox.setChecked(true);
			} else {
				viewHorder.checkBox.setChecked(false);
			}
			break;
		default:
			break;
		}
		
		viewHorder.checkBox.setVisibility(View.VISIBLE);
		viewHorder.arrow.setVisibility(View.GONE);
		
		// The listener is replaced on each bind and captures this call's position, so a toggle
		// updates the setting of the row now shown.
		viewHorder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				if (position == 0) {
					// Position 0 reaches both the database and the server. Positions 1 and 2 only
					// change local preferences, which commit writes synchronously.
					configChangeSet("p1", isChecked, 1, contact);
				} else if (position == 1) {
					SharedPreferences.Editor editor = settings.edit();
			        editor.putBoolean("sound", isChecked);
			        editor.commit();
				} else if (position == 2) {
					SharedPreferences.Editor editor = settings.edit();
			        editor.putBoolean("isNeedSaveCard", isChecked);
			        editor.commit();
				}
			}
		});
		return convertView;
	}
	
	/**
	 * Reuses the card's privacy map or starts a new one and stores "1" or "0" under the given key.
	 * The card is saved to the database before the network post is started.
	 */
	private void configChangeSet(String privacy, boolean isChecked,int privacydispath, Contact contact) {
		Map<String, String> privacyMap = contact.getPrivacy();
		if (privacyMap == null) {
			privacyMap = new HashMap<String, String>();
		}
		privacyMap.put(privacy, isChecked ? "1" : "0");
		contact.setPrivacy(privacyMap);
		
		ContactManager.getInstance().getDBhelper().saveMyContact(contact, false);
        CardPostUtils.doPostContactRecord(handler, contact, privacydispath, 1);
	}
	
	class ViewHorder {
		TextView text;
		ImageView arrow;
		CheckBox checkBox;
	}

}
