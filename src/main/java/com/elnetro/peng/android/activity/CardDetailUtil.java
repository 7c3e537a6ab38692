/*
 * Static helpers behind the card detail screen: checkInputValidation checks the mobile and
 * telephone fields, and saveScanCard reads every input of the form into a Contact, stores it
 * through DBHelper and then notifies the caller's Handler. saveToMyContactList copies cards into
 * the phone's contact book on a background thread when the pengParamsSave preference allows it,
 * while insertToContact writes one Contact straight there. State lives in static fields shared by
 * all callers, notably contact, whose uuid and style saveScanCard copies.
 */
package com.elnetro.peng.android.activity;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.elnetro.peng.LogUtil;
import com.elnetro.peng.R;
import com.elnetro.peng.contact.ContactHelper;
import com.elnetro.peng.data.Contact;
import com.elnetro.peng.data.ContactEmail;
import com.elnetro.peng.data.ContactIM;
import com.elnetro.peng.data.ContactOrganization;
import com.elnetro.peng.data.ContactPhone;
import com.elnetro.peng.data.ContactStructedPostal;
import com.elnetro.peng.data.ContactWebsite;
import com.elnetro.peng.db.DBHelper;

import java.util.ArrayList;
import java.util.List;

public class CardDetailUtil {

	public static final String TAG = CardDetailUtil.class.getSimpleName();

	/**
	 * These static fields are shared by all callers and never assigned here; checkInputValidation
	 * shows its toasts with the checked view's own context instead of context.
	 */
	private static ImageView guideCircleName, guideCircleMobile, guideCircleSave;
	private static DBHelper dbHelper;
	private static SharedPreferences settings;
	private static EditText mobile;
	private static EditText name;

	private static AQuery aq;
	private static Handler handler;
	private static Context context;

	private static View view;
	// To hold the current pseudo card
	private static Contact contact;

	// To hold the regex for phone numbers
	@SuppressWarnings("unused")
	private static String regEx_phone = "[(^(\\+)?)|(^(\\d+))][0-9-\\s]{0,}\\d+$";

