/*
 * Binds one Contact onto a fixed card layout whose look is driven by a TemplateCard. The
 * constructor sizes the card to the screen, loads the placeholder avatar and looks up every child
 * view once into a HorderView. Each initCardData call then sets the background, the avatar (a
 * local contact photo for private contacts, otherwise a URL loaded through AQuery, optionally
 * rotated) and the text fields in turn. For each template item that is visible,
 * setTextLayoutParams or setImageLayoutParams applies its style, margins and RelativeLayout rules.
 * The same views are reused on every call, so anything a later call does not touch keeps what an
 * earlier call set.
 */
package com.elnetro.peng.android.newactivity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.elnetro.peng.PengSettings;
import com.elnetro.peng.R;
import com.elnetro.peng.contact.ContactStoreSDK5;
import com.elnetro.peng.data.Contact;
import com.elnetro.peng.style.BaseParams;
import com.elnetro.peng.style.Rule;
import com.elnetro.peng.style.TemplateCard;
import com.elnetro.peng.style.TemplateTextView;
import com.elnetro.peng.style.TemplateUserIcon;
import com.elnetro.peng.util.ImageUtil;

import java.util.Iterator;

public class CardView {

	/**
	 * Shared AQuery instance for every avatar load on this card, both direct bitmaps and URL
	 * downloads.
	 */
	private AQuery aq;
	private Context context;
	private HorderView horderView;
	/**
	 * Default avatar used as the placeholder while a URL loads and as the size for the rotated
	 * default icon.
	 */
	private Bitmap preset;

	public CardView(Context context, View view) {
		this.context = context;
		aq = new AQuery(context);
		View cardView = view.findViewById(R.id.card_view);
		// The card is forced to the screen size stored in PengSettings, whatever the layout file
		// declares.
		cardView.setLayoutParams(new RelativeLayout.LayoutParams(PengSettings.SCREEN_WIDTH, PengSettings.SCREEN_HEIGHT));
		preset = ImageUtil.getImage(context, R.drawable.card_detail_user_default_icon);
		// Child views are found once here, so initCardData needs the view passed in to contain
		// every id that initHorderView looks up.
		horderView = new HorderView();
		initHorderView(view, horderView);
	}

	public void clear() {
	}

