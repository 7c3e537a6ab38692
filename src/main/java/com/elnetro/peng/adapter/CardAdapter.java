/*
 * Shows each contact as a full-screen card drawn from a template chosen by the contact's style.
 * getCount reports a near-endless count and getView maps each position back onto the list with a
 * modulo, so the cards repeat in a loop. On each bind, initCardData swaps the background bitmap,
 * hides every part, then lays out and fills only the parts the template marks visible.
 * setImageLayoutParams and setTextLayoutParams copy margins, rules and text styling from the
 * template onto the recycled views. The constructor reads the screen size once from the
 * application's key-value store.
 */
package com.elnetro.peng.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.elnetro.peng.PengApplication;
import com.elnetro.peng.R;
import com.elnetro.peng.data.Contact;
import com.elnetro.peng.data.ContactPhone;
import com.elnetro.peng.data.ContactStructedPostal;
import com.elnetro.peng.style.BaseParams;
import com.elnetro.peng.style.Rule;
import com.elnetro.peng.style.TemplateCard;
import com.elnetro.peng.style.TemplateTextView;
import com.elnetro.peng.style.TemplateUserIcon;
import com.elnetro.peng.util.ImageUtil;

import java.util.List;
import java.util.Vector;

/**
 * 继承BaseAdapter，填充名片LISTVIEW显示的数据列表
 */
public class CardAdapter extends BaseAdapter {
	/**
	 * May be replaced through setContactList; getView reads its size on every call, so it must
	 * hold at least one contact whenever the list view asks for a row.
	 */
	private List<Contact> contactList;
	private LayoutInflater inflater;
	private AQuery listAq;
	/**
	 * Default avatar, decoded once; its width and height also set the crop used for the rotated
	 * default icon.
	 */
	private Bitmap preset;
	/**
	 * Read in the constructor; every new row's card view gets exactly this width and height.
	 */
	private int SCREEN_WIDTH;
	private int SCREEN_HEIGHT;
	private Resources res;
	private Context context;

	public CardAdapter(Context context, LayoutInflater inflater, List<Contact> contactList, AQuery listAq) {
		this.context = context;
		this.inflater = inflater;
		this.contactList = contactList;
		this.listAq = listAq;
		preset = ImageUtil.getImage(context, R.drawable.card_detail_user_default_icon);
		res = context.getResources();
		// Both values must be stored in the application under these keys before any adapter is
		// made, because a missing key gives null and the cast then fails on unboxing.
		SCREEN_WIDTH = (Integer) PengApplication.getInstance().getValueByKey("SCREEN_WIDTH");
		SCREEN_HEIGHT = (Integer) PengApplication.getInstance().getValueByKey("SCREEN_HEIGHT");
	}

	/**
	 * The list view only picks up the new contacts once the caller notifies it of the change.
	 */
	public void setContactList(List<Contact> contactList) {
		this.contactList = contactList;
	}

	// Effectively endless list so the cards can be scrolled in a loop
	@Override
	public int getCount() {
		return contactList != null && !contactList.isEmpty()? Integer.MAX_VALUE : 0;
	}