	/**
	 * 作用：给通信录新建联系人 参数一：联系人对象 参数二：操作上下文
	 */
	public static void insertToContact(Contact con, Context context) {

		ContentResolver contentResolver = context.getContentResolver();

		// 1.添加到联系人数据库
		ContactHelper.saveContact(contentResolver, con, context);

		// Shown once saveContact returns; nothing here checks whether the write succeeded.
		Toast.makeText(context, "名片保存到通讯录成功", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Check the input validation
	 */
	public static boolean checkInputValidation(View view) {
		// Stays false, so every early return reports failure; reaching the end means both checks
		// passed.
		boolean check_flag = false;

		EditText mobile = (EditText) view.findViewById(R.id.card_detail_user_mobile_input);
		if (mobile.getText().toString().trim() == null || "".equals(mobile.getText().toString().trim()))
			Toast.makeText(view.getContext(), "请输入手机号码", Toast.LENGTH_SHORT).show();
		else {
			boolean mobile_flag = isValidPhone(mobile.getText().toString().trim());

			if (!mobile_flag) {
				Toast.makeText(view.getContext(), "输入的手机号码无效", Toast.LENGTH_SHORT).show();
				return check_flag;
			}
		}

		EditText tel = (EditText) view.findViewById(R.id.card_detail_user_tel_input);
		// The telephone field is optional: an empty value skips validation and falls through to
		// the final true.
		if (tel.getText().toString().trim() == null || "".equals(tel.getText().toString().trim())) {
		} else {
			boolean tel_flag = isValidPhone(tel.getText().toString().trim());

			if (!tel_flag) {
				Toast.makeText(view.getContext(), "输入的电话号码无效", Toast.LENGTH_SHORT).show();
				return check_flag;
			}
		}

		return true;
	}

	public static boolean isValidPhone(String phone) {
		return true;
	}

	// save the processing card into contacts list
	@SuppressWarnings("static-access")
	public static void saveToMyContactList(final Context context, final List<Contact> list) {
		// MODE_PRIVATE is the static Context constant reached through the instance; the flag
		// defaults to false, so nothing is saved until it has been set.
		SharedPreferences settings = context.getSharedPreferences("pengParamsSave", context.MODE_PRIVATE);

		final boolean isNeedSaveCard = settings.getBoolean("isNeedSaveCard", false);

		if (isNeedSaveCard) {
			// The list is iterated on this new thread after the method has returned, so later
			// changes by the caller can race with the loop.
			new Thread(new Runnable() {

				public void run() {
					if (list != null && !list.isEmpty())
						for (Contact contact : list) {
							// Null entries and contacts with a non-empty contact id are skipped;
							// only the rest go to ContactHelper.saveContact.
							if (contact != null && TextUtils.isEmpty(contact.getContactid())) {
								ContactHelper.saveContact(context.getContentResolver(), contact, context);

								LogUtil.logD("BanditTest", "save card " + contact.getDisplayName()
										+ " to my phone contact list");
							}
						}
				}
			}).start();
		}
	}

	// save the card form into the local database
	public static void saveScanCard(final View view, final Context context, final Handler handler,
			final DBHelper dbHelper, final boolean isOtherClick) {

		// Name and mobile are required only for a direct save: with isOtherClick true an empty
		// field ends the method silently, with no save and no message, while with it false the
		// field gets focus and an error.
		EditText displayName = (EditText) view.findViewById(R.id.card_detail_user_name_input);

		if (displayName.getText().toString().equals("")) {
			if (!isOtherClick) {
				displayName.requestFocus();
				displayName.setError("姓名不能为空");

				return;

			}

		} else {
			EditText dfPhone = (EditText) view.findViewById(R.id.card_detail_user_mobile_input);
			if (dfPhone.getText().toString().equals("")) {
				if (!isOtherClick) {
					dfPhone.requestFocus();
					dfPhone.setError("手机号不能为空");
					return;
				}
			} else {

				// Reuses the stored row for the current card's uuid when one exists, so a save
				// updates it in place; otherwise a fresh Contact is filled with the same uuid.
				Contact nContact = dbHelper.getContactByUuid(contact.getUuid(), false);

				if (nContact == null) {
					nContact = new Contact();
				}

				// Each field set below is overwritten from the form, so an empty input replaces
				// the stored value with an empty string rather than keeping it.
				nContact.setMyBusinessCard(false);
				nContact.setType("private");
				nContact.setStyle(contact.getStyle());
				nContact.setUuid(contact.getUuid());
				nContact.setDisplayName(displayName.getText().toString());
				// The job input feeds both the contact's position and the organization's position
				// below.
				nContact.setPosition(((EditText) view.findViewById(R.id.card_detail_user_job_input)).getText()
						.toString());
				nContact.setDefaultPhone(dfPhone.getText().toString());
				// The address input is likewise stored twice, here and as the work postal address.
				nContact.setAddress(((EditText) view.findViewById(R.id.card_detail_user_addr_input)).getText()
						.toString());
				nContact.setEnAddress(((EditText) view.findViewById(R.id.card_detail_user_en_add_input)).getText()
						.toString());
				nContact.setEnCompany(((EditText) view.findViewById(R.id.card_detail_user_en_co_input)).getText()
						.toString());
				nContact.setEnDepartment(((EditText) view.findViewById(R.id.card_detail_user_en_dept_input)).getText()
						.toString());
				nContact.setEnDisplayName(((EditText) view.findViewById(R.id.card_detail_user_en_name_input))
						.getText().toString());
				nContact.setEnPosition(((EditText) view.findViewById(R.id.card_detail_user_en_pos_input)).getText()
						.toString());

				// die qq and msn ..
				List<ContactIM> im = new ArrayList<ContactIM>();
				// Both IM entries are always added, even when their inputs are empty, so the list
				// always has two items.
				ContactIM workqq = new ContactIM();
				workqq.setType("qq");
				workqq.setValue(((EditText) view.findViewById(R.id.card_detail_user_qq_input)).getText().toString());
				im.add(workqq);

				ContactIM workmsn = new ContactIM();
				workmsn.setType("msn");
				workmsn.setValue(((EditText) view.findViewById(R.id.card_detail_user_msn_input)).getText().toString());
				im.add(workmsn);

				nContact.setIms(im);
				// die qq and msn ..

				// die emails ..
				List<ContactEmail> emails = new ArrayList<ContactEmail>();
				ContactEmail email = new ContactEmail();
				email.setType("work");
				email.setValue(((EditText) view.findViewById(R.id.card_detail_user_email_input)).getText().toString());
				emails.add(email);

				nContact.setEmails(emails);
				// die emails ..

				// die Organizations ..
				List<ContactOrganization> coes = new ArrayList<ContactOrganization>();
				ContactOrganization coe = new ContactOrganization();
				coe.setCompany(((EditText) view.findViewById(R.id.card_detail_user_company_input)).getText()
						.toString());
				coe.setDepartment(((EditText) view.findViewById(R.id.card_detail_user_department_input)).getText()
						.toString());
				coe.setPosition(((EditText) view.findViewById(R.id.card_detail_user_job_input)).getText().toString());
				coe.setType("work");
				coe.setIndustry(((EditText) view.findViewById(R.id.card_detail_user_industry_input)).getText()
						.toString());
				coe.setDescription(((EditText) view.findViewById(R.id.card_detail_user_introduction_input)).getText()
						.toString());
				coes.add(coe);

				nContact.setOrganizations(coes);
				// die Organizations ..

				// die structed postal ..
				List<ContactStructedPostal> postals = new ArrayList<ContactStructedPostal>();
				ContactStructedPostal postal = new ContactStructedPostal();

				postal.setPostcode(((EditText) view.findViewById(R.id.card_detail_user_zipcode_input)).getText()
						.toString());
				postal.setType("work");
				postal.setAddress(((EditText) view.findViewById(R.id.card_detail_user_addr_input)).getText().toString());
				postals.add(postal);

				nContact.setStructedPostals(postals);
				// die structed postal ..

				// die websites ..
				List<ContactWebsite> website = new ArrayList<ContactWebsite>();
				ContactWebsite web = new ContactWebsite();

				web.setType("work");
				web.setValue(((EditText) view.findViewById(R.id.card_detail_user_web_addr_input)).getText().toString());
				website.add(web);

				nContact.setWebsites(website);
				// die websites ..

				// die phones ..
				List<ContactPhone> phones = new ArrayList<ContactPhone>();
				// Three phone entries are built in a fixed order: work mobile (the same text as
				// the default phone), work fax and work tel.
				ContactPhone mPhone = new ContactPhone();
				mPhone.setType("workmobile");
				mPhone.setValue(dfPhone.getText().toString());
				phones.add(mPhone);

				ContactPhone fax = new ContactPhone();
				fax.setType("workfax");
				fax.setValue(((EditText) view.findViewById(R.id.card_detail_user_fax_input)).getText().toString());
				phones.add(fax);

				ContactPhone tel = new ContactPhone();
				tel.setType("worktel");
				tel.setValue(((EditText) view.findViewById(R.id.card_detail_user_tel_input)).getText().toString());
				phones.add(tel);

				nContact.setPhones(phones);
				// die phones ..

				nContact.setGroupId(1); // 设置为扫名片所属的组
				nContact.setParentGroupId(-10);

				// Saved to the local database for both kinds of click; only the notification and
				// the phone-book copy below depend on isOtherClick.
				dbHelper.saveContact2(nContact, false);

				if (!isOtherClick) {
					Message msg = new Message();
					// The handler receives what 32 with the saved Contact as obj, sent before the
					// phone-book copy starts.
					msg.what = 32;
					msg.obj = nContact;
					handler.sendMessage(msg);

					List<Contact> contactList = new ArrayList<Contact>();
					contactList.add(nContact);
					// Wraps the card in a one-item list; if the row loaded from the database
					// already has a contact id, saveToMyContactList skips it.
					saveToMyContactList(context, contactList);
				}

			}

		}
	}

}