	public void initCardData(Contact contact, TemplateCard templateCard) {
		TemplateTextView templateTextViewEnJob;
		TemplateTextView templateTextViewEnName;
		TemplateTextView templateTextViewJob;
		TemplateTextView templateTextViewName;
		TemplateUserIcon templateIcon;
		// release the previous background bitmap before setting a new one
		Drawable drawable = horderView.cardBg.getDrawable();
		if (drawable != null) {
			// The cast assumes cardBg only ever holds a BitmapDrawable, which is what
			// setImageBitmap below gives it.
			Bitmap oldBitmap = ((BitmapDrawable) drawable).getBitmap();
			if (oldBitmap != null) {
				// The view lets go of the bitmap before it is recycled, so it never draws a
				// recycled bitmap.
				horderView.cardBg.setImageDrawable(null);
				oldBitmap.recycle();
			}
		}
		// A failed background decode or assignment is swallowed, leaving the card with no
		// background rather than aborting the rest of the binding. The template's resource is
		// decoded for this card alone, so recycling it above on a later bind leaves the bitmap
		// that Resources caches for other cards intact.
		try {
			if (templateCard.getBackgroud() != null) {
				horderView.cardBg.setImageBitmap(templateCard.getBackgroud());
			} else {
				horderView.cardBg.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), templateCard.getResourceBgId()));
			}
		} catch (Exception | OutOfMemoryError e) {
			System.gc();
		}

		templateIcon = templateCard.getTemplateUserIcon();
		// If the icon template is null or hidden, the icon view keeps its earlier layout, image
		// and visibility.
		if ((templateIcon != null) && (templateIcon.isVisiblity())) {
			setImageLayoutParams(horderView.userIconLayout, templateIcon);
			horderView.userIcon.setLayoutParams(new LinearLayout.LayoutParams(templateIcon.getWidth(), templateIcon.getHeight()));
			if (!templateIcon.isNeedRotate()) {
				// A local photo is tried only when the contact has an id and its type is exactly
				// "private"; Long.parseLong throws NumberFormatException out of initCardData if
				// that id is not numeric.
				if (!(TextUtils.isEmpty(contact.getContactid())) && ("private".equals(contact.getType()))) {
					Bitmap avatar = ContactStoreSDK5.loadContactAvatar(context.getContentResolver(), Long.parseLong(contact.getContactid()));
					if (avatar != null) {
						aq.id(horderView.userIcon).image(avatar);
					} else {
						aq.id(horderView.userIcon).image(preset);
					}
				} else if (TextUtils.isEmpty(contact.getAvatarurl())) {
					aq.id(horderView.userIcon).image(preset);
				} else {
					// AQuery caches the download in memory and on file, does no downsampling
					// (target width 0), shows preset while loading and uses the default-icon
					// resource if the load fails.
					aq.id(horderView.userIcon).image(contact.getAvatarurl(), true, true, 0,
							R.drawable.card_detail_user_default_icon, preset, -3);
				}

			} else {
				Matrix matrix = new Matrix();
				matrix.postRotate(templateIcon.getRotate());
				// The default icon is decoded again and rotated over a region the size of preset;
				// for example, with a rotation of 90 and a 100x80 preset, the result is 80x100.
				// createBitmap throws if the decoded icon is smaller than preset.
				final Bitmap resize = Bitmap.createBitmap(BitmapFactory.decodeResource(context.getResources(),
						R.drawable.card_detail_user_default_icon), 0, 0, preset.getWidth(), preset.getHeight(), matrix, true);
				if (!(TextUtils.isEmpty(contact.getContactid())) && ("private".equals(contact.getType()))) {
					Bitmap avatar = ContactStoreSDK5.loadContactAvatar(context.getContentResolver(), Long.parseLong(contact.getContactid()));
					if (avatar != null) {
						// The local avatar is rotated at its full size, whatever its size beside
						// the preset.
						Bitmap resizeBmp = Bitmap.createBitmap(avatar, 0, 0, avatar.getWidth(),
								avatar.getHeight(), matrix, true);
						aq.id(horderView.userIcon).image(resizeBmp);
					} else {
						aq.id(horderView.userIcon).image(resize);
					}
				} else if (TextUtils.isEmpty(contact.getAvatarurl())) {
					aq.id(horderView.userIcon).image(resize);
				} else {
					// The rotated default is set first because the callback below replaces
					// AQuery's own image handling and sets nothing when the download fails, so
					// this placeholder stays.
					aq.id(horderView.userIcon).image(resize);
					// With fallback id 0 there is no fallback resource, and the callback alone
					// puts the downloaded image on the view.
					aq.id(horderView.userIcon).image(contact.getAvatarurl(), true, true, 0,
							0, new BitmapAjaxCallback() {

								@Override
								public void callback(String url, ImageView iv,
										Bitmap bm, AjaxStatus status) {
									if (bm != null) {

										// As in the local-avatar branch, the downloaded bitmap is
										// rotated at its full size.
										Bitmap resizeBmp = Bitmap.createBitmap(bm, 0, 0,
												bm.getWidth(), bm.getHeight(), matrix, true);
										iv.setImageBitmap(resizeBmp);

									}

								}
							});

				}
			}
			// Visibility is set only after the layout and the first image are in place.
			horderView.userIcon.setVisibility(View.VISIBLE);
		}

		templateTextViewName = templateCard.getTemplateUserName();
		if ((templateTextViewName != null) && (templateTextViewName.isVisiblity())) {
			setTextLayoutParams(horderView.userName, templateTextViewName);
			// setTextLayoutParams has already written the template's own text, so an empty contact
			// field leaves that template text showing instead of blanking the view.
			if (!(TextUtils.isEmpty(contact.getDisplayName()))) {
				horderView.userName.setText(contact.getDisplayName());
			}
		}

		templateTextViewEnName = templateCard.getTemplateEnUserName();
		if ((templateTextViewEnName != null) && (templateTextViewEnName.isVisiblity())) {
			setTextLayoutParams(horderView.userEnName, templateTextViewEnName);
			if (!(TextUtils.isEmpty(contact.getEnDisplayName()))) {
				horderView.userEnName.setText(contact.getEnDisplayName());
			}
		}

		templateTextViewJob = templateCard.getTemplateUserJob();
		if ((templateTextViewJob != null) && (templateTextViewJob.isVisiblity())) {
			setTextLayoutParams(horderView.userJob, templateTextViewJob);
			if (!(TextUtils.isEmpty(contact.getPosition()))) {
				horderView.userJob.setText(contact.getPosition());
			}
		}

		templateTextViewEnJob = templateCard.getTemplateEnUserJob();
		if ((templateTextViewEnJob != null) && (templateTextViewEnJob.isVisiblity())) {
			setTextLayoutParams(horderView.userEnJob, templateTextViewEnJob);
			if (!(TextUtils.isEmpty(contact.getEnPosition()))) {
				horderView.userEnJob.setText(contact.getEnPosition());
			}
		}

		TemplateTextView templateTextViewEmail = templateCard.getTemplateUserEmail();
		if ((templateTextViewEmail != null) && (templateTextViewEmail.isVisiblity())) {
			setTextLayoutParams(horderView.userEmail, templateTextViewEmail);
			if (!(TextUtils.isEmpty(contact.getMail()))) {
				String emailText = templateTextViewEmail.getHint() + contact.getMail();
				horderView.userEmail.setText(emailText);
			}

		}

		TemplateTextView templateTextViewFax = templateCard.getTemplateUserFax();
		if ((templateTextViewFax != null) && (templateTextViewFax.isVisiblity())) {
			setTextLayoutParams(horderView.userFax, templateTextViewFax);
			if (!(TextUtils.isEmpty(contact.getFax()))) {
				horderView.userFax.setText(contact.getFax());
			}
		}

		TemplateTextView templateTextViewPostCode = templateCard.getTemplateUserPostcode();
		if ((templateTextViewPostCode != null) && (templateTextViewPostCode.isVisiblity())) {
			setTextLayoutParams(horderView.userPostcode, templateTextViewPostCode);
			if (!(TextUtils.isEmpty(contact.getPostCode()))) {
				horderView.userPostcode.setText(contact.getPostCode());
			}
		}

		TemplateTextView templateTextViewWebsite = templateCard.getTemplateUserWebsite();
		if ((templateTextViewWebsite != null) && (templateTextViewWebsite.isVisiblity())) {
			setTextLayoutParams(horderView.userWebsite, templateTextViewWebsite);
			if (!(TextUtils.isEmpty(contact.getWebsite()))) {
				String websiteText = templateTextViewWebsite.getHint() + contact.getWebsite();
				horderView.userWebsite.setText(websiteText);
			}
		}

		TemplateTextView templateTextViewCompany = templateCard.getTemplateUserCompany();
		if ((templateTextViewCompany != null) && (templateTextViewCompany.isVisiblity())) {
			setTextLayoutParams(horderView.userCompany, templateTextViewCompany);
			if (!(TextUtils.isEmpty(contact.getDefaultCompany()))) {
				String companyText = templateTextViewCompany.getHint() + contact.getDefaultCompany();
				horderView.userCompany.setText(companyText);
			}
		}

		TemplateTextView templateTextViewMobile = templateCard.getTemplateUserMobile();
		if ((templateTextViewMobile != null) && (templateTextViewMobile.isVisiblity())) {
			setTextLayoutParams(horderView.userMobile, templateTextViewMobile);
			if (!(TextUtils.isEmpty(contact.getMobile()))) {
				// For example, hint "Mobile: " with mobile "555 0100" gives "Mobile: 555 0100".
				String mobileText = templateTextViewMobile.getHint() + contact.getMobile();
				horderView.userMobile.setText(mobileText);
			}
		}

		TemplateTextView templateTextViewDefaultPhone = templateCard.getTemplateUserDefaultPhone();
		if ((templateTextViewDefaultPhone != null) && (templateTextViewDefaultPhone.isVisiblity())) {
			setTextLayoutParams(horderView.userDefaultPhone, templateTextViewDefaultPhone);
			if (!(TextUtils.isEmpty(contact.getDefaultPhone()))) {
				String phoneText = templateTextViewDefaultPhone.getHint() + contact.getDefaultPhone();
				horderView.userDefaultPhone.setText(phoneText);
			}
		}

		TemplateTextView templateTextViewEnAddress = templateCard.getTemplateUserEnAddress();
		if ((templateTextViewEnAddress != null) && (templateTextViewEnAddress.isVisiblity())) {
			setTextLayoutParams(horderView.userEnAddress, templateTextViewEnAddress);
			if (!(TextUtils.isEmpty(contact.getEnAddress()))) {
				horderView.userEnAddress.setText(contact.getEnAddress());
			}
		}

		TemplateTextView templateTextViewAddr = templateCard.getTemplateUserAddr();
		// Same pattern as the other prefixed fields: the hint and the address are joined only when
		// the contact has an address.
		if (templateTextViewAddr != null && templateTextViewAddr.isVisiblity()) {
			setTextLayoutParams(horderView.userAddress, templateTextViewAddr);
			if (!(TextUtils.isEmpty(contact.getAddress()))) {
				String addressText = templateTextViewAddr.getHint() + contact.getAddress();
				horderView.userAddress.setText(addressText);
			}
		}
	}

	/**
	 * Each lookup returns null if the id is absent from the view, and the first later use of that
	 * field would then throw NullPointerException.
	 */
	private void initHorderView(View convertView, HorderView myView) {
		myView.cardBg = ((ImageView) convertView.findViewById(R.id.peng_api_template_img_bg));
		myView.userIconLayout = ((RelativeLayout) convertView.findViewById(R.id.peng_api_template_user_icon_layout));
		myView.userIcon = ((ImageView) convertView.findViewById(R.id.peng_api_template_user_icon));
		myView.userName = ((TextView) convertView.findViewById(R.id.peng_api_template_user_name));
		myView.userEnName = ((TextView) convertView.findViewById(R.id.peng_api_template_user_en_name));
		myView.userJob = ((TextView) convertView.findViewById(R.id.peng_api_template_user_job));
		myView.userEnJob = ((TextView) convertView.findViewById(R.id.peng_api_template_user_en_job));
		myView.userEmail = ((TextView) convertView.findViewById(R.id.peng_api_template_user_email));
		myView.userFax = ((TextView) convertView.findViewById(R.id.peng_api_template_user_fax));
		myView.userPostcode = ((TextView) convertView.findViewById(R.id.peng_api_template_user_postcode));
		myView.userWebsite = ((TextView) convertView.findViewById(R.id.peng_api_template_user_website));
		myView.userCompany = ((TextView) convertView.findViewById(R.id.peng_api_template_user_company));
		myView.userMobile = ((TextView) convertView.findViewById(R.id.peng_api_template_user_mobile));
		myView.userDefaultPhone = ((TextView) convertView.findViewById(R.id.peng_api_template_user_defaultPhone));
		myView.userAddress = ((TextView) convertView.findViewById(R.id.peng_api_template_user_address));
		myView.userEnAddress = ((TextView) convertView.findViewById(R.id.peng_api_template_user_en_address));

	}

	private void setImageLayoutParams(RelativeLayout layout, BaseParams basePrams) {
		// The view's existing params object is changed in place, so the view must already sit in a
		// RelativeLayout for this cast to succeed.
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layout.getLayoutParams();
		layoutParams.setMargins(basePrams.getMarginLeft(), basePrams.getMarginTop(), basePrams.getMarginRight(),
				basePrams.getMarginBottom());
		Iterator<Rule> iterator = basePrams.getRule().getRules().iterator();
		// Walks every rule and returns when none are left, the same as a for-each loop.
		while (true) {
			if (!iterator.hasNext()) {
				return;
			}
			Rule rule = iterator.next();
			// A widget id of 0 marks a rule with no anchor, such as centering in the parent, so
			// only the verb is added. Any other id anchors the rule to that sibling, for example
			// to the right of it.
			if (rule.getWidgetId() == 0) {
				layoutParams.addRule(rule.getAlginType());
			} else {
				// addRule overwrites only the slot for its own verb, so verbs added by an earlier
				// bind and not named again stay in effect.
				layoutParams.addRule(rule.getAlginType(), rule.getWidgetId());
			}
		}
	}

	private void setTextLayoutParams(TextView textView, TemplateTextView myTextView) {
		textView.setText(myTextView.getText());
		// The single-argument setTextSize reads the size in scaled pixels.
		textView.setTextSize(myTextView.getSize());
		textView.setTextColor(myTextView.getColor());
		textView.setMaxLines(myTextView.getMaxLine());
		// Only a true flag is applied; a false flag does not undo setSingleLine from an earlier
		// bind of the same view.
		if (myTextView.isSingleLine()) {
			textView.setSingleLine();
		}
		// Only the first matching flag applies; with none set the gravity is left as it was.
		if (myTextView.isCenterHorizontal())
			textView.setGravity(Gravity.CENTER_HORIZONTAL);
		else if (myTextView.isCenterLeft())
			textView.setGravity(Gravity.LEFT);
		else if (myTextView.isCenterRight()) {
			textView.setGravity(Gravity.RIGHT);
		}
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) textView.getLayoutParams();
		// Margins are replaced on every call, while the rules added below build on what the params
		// already hold.
		layoutParams.setMargins(myTextView.getMarginLeft(), myTextView.getMarginTop(), myTextView.getMarginRight(),
				myTextView.getMarginBottom());
		Iterator<Rule> iterator = myTextView.getRule().getRules().iterator();
		while (true) {
			if (!iterator.hasNext()) {

				// A text view is made visible only once every rule is applied, and only for
				// templates that reached this method, so hidden template items keep their earlier
				// visibility.
				textView.setVisibility(View.VISIBLE);
				return;
			}
			Rule rule = iterator.next();
			if (rule.getWidgetId() == 0) {
				layoutParams.addRule(rule.getAlginType());
			} else {
				layoutParams.addRule(rule.getAlginType(), rule.getWidgetId());
			}
		}
	}

	/**
	 * Holds the card's child views, filled once by initHorderView so that initCardData can reuse
	 * them on every bind without looking them up again.
	 */
	private class HorderView {

		ImageView cardBg;
		ImageView userIcon;
		TextView userName;
		TextView userEnName;
		TextView userJob;
		TextView userEnJob;
		TextView userEmail;
		/**
		 * The container whose margins and rules place the avatar. The avatar's own size is set
		 * separately on userIcon.
		 */
		RelativeLayout userIconLayout;
		TextView userFax;
		TextView userPostcode;
		TextView userWebsite;
		TextView userCompany;
		TextView userMobile;
		TextView userDefaultPhone;
		TextView userAddress;
		TextView userEnAddress;
	}

}