	@Override
	public Object getItem(int position) {
		// The position stands as both item and id, because positions run far past the list size
		// and each one maps to a contact only through the modulo in getView.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Positions wrap round the list: with 3 contacts, position 7 gives 7 % 3 = 1, the second
		// contact, so the same three cards repeat.
		Contact contact = contactList.get(position % contactList.size());
		HorderView horderView = null;
		// A new row gets a card view sized to the full screen, and its sixteen views are looked up
		// once and kept in the tag holder.
		if (convertView == null) {
			horderView = new HorderView();
			convertView = inflater.inflate(R.layout.card_template, null);
			View cardView = convertView.findViewById(R.id.card_view);
			cardView.setLayoutParams(new RelativeLayout.LayoutParams(SCREEN_WIDTH, SCREEN_HEIGHT));
			horderView.cardBg = (ImageView) convertView.findViewById(R.id.peng_api_template_img_bg);
			horderView.userIconLayout = (RelativeLayout) convertView.findViewById(R.id.peng_api_template_user_icon_layout);
			horderView.userIcon = (ImageView) convertView.findViewById(R.id.peng_api_template_user_icon);
			horderView.userName = (TextView) convertView.findViewById(R.id.peng_api_template_user_name);
			horderView.userEnName = (TextView) convertView.findViewById(R.id.peng_api_template_user_en_name);
			horderView.userJob = (TextView) convertView.findViewById(R.id.peng_api_template_user_job);
			horderView.userEnJob = (TextView) convertView.findViewById(R.id.peng_api_template_user_en_job);
			horderView.userEmail = (TextView) convertView.findViewById(R.id.peng_api_template_user_email);
			horderView.userFax = (TextView) convertView.findViewById(R.id.peng_api_template_user_fax);
			horderView.userPostcode = (TextView) convertView.findViewById(R.id.peng_api_template_user_postcode);
			horderView.userWebsite = (TextView) convertView.findViewById(R.id.peng_api_template_user_website);
			horderView.userCompany = (TextView) convertView.findViewById(R.id.peng_api_template_user_company);
			horderView.userMobile = (TextView) convertView.findViewById(R.id.peng_api_template_user_mobile);
			horderView.userDefaultPhone = (TextView) convertView.findViewById(R.id.peng_api_template_user_defaultPhone);
			horderView.userAddress = (TextView) convertView.findViewById(R.id.peng_api_template_user_address);
			horderView.userEnAddress = (TextView) convertView.findViewById(R.id.peng_api_template_user_en_address);
			convertView.setTag(horderView);
		} else {
			horderView = (HorderView) convertView.getTag();
		}
		// Rebinding AQuery to the row before initCardData makes its id() calls and image loads
		// target this row's views.
		AQuery aq = listAq.recycle(convertView);
		initCardData(contact, horderView, aq);
		return convertView;
	}
	
	/**
	 * Holds every view a template can place; the same holder is reused for whatever contact the
	 * row shows next.
	 */
	class HorderView {
		ImageView cardBg;
		RelativeLayout userIconLayout;
		ImageView userIcon;
		TextView userName;
		TextView userEnName;
		TextView userJob;
		TextView userEnJob;
		TextView userDefaultPhone;
		TextView userWebsite;
		TextView userFax;
		TextView userPostcode;
		TextView userMobile;
		TextView userEmail;
		TextView userCompany;
		TextView userAddress;
		TextView userEnAddress;
	}	

