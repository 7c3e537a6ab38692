/*
 * Shows a checkable list of contacts for choosing which cards to exchange. Selection lives in the
 * static isSelected map from position to flag. The constructor clears the old map and replaces it
 * with every position selected, setContactsList adds missing positions, and toggle marks
 * everything selected. getExchangeContacts returns the contacts at marked positions, and getView
 * draws each checkbox from the same map. Because the map is static and public, every instance and
 * any caller of getIsSelected share one selection state.
 */
package com.elnetro.peng.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.elnetro.peng.R;
import com.elnetro.peng.data.Contact;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jivesoftware.smack.util.Base64;

public class PengCardsListAdapter extends BaseAdapter {

	private List<Contact> items = new ArrayList<Contact>();
	private LayoutInflater inflater;
	private Context context;
	private String flag;
	public static HashMap<Integer, Boolean> isSelected;
	
	private AQuery listAq;
	private Bitmap placeholder;

	public PengCardsListAdapter(List<Contact> arraylist, Context context, String flag, AQuery listAq) {

		items = arraylist;
		this.flag = flag;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;

		// The previous instance's map is cleared before the new one replaces it, so anyone still
		// holding the old reference sees it empty.
		if (isSelected != null) {
			isSelected.clear();
		}

		isSelected = new HashMap<Integer, Boolean>();
		// 初始化数据
		for (int i = 0; i < items.size(); i++) {
			isSelected.put(i, true);
		}
		
		this.listAq = listAq;
		placeholder = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.card_detail_user_default_icon);
	}
	
	/**
	 * Sets every existing key to true and redraws, so it only ever selects; for example, flags
	 * false, true, false all become true.
	 */
	public void toggle() { 
        for (int i = 0; i < isSelected.size(); i++) {
        	isSelected.put(i, true);
        }
        notifyDataSetChanged();
    }
	
	public void setContactsList(List<Contact> list) {
		this.items = list;
		// New indices default to selected and existing choices are kept. Entries past a shorter
		// list remain, but getExchangeContacts reads only the indices of items.
		for (int i = 0; i < items.size(); i++) {
			if (!isSelected.containsKey(i)) {
				isSelected.put(i, true);
			}
		}
	}
	
	public List<Contact> getExchangeContacts() {
		List<Contact> list = new ArrayList<Contact>();
		// This relies on keys 0..size-1 of items all being present, which the constructor and
		// setContactsList ensure.
		for (int i = 0; i < items.size(); i++) {
			boolean isChecked = isSelected.get(i);
			if (isChecked) {
				Contact contact = items.get(i);
				list.add(contact);
			}
		}
		
		return list;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is ignored, so no holder is reused.
		ViewHolder holder = new ViewHolder();
		// 根据自定义的Item布局加载布局
		View view = inflater.inflate(R.layout.peng_cards_list_item, null);
		holder.image = (ImageView) view.findViewById(R.id.icon);
		holder.name = (TextView) view.findViewById(R.id.name);
		holder.position = (TextView) view.findViewById(R.id.position);
		holder.company = (TextView) view.findViewById(R.id.company);
		holder.checkBox = (CheckBox) view.findViewById(R.id.checkBox);
		view.setTag(holder);

		Contact contact = items.get(position);
		byte[] img = null;
		
		AQuery aq = null;
		try {
			aq = listAq.recycle(view);
			// Avatar priority is the URL download first, then the Base64 avatar string decoded
			// into a bitmap, then the default icon as background. Any exception also falls back to
			// the default icon.
			if (!TextUtils.isEmpty(contact.getAvatarurl())) {
				aq.id(holder.image)
						.image(contact.getAvatarurl(), true, true, 0,
								R.drawable.card_detail_user_default_icon,
								placeholder, -2);
			} else if(!TextUtils.isEmpty(contact.getAvatar())){
				img = Base64.decode(contact.getAvatar());
				if (img != null) {
					Bitmap bm = BitmapFactory.decodeByteArray(img, 0, img.length);
					holder.image.setImageBitmap(bm);
				} else {
					holder.image
							.setBackgroundResource(R.drawable.card_detail_user_default_icon);
				}
			}
			else {
				holder.image
						.setBackgroundResource(R.drawable.card_detail_user_default_icon);
			}
		} catch (Exception e) {
			holder.image
					.setBackgroundResource(R.drawable.card_detail_user_default_icon);
		}
		

		holder.name.setText(contact.getDisplayName());

		// The position text comes only from the first organization. A placeholder text is shown
		// when there is no organization or its position is empty.
		if (contact.getOrganizations() == null
				|| contact.getOrganizations().isEmpty()) {
			holder.position.setText("职位未填写");
		} else {
			String userPosition = contact.getOrganizations().get(0).getPosition();
			if (TextUtils.isEmpty(userPosition)) {
				userPosition = "职位未填写";
			}
			holder.position.setText(userPosition);
		}
		
		if (TextUtils.isEmpty(contact.getDefaultCompany())) {
			holder.company.setText("公司未填写");
		} else {
			holder.company.setText(contact.getDefaultCompany());
		}
		// The checkbox shows the stored flag, but this adapter attaches no listener, so the flag
		// changes only through the map itself.
		holder.checkBox.setChecked(isSelected.get(position));
		return view;
	}

	public HashMap<Integer, Boolean> getIsSelected() {
		return isSelected;
	}

	public class ViewHolder {
		ImageView image;
		TextView name;
		TextView position;
		TextView company;
		public CheckBox checkBox;
	}
}