	/**
	 * Each view is laid out only when its template part exists and is visible. Every part is first
	 * hidden, as in a new row, so a part this template hides shows nothing of the previous contact.
	 * A visible part's text is first reset to the template text, so a missing contact field shows
	 * only the template text, not the previous contact's value.
	 */
	private void initCardData(Contact contact, HorderView horderView, AQuery aq) {
		// The template is looked up from the contact's style and drives which parts show and where
		// they sit.
		int style = contact.getStyle();
		TemplateCard templateCard = LocalCardData.getTemplateCardByStyle(style);
		// Release the previous background bitmap before loading the new one
		Drawable drawable = horderView.cardBg.getDrawable();
		if (drawable != null) {
			// The cast holds because cardBg only ever receives bitmaps through setImageBitmap
			// below. The drawable is detached before recycle, so the view never draws a recycled
			// bitmap.
			Bitmap oldBitmap = ((BitmapDrawable) drawable).getBitmap();
			if (oldBitmap != null) {
				horderView.cardBg.setImageDrawable(null);
				oldBitmap.recycle();
			}
		}
		// Loading the background can fail when memory is low; the card is then left without a
		// background and a collection is requested. The bitmap is decoded for this row alone, so
		// recycling it above on the next bind leaves other cards with the same template intact.
		try {
			horderView.cardBg.setImageBitmap(BitmapFactory.decodeResource(res, templateCard.getResourceBgId()));
		} catch (Exception | OutOfMemoryError e) {
			System.gc();
		}
		for (View part : new View[] { horderView.userIcon, horderView.userName, horderView.userEnName, horderView.userJob,
				horderView.userEnJob, horderView.userEmail, horderView.userFax, horderView.userPostcode, horderView.userWebsite,
				horderView.userCompany, horderView.userMobile, horderView.userDefaultPhone, horderView.userAddress, horderView.userEnAddress }) {
			part.setVisibility(View.GONE);
		}

		TemplateUserIcon templateUserIcon = templateCard.getTemplateUserIcon();
		// The icon is placed only when the template has an icon part with its visibility flag set;
		// the container takes the template's margins and rules, and the icon takes its width and
		// height.
		if (templateUserIcon != null && templateUserIcon.isVisiblity()) {
			setImageLayoutParams(horderView.userIconLayout, templateUserIcon);
			horderView.userIcon.setLayoutParams(new LinearLayout.LayoutParams(templateUserIcon.getLayoutWidth(), templateUserIcon.getLayoutHeight()));
			if (templateUserIcon.isNeedRotate()) {
				// One matrix holds the template's rotation and is used both for the default icon
				// and, in the callback, for the downloaded avatar.
				Matrix matrix = new Matrix();
				matrix.postRotate(templateUserIcon.getRotate());
				// The default icon is decoded again and cut to the preset's width and height from
				// its top-left corner, then rotated with filtering on.
				Bitmap resizedBitmap = Bitmap.createBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.card_detail_user_default_icon), 0, 0, preset.getWidth(), preset.getHeight(), matrix, true);
				if (TextUtils.isEmpty(contact.getAvatarurl())) {
					aq.id(horderView.userIcon).image(resizedBitmap);
				} else {
					// The rotated default shows at once; when the avatar arrives, the callback
					// rotates it with the same matrix and sets it, and a null bitmap leaves the
					// rotated default in place.
					aq.id(horderView.userIcon).image(resizedBitmap);
					aq.id(horderView.userIcon).image(contact.getAvatarurl(), true, true, 0, 0, new BitmapAjaxCallback() {
						@Override
						public void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
							if (bm != null) {
								Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
								iv.setImageBitmap(resizedBitmap);
							}
						}
					});
				}
			} else {
				if (TextUtils.isEmpty(contact.getAvatarurl())) {
					aq.id(horderView.userIcon).image(preset);
				} else {
					// An unrotated avatar loads through AQuery with caching, the preset bitmap
					// while loading and the default icon drawable as fallback.
					aq.id(horderView.userIcon).image(contact.getAvatarurl(), true, true, 0, R.drawable.card_detail_user_default_icon, preset, -3);
				}
			}
			horderView.userIcon.setVisibility(View.VISIBLE);
		}
		TemplateTextView templateUserName = templateCard.getTemplateUserName();
		// Names and job titles are shown as plain values with no hint; an empty value leaves the
		// template text set by setTextLayoutParams.
		if (templateUserName != null && templateUserName.isVisiblity()) {
			setTextLayoutParams(horderView.userName, templateUserName);
			if (!TextUtils.isEmpty(contact.getDisplayName())) {
				horderView.userName.setText(contact.getDisplayName());
			}
		}

		TemplateTextView templateEnUserName = templateCard.getTemplateEnUserName();
		if (templateEnUserName != null && templateEnUserName.isVisiblity()) {
			setTextLayoutParams(horderView.userEnName, templateEnUserName);
			if (!TextUtils.isEmpty(contact.getEnDisplayName())) {
				horderView.userEnName.setText(contact.getEnDisplayName());
			}
		}

		TemplateTextView templateUserJob = templateCard.getTemplateUserJob();
		if (templateUserJob != null && templateUserJob.isVisiblity()) {
			setTextLayoutParams(horderView.userJob, templateUserJob);
			if (!TextUtils.isEmpty(contact.getPosition())) {
				horderView.userJob.setText(contact.getPosition());
			}
		}

		TemplateTextView templateEnUserJob = templateCard.getTemplateEnUserJob();
		if (templateEnUserJob != null && templateEnUserJob.isVisiblity()) {
			setTextLayoutParams(horderView.userEnJob, templateEnUserJob);
			if (!TextUtils.isEmpty(contact.getEnPosition())) {
				horderView.userEnJob.setText(contact.getEnPosition());
			}
		}

		TemplateTextView templateUserEmail = templateCard.getTemplateUserEmail();
		if (templateUserEmail != null && templateUserEmail.isVisiblity()) {
			setTextLayoutParams(horderView.userEmail, templateUserEmail);
			// The first email is used when its trimmed value is not empty, else the single mail
			// field; either way the template hint goes in front, so hint "Mail " and value "x"
			// show "Mail x".
			if (contact.getEmails() != null && contact.getEmails().size() > 0 && !TextUtils.isEmpty(contact.getEmails().get(0).getValue().trim())) {
				String textString = templateUserEmail.getHint() + contact.getEmails().get(0).getValue();
				horderView.userEmail.setText(textString);
			} else if (contact.getMail() != null && !TextUtils.isEmpty(contact.getMail())) {
				String textString = templateUserEmail.getHint() + contact.getMail();
				horderView.userEmail.setText(textString);
			}
		}

		TemplateTextView templateUserFax = templateCard.getTemplateUserFax();
		if (templateUserFax != null && templateUserFax.isVisiblity()) {
			setTextLayoutParams(horderView.userFax, templateUserFax);
			if (contact.getPhones() != null) {
				for (ContactPhone phone : contact.getPhones()) {
					// The fax is the first phone typed "workfax" that has a value, shown with no
					// hint; every phone's type must be non-null, since equals is called on it.
					if (phone.getType().equals("workfax") && !TextUtils.isEmpty(phone.getValue())) {
						horderView.userFax.setText(phone.getValue());
						break;
					}
				}
			}
		}
		TemplateTextView templateUserPostcode = templateCard.getTemplateUserPostcode();
		if (templateUserPostcode != null && templateUserPostcode.isVisiblity()) {
			setTextLayoutParams(horderView.userPostcode, templateUserPostcode);
			if (contact.getStructedPostals() != null) {
				for (ContactStructedPostal zipcode : contact.getStructedPostals()) {
					// The postcode comes from the first postal entry typed "work".
					if (zipcode.getType().equals("work") && !TextUtils.isEmpty(zipcode.getPostcode())) {
						horderView.userPostcode.setText(zipcode.getPostcode());
						break;
					}
				}
			}
		}
		TemplateTextView templateUserWebsite = templateCard.getTemplateUserWebsite();
		if (templateUserWebsite != null && templateUserWebsite.isVisiblity()) {
			setTextLayoutParams(horderView.userWebsite, templateUserWebsite);
			if (!TextUtils.isEmpty(contact.getWebsite())) {
				// Website, company and default phone show the template hint followed by the value,
				// e.g. hint "Tel: " and "12345" give "Tel: 12345".
				String textString = templateUserWebsite.getHint() + contact.getWebsite();
				horderView.userWebsite.setText(textString);
			}
		}
		TemplateTextView templateUserCompany = templateCard.getTemplateUserCompany();
		if (templateUserCompany != null && templateUserCompany.isVisiblity()) {
			setTextLayoutParams(horderView.userCompany, templateUserCompany);
			if (!TextUtils.isEmpty(contact.getDefaultCompany())) {
				String textString = templateUserCompany.getHint() + contact.getDefaultCompany();
				horderView.userCompany.setText(textString);
			}
		}
		TemplateTextView templateUserMobile = templateCard.getTemplateUserMobile();
		if (templateUserMobile != null && templateUserMobile.isVisiblity()) {
			setTextLayoutParams(horderView.userMobile, templateUserMobile);
			if (contact.getPhones() != null) {
				// Each "worktel" phone with a value overwrites the text, so with two such phones
				// the later one in the list is shown.
				for (ContactPhone phone : contact.getPhones()) {
					if (phone.getType().equals("worktel") && !TextUtils.isEmpty(phone.getValue())) {
						String textString = templateUserMobile.getHint() + phone.getValue();
						horderView.userMobile.setText(textString);
					}
				}
			}
		}
		TemplateTextView templateUserDefaultPhone = templateCard.getTemplateUserDefaultPhone();
		if (templateUserDefaultPhone != null && templateUserDefaultPhone.isVisiblity()) {
			setTextLayoutParams(horderView.userDefaultPhone, templateUserDefaultPhone);
			if (!TextUtils.isEmpty(contact.getDefaultPhone())) {
				String textString = templateUserDefaultPhone.getHint() + contact.getDefaultPhone();
				horderView.userDefaultPhone.setText(textString);
			}
		}

		TemplateTextView templateUserEnAddress = templateCard.getTemplateUserEnAddress();
		if (templateUserEnAddress != null && templateUserEnAddress.isVisiblity()) {
			setTextLayoutParams(horderView.userEnAddress, templateUserEnAddress);
			if (!TextUtils.isEmpty(contact.getEnAddress())) {
				horderView.userEnAddress.setText(contact.getEnAddress());
			}
		}

		TemplateTextView templateUserAddr = templateCard.getTemplateUserAddr();
		if (templateUserAddr != null && templateUserAddr.isVisiblity()) {
			setTextLayoutParams(horderView.userAddress, templateUserAddr);
			// Postal entries of any type count here, and each non-empty address overwrites the one
			// before, so the last one in the list is shown after the hint.
			if (contact.getStructedPostals() != null) {
				for (ContactStructedPostal contactStructedPostal : contact.getStructedPostals()) {
					if (!TextUtils.isEmpty(contactStructedPostal.getAddress())) {
						String textString = templateUserAddr.getHint() + contactStructedPostal.getAddress();
						horderView.userAddress.setText(textString);
					}
				}
			}
		}
	}

	/**
	 * The params are made anew with the same size, so a recycled row keeps no rules from an
	 * earlier template. A widget id of 0 means a rule relative to the parent.
	 */
	private void setImageLayoutParams(RelativeLayout view, BaseParams baseParams) {
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(view.getLayoutParams());
		// The view keeps this same object, so the margins and rules set after this call still
		// reach it.
		view.setLayoutParams(layoutParams);
		layoutParams.setMargins(baseParams.getMarginLeft(), baseParams.getMarginTop(), baseParams.getMarginRight(), baseParams.getMarginBottom());
		// Each rule applies its align type either to the parent or to the sibling with the given
		// widget id; the template must supply a rule container.
		Vector<Rule> vecParams = baseParams.getRule().getRules();
		for (Rule rule : vecParams) {
			if (rule.getWidgetId() == 0) {
				layoutParams.addRule(rule.getAlginType());
			} else {
				layoutParams.addRule(rule.getAlginType(), rule.getWidgetId());
			}
		}
	}

	/**
	 * This applies the template's text, font size, colour, line limit, gravity, margins and rules
	 * (on new params of the same size, so no earlier template's rules stay), then makes the view
	 * visible. The view must sit in a RelativeLayout. Single-line mode is only ever switched on,
	 * never off, so it persists across recycled rows.
	 */
	private void setTextLayoutParams(TextView view, TemplateTextView templateTextView) {
		// The template text is set first, so the caller's later setText replaces it only when the
		// contact has a value.
		view.setText(templateTextView.getText());
		view.setTextSize(templateTextView.getSize());
		view.setTextColor(templateTextView.getColor());
		// The line limit is set on every bind, so it always follows the current template.
		view.setMaxLines(templateTextView.getMaxLine());
		if (templateTextView.isSingleLine()) {
			view.setSingleLine();
		}
		// Only the first true flag sets the gravity, checked in the order horizontal centre, left,
		// right; with none set, the gravity from an earlier bind stays.
		if (templateTextView.isCenterHorizontal()) {
			view.setGravity(Gravity.CENTER_HORIZONTAL);
		} else if (templateTextView.isCenterLeft()) {
			view.setGravity(Gravity.LEFT);
		} else if (templateTextView.isCenterRight()) {
			view.setGravity(Gravity.RIGHT);
		}
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(view.getLayoutParams());
		view.setLayoutParams(layoutParams);
		layoutParams.setMargins(templateTextView.getMarginLeft(), templateTextView.getMarginTop(), templateTextView.getMarginRight(), templateTextView.getMarginBottom());
		Vector<Rule> vecParams = templateTextView.getRule().getRules();
		for (Rule rule : vecParams) {
			if (rule.getWidgetId() == 0) {
				layoutParams.addRule(rule.getAlginType());
			} else {
				layoutParams.addRule(rule.getAlginType(), rule.getWidgetId());
			}
		}
		// Visibility is set only after all the styling, so the part appears with this template's
		// look.
		view.setVisibility(View.VISIBLE);
	}	
}
