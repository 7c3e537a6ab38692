/*
 * Reads contacts from the Android contacts provider into the app's Contact model, and writes a
 * Contact back as a new raw contact. Each reader queries a provider table through the given
 * ContentResolver, maps platform type codes to lowercase type strings such as "mobile" or "work",
 * drops empty values and closes its cursor before returning. getAllContact first calls
 * getMyContact so it can leave the user's own entry out of the listing. saveContact builds one
 * batch: the first operation inserts the raw contact and every later operation back-references it;
 * it then applies the batch and looks up the resulting contact id.
 */
package com.elnetro.peng.contact;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.text.TextUtils;

import com.elnetro.peng.data.Contact;
import com.elnetro.peng.data.ContactEmail;
import com.elnetro.peng.data.ContactOrganization;
import com.elnetro.peng.data.ContactPhone;
import com.elnetro.peng.data.ContactStructedPostal;
import com.elnetro.peng.data.ContactWebsite;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.jivesoftware.smack.util.Base64;

/**
 * Every method is static and the class has no fields, so calls share no state; each call works
 * only on the ContentResolver it is passed.
 */
public class ContactUtils {

	/**
	 * 根据contact_id来查询姓名
	 * 
	 * @param cr
	 * @param contactId
	 * @return
	 */
	public static String getName(ContentResolver cr, String contactId) {
		String name = null;
		// Only the display-name column is projected because it is the only value read back.
		String[] projection = new String[] {ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME};
		// contactId为联系人ID
		String selection = ContactsContract.Data.MIMETYPE + "='" + ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE + "' and " + ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?";
		Cursor cursor = cr.query(Data.CONTENT_URI, projection, selection, new String[] {String.valueOf(contactId)}, null);

		// Only the first matching row is read; when the contact has no name row the method returns
		// null.
		if (cursor.moveToNext()) {
			name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME));
		}
		cursor.close();
		return name;
	}

	/**
	 * 根据contact_id来查询电话
	 * 
	 * @param cr
	 * @param contactId
	 * @return
	 */
	public static List<ContactPhone> getContactPhone(ContentResolver cr, String contactId) {
		List<ContactPhone> phones_list = new ArrayList<ContactPhone>();
		String[] projection = new String[] {ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.TYPE};
		// The selection is built one of two ways below, so its starting value is only a default.
		String selection = "";
		String[] selectionArgs = null;
		// A null or empty id drops the contact filter, so every phone row of every contact in the
		// provider is returned.
		if (TextUtils.isEmpty(contactId)) {
			selection = ContactsContract.Data.MIMETYPE + "='" + ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE + "'";
		} else {
			selection = ContactsContract.Data.MIMETYPE + "='" + ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE + "' and " + ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?";
			selectionArgs = new String[] {contactId};
		}
		Cursor cursor_phone = cr.query(Data.CONTENT_URI, projection, selection, selectionArgs, null);

		while (cursor_phone.moveToNext()) {
			String num = cursor_phone.getString(cursor_phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
			// Codes not listed in the switch, including custom labels, fall through to "other".
			String type = "other";
			int phoneType = cursor_phone.getInt(cursor_phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
			switch (phoneType) {
				case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
					type = "mobile";
					break;
				case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
					type = "hometel";
					break;
				case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
					type = "worktel";
					break;
				case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK:
					type = "workfax";
					break;
				case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME:
					type = "homefax";
					break;
				case ContactsContract.CommonDataKinds.Phone.TYPE_WORK_MOBILE:
					type = "workmobile";
					break;
				case ContactsContract.CommonDataKinds.Phone.TYPE_COMPANY_MAIN:
					type = "companytel";
					break;
				default:
					type = "other";
			}

			// Rows whose number is null or empty are skipped, so the list can hold fewer entries
			// than the cursor has rows; an unmatched id yields an empty list, not null.
			if (!TextUtils.isEmpty(num)) {
				ContactPhone contactPhone = new ContactPhone();
				contactPhone.setType(type);
				contactPhone.setValue(num);
				phones_list.add(contactPhone);
			}
		}
		cursor_phone.close();
		return phones_list;
	}

	/**
	 * 根据contact_id来查询邮箱
	 * 
	 * @param cr
	 * @param contactId
	 * @return
	 */
	public static List<ContactEmail> getContactEmail(ContentResolver cr, String contactId) {
		List<ContactEmail> emails_list = new ArrayList<ContactEmail>();
		String[] projection = new String[] {ContactsContract.CommonDataKinds.Email.DATA, ContactsContract.CommonDataKinds.Email.TYPE};
		String selection = "";
		String[] selectionArgs = null;
		// As with phones, a null or empty id returns the email rows of all contacts.
		if (TextUtils.isEmpty(contactId)) {
			selection = ContactsContract.Data.MIMETYPE + "='" + ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE + "'";
		} else {
			selection = ContactsContract.Data.MIMETYPE + "='" + ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE + "' and " + ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?";
			selectionArgs = new String[] {contactId};
		}
		Cursor cursor_email = cr.query(Data.CONTENT_URI, projection, selection, selectionArgs, null);

		while (cursor_email.moveToNext()) {

			String emails = cursor_email.getString(cursor_email.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));

			String emailtype = "other";
			int emailT = cursor_email.getInt(cursor_email.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE));
			// Only home and work codes get their own names; every other code, custom ones
			// included, is stored as "other".
			switch (emailT) {
				case ContactsContract.CommonDataKinds.Email.TYPE_HOME:
					emailtype = "home";
					break;
				case ContactsContract.CommonDataKinds.Email.TYPE_WORK:
					emailtype = "work";
					break;
				case ContactsContract.CommonDataKinds.Email.TYPE_OTHER:
					emailtype = "other";
					break;
				default:
					emailtype = "other";
			}

			// Empty addresses are skipped, so the result may be empty but is never null.
			if (!TextUtils.isEmpty(emails)) {
				ContactEmail contactEmail = new ContactEmail();
				contactEmail.setType(emailtype);
				contactEmail.setValue(emails);
				emails_list.add(contactEmail);
			}
		}
		cursor_email.close();
		return emails_list;
	}

	/**
	 * 根据contact_id来查询联系人
	 * 
	 * @param cr
	 * @param id
	 * @return
	 */
	public static Contact getContactByID(ContentResolver cr, String id) {
		// Stays null when no contact matches the id, and that null is what the caller receives.
		Contact exContact = null;
		// 获取联系人姓名
		String[] projection = new String[] {Contacts._ID, Contacts.DISPLAY_NAME, Contacts.PHOTO_ID, Contacts.HAS_PHONE_NUMBER};
		String selection = Contacts._ID + " = ?";
		// The id is converted with String.valueOf, so a null id is bound as the text "null" and
		// matches no row.
		Cursor cursor = cr.query(Contacts.CONTENT_URI, projection, selection, new String[] {String.valueOf(id)}, null);

		if (!cursor.moveToFirst()) {// contact不存在
			cursor.close();
		} else {
			long idl = cursor.getLong(cursor.getColumnIndex(Contacts._ID));
			String disname = cursor.getString(cursor.getColumnIndex(Contacts.DISPLAY_NAME));

			// HAS_PHONE_NUMBER is read as text and compared with "1"; any other value skips the
			// phone query and leaves the phone list empty.
			String isHasPhone = cursor.getString(cursor.getColumnIndex(Contacts.HAS_PHONE_NUMBER));
			boolean hasPhone = false;
			if (isHasPhone.equals("1"))
				// if has phone number
				hasPhone = true;
			// 不论有没有电话号码，都走这一步，关闭
			cursor.close();

			// 获取电话号码
			List<ContactPhone> phones_list = new ArrayList<ContactPhone>();
			// Both values start null and are set inside the phone loop; if the contact has no
			// usable number they reach the Contact as null.
			String defaultPhone = null;
			String mobile_back = null;
			if (hasPhone) {
				Uri uri = CommonDataKinds.Phone.CONTENT_URI;
				String[] projection_phone = new String[] {Phone.NUMBER, Phone.TYPE};
				String selection_phone = Phone.CONTACT_ID + " = " + idl;
				// Rows arrive ordered by their numeric TYPE code, highest first, so the ties below
				// between types that only fill an empty slot depend on that order.
				String sortOrder = Phone.TYPE + " DESC ";
				Cursor phones_cursor = cr.query(uri, projection_phone, selection_phone, null, sortOrder);
				// Example: a mobile row "111" and a home row "222". defaultPhone ends as "111" in
				// either order, because a mobile row always overwrites it while a home row only
				// fills it when empty; mobile_back ends as "222".
				while (phones_cursor.moveToNext()) {
					// /手机个数，现在不局限于手机
					String num = phones_cursor.getString(phones_cursor.getColumnIndex(Phone.NUMBER));
					// A null number becomes "" so the emptiness check below can skip it.
					num = num == null ? "" : num;

					if (!TextUtils.isEmpty(num)) {

						int type = phones_cursor.getInt(phones_cursor.getColumnIndex(Phone.TYPE));
						ContactPhone phone = new ContactPhone();
						String pt = "other";
						switch (type) {
							case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
								pt = "mobile";
								// A mobile number overwrites defaultPhone unconditionally, so with
								// several mobile rows the last one read wins.
								defaultPhone = num;
								break;
							case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
								pt = "hometel";
								if (TextUtils.isEmpty(defaultPhone)) {
									defaultPhone = num;
								}
								// A home number always replaces mobile_back, while work and other
								// numbers only fill it when it is still empty.
								mobile_back = num;
								break;
							case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
								pt = "worktel";
								if (TextUtils.isEmpty(defaultPhone)) {
									defaultPhone = num;
								}
								if (TextUtils.isEmpty(mobile_back)) {
									mobile_back = num;
								}
								break;
							// Fax and company numbers are listed in phones_list but never become
							// defaultPhone or mobile_back.
							case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK:
								pt = "workfax";
								break;
							case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME:
								pt = "homefax";
								break;
							case ContactsContract.CommonDataKinds.Phone.TYPE_WORK_MOBILE:
								pt = "workmobile";
								if (TextUtils.isEmpty(defaultPhone)) {
									defaultPhone = num;
								}
								break;
							case ContactsContract.CommonDataKinds.Phone.TYPE_COMPANY_MAIN:
								pt = "companytel";
								break;
							default:
								pt = "other";
								if (TextUtils.isEmpty(defaultPhone)) {
									defaultPhone = num;
								}
								if (TextUtils.isEmpty(mobile_back)) {
									mobile_back = num;
								}
						}
						if (!TextUtils.isEmpty(num)) {
							phone.setType(pt);
							phone.setValue(num);
							phones_list.add(phone);
						}
					}
				}
				phones_cursor.close();
			}

			// 获取邮箱，可以有多个邮箱，分为三种类型：HOME,WORK,OTHER
			List<ContactEmail> emails_list = new ArrayList<ContactEmail>();
			Uri emailuri = CommonDataKinds.Email.CONTENT_URI;
			String emailprojection[] = new String[] {Email.DATA, Email.TYPE};
			// The numeric id read from the contact row is concatenated into the selection, so no
			// selection arguments are passed.
			String selection_email = CommonDataKinds.Email.CONTACT_ID + " = " + idl;
			Cursor emailcur = cr.query(emailuri, emailprojection, selection_email, null, null);
			while (emailcur.moveToNext()) {

				String emails = emailcur.getString(emailcur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
				// Empty addresses are skipped before the type is read.
				if (!TextUtils.isEmpty(emails)) {
					int type_email = emailcur.getInt(emailcur.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE));
					ContactEmail emailsEntity = new ContactEmail();
					if (!TextUtils.isEmpty(emails)) {
						// Home and work keep their own names; TYPE_OTHER and every other code
						// become "other".
						switch (type_email) {
							case Email.TYPE_HOME:
								emailsEntity.setType("home");
								emailsEntity.setValue(emails);
								break;
							case Email.TYPE_WORK:
								emailsEntity.setType("work");
								emailsEntity.setValue(emails);
								break;
							case Email.TYPE_OTHER:
							default:
								emailsEntity.setType("other");
								emailsEntity.setValue(emails);
								break;
						}
						emails_list.add(emailsEntity);
					}
				}
			}
			emailcur.close();

			// 获取网站，只取第一个站点
			List<ContactWebsite> websites_list = new ArrayList<ContactWebsite>();
			Uri uriWebsite = ContactsContract.Data.CONTENT_URI;
			String selection_w = "" + Website.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?";
			String[] selectionArgs = new String[] {String.valueOf(idl), Website.CONTENT_ITEM_TYPE};
			String[] projection_w = new String[] {Website.URL, Website.TYPE};
			Cursor websiteCur = cr.query(uriWebsite, projection_w, selection_w, selectionArgs, null);
			// Only the first website row is read even if the contact has several, so websites_list
			// holds at most one entry.
			if (websiteCur.moveToNext()) {

				String website = websiteCur.getString(websiteCur.getColumnIndex(Website.URL));

				// A null URL is kept as "", so a website entry is added even when its URL is
				// empty.
				website = website == null ? "" : website;

				int website_type = websiteCur.getInt(websiteCur.getColumnIndex(Website.TYPE));
				ContactWebsite websitesEntity = new ContactWebsite();
				// A type code outside home, work and other, such as a custom label, leaves the
				// entity's type unset.
				switch (website_type) {
					case Website.TYPE_HOME:
						websitesEntity.setType("home");
						break;
					case Website.TYPE_WORK:
						websitesEntity.setType("work");
						break;
					case Website.TYPE_OTHER:
						websitesEntity.setType("other");
						break;
					default:
						break;
				}

				websitesEntity.setValue(website);
				websites_list.add(websitesEntity);

			}
			websiteCur.close();

			// 获取地址，Attention：地址因国家或地区的不同可以表现为不同的地址格式
			List<ContactStructedPostal> postals_list = new ArrayList<ContactStructedPostal>();
			Uri uri_postal = CommonDataKinds.StructuredPostal.CONTENT_URI;
			// A null projection returns every column, which lets the five address fields below be
			// looked up by name.
			String[] projection_postal = null;
			String selection_postal = CommonDataKinds.StructuredPostal.CONTACT_ID + " = " + idl;
			Cursor structedPostal_cursor = cr.query(uri_postal, projection_postal, selection_postal, null, null);

			while (structedPostal_cursor.moveToNext()) {
				String street = structedPostal_cursor.getString(structedPostal_cursor.getColumnIndex(StructuredPostal.STREET));
				String city = structedPostal_cursor.getString(structedPostal_cursor.getColumnIndex(StructuredPostal.CITY));
				String region = structedPostal_cursor.getString(structedPostal_cursor.getColumnIndex(StructuredPostal.REGION));
				String postcode = structedPostal_cursor.getString(structedPostal_cursor.getColumnIndex(StructuredPostal.POSTCODE));
				String country = structedPostal_cursor.getString(structedPostal_cursor.getColumnIndex(StructuredPostal.COUNTRY));

				int addrtype = structedPostal_cursor.getInt(structedPostal_cursor.getColumnIndex(StructuredPostal.TYPE));

				ContactStructedPostal structedPostalData = new ContactStructedPostal();

				// 地址的显示内容不为空
				street = street == null ? "" : street;
				city = city == null ? "" : city;
				country = country == null ? "" : country;
				postcode = postcode == null ? "" : postcode;
				region = region == null ? "" : region;

				structedPostalData.setStreet(street);
				structedPostalData.setCity(city);
				structedPostalData.setCountry(country);
				structedPostalData.setPostcode(postcode);
				structedPostalData.setRegion(region);
				// The address is city followed by street with no separator: city "Springfield" and
				// street "Main St 1" give "Springfield" immediately followed by "Main St 1".
				structedPostalData.setAddress(city + street);

				// 有地址内容才加入到联系人的地址里面
				if (!TextUtils.isEmpty(street) || !TextUtils.isEmpty(city) || !TextUtils.isEmpty(region) || !TextUtils.isEmpty(country)) {

					// As with websites, a type code other than home, work or other leaves the
					// address type unset.
					switch (addrtype) {
						case ContactsContract.CommonDataKinds.StructuredPostal.TYPE_HOME:
							structedPostalData.setType("home");
							break;
						case ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK:
							structedPostalData.setType("work");
							break;
						case ContactsContract.CommonDataKinds.StructuredPostal.TYPE_OTHER:
							structedPostalData.setType("other");
							break;
						default:
							break;
					}

					postals_list.add(structedPostalData);
				}
			}
			structedPostal_cursor.close();

			// 获取公司和职位
			List<ContactOrganization> organizations_list = new Vector<ContactOrganization>();
			Uri uri_organization = ContactsContract.Data.CONTENT_URI;
			String selection_organization = "" + Organization.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?";
			String[] selectionArgs_organization = new String[] {String.valueOf(idl), Organization.CONTENT_ITEM_TYPE};
			// The null projection returns all columns of the Data rows, from which company,
			// department, title and type are picked.
			Cursor organizationscur = cr.query(uri_organization, null, selection_organization, selectionArgs_organization, null);
			while (organizationscur.moveToNext()) {

				String company = organizationscur.getString(organizationscur.getColumnIndex(Organization.COMPANY));
				String deparment = organizationscur.getString(organizationscur.getColumnIndex(Organization.DEPARTMENT));
				String position = organizationscur.getString(organizationscur.getColumnIndex(Organization.TITLE));
				int type_origanation = organizationscur.getInt(organizationscur.getColumnIndex(Organization.TYPE));

				ContactOrganization organization = new ContactOrganization();

				company = company == null ? "" : company;
				deparment = deparment == null ? "" : deparment;
				position = position == null ? "" : position;

				organization.setCompany(company);
				organization.setDepartment(deparment);
				organization.setPosition(position);
				// TYPE_CUSTOM and TYPE_OTHER both map to "other"; any other code leaves the
				// organization's type unset.
				switch (type_origanation) {
					case Organization.TYPE_CUSTOM:
						organization.setType("other");
						break;
					case Organization.TYPE_OTHER:
						organization.setType("other");
						break;
					case Organization.TYPE_WORK:
						organization.setType("work");
						break;
					default:

				}
				// Every organization row is added, even when company, department and title are all
				// empty.
				organizations_list.add(organization);
			}
			organizationscur.close();

			// The Contact is built only after all cursors are closed, from values gathered in the
			// steps above.
			exContact = new Contact();
			// 组装联系人
			exContact.setContactid(String.valueOf(idl));

			// Only the display name gets a null-to-empty fallback; defaultPhone and mobile go in
			// as found, possibly null.
			disname = disname == null ? "" : disname;
			exContact.setDisplayName(disname);

			exContact.setDefaultPhone(defaultPhone);
			exContact.setMobile(mobile_back);
			exContact.setEmails(emails_list);
			exContact.setPhones(phones_list);
			exContact.setOrganizations(organizations_list);
			exContact.setStructedPostals(postals_list);
			exContact.setWebsites(websites_list);

		}
		return exContact;
	}

	public static Contact getContactByUri(ContentResolver cr, Uri uri) {
		return null;
	}

	/**
	 * 查询联系人
	 * 
	 * @param cr
	 * @return
	 */
	public static List<Contact> getAllContact(ContentResolver cr) {

		// Each entry carries only id, name, style and type; phones and other details are not
		// loaded here.
		List<Contact> contacts = new ArrayList<Contact>();
		int i = 0;
		// The user's own contact is looked up first so its id can be excluded from the query
		// below.
		Contact myContact = getMyContact(cr);
		Uri uri = ContactsContract.Contacts.CONTENT_URI;
		String[] contactProjection = new String[] {ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME};
		String selection = null;
		if (myContact != null) {
			// getMyContact never returns null, so this filter is always applied; when it returns
			// its built-in contact, the id excluded is that contact's literal id.
			selection = ContactsContract.Contacts._ID + " != " + myContact.getContactid();
		}
		String[] selectionArguments = null;
		Cursor cursor = cr.query(uri, contactProjection, selection, selectionArguments, null);
		// A null cursor leaves the list empty rather than failing.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
				String displayName = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
				Contact man = new Contact();
				// Ids are trimmed before being stored.
				man.setContactid(contactId.trim());
				man.setDisplayName(displayName);
				// style receives a running index, 0 for the first row, 1 for the next and so on,
				// in cursor order.
				man.setStyle(i++);
				man.setType("friend");
				contacts.add(man);
			}
			cursor.close();
		}
		return contacts;

	}

	public static Contact getMyContact(ContentResolver cr) {
		// Raw contacts are searched here because the account name lives on raw contact rows, not
		// on aggregated contacts.
		Uri uri = ContactsContract.RawContacts.CONTENT_URI;
		String[] contactProjection = new String[] {ContactsContract.RawContacts.CONTACT_ID, ContactsContract.RawContacts.ACCOUNT_NAME};
		// Only raw contacts whose account name equals the literal in this selection are
		// considered.
		String selection = ContactsContract.RawContacts.ACCOUNT_NAME + "='non_syncable'";
		String[] selectionArguments = null;
		Cursor cursor = cr.query(uri, contactProjection, selection, selectionArguments, null);
		String contactId = null;
		if (cursor != null) {
			// The loop keeps overwriting contactId, so when several raw contacts match, the last
			// row read decides which contact is treated as the user's own.
			while (cursor.moveToNext()) {
				int contactIdColumnIndex = cursor.getColumnIndex(ContactsContract.RawContacts.CONTACT_ID);
				contactId = cursor.getString(contactIdColumnIndex);
			}
			cursor.close();
		}
		Contact me = null;
		if (contactId != null) {
			Uri myUri = Contacts.CONTENT_URI;
			String[] myContactProjection = new String[] {Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME};
			// The id from the raw contact row is concatenated into the selection.
			String mySelection = Contacts._ID + " = " + contactId;
			String[] mySelectionArguments = null;
			Cursor myCursor = cr.query(myUri, myContactProjection, mySelection, mySelectionArguments, null);
			if (myCursor != null) {
				// A contact row is created per match; with the single-id filter this leaves at
				// most one.
				while (myCursor.moveToNext()) {
					String meId = myCursor.getString(myCursor.getColumnIndex(Contacts._ID));
					String displayName = myCursor.getString(myCursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
					me = new Contact();
					me.setContactid(meId);
					me.setDisplayName(displayName);
					me.setType("my");
				}
				myCursor.close();
			}
		}

		// When no own contact is found in the provider, a contact is filled from fixed literal
		// values instead, so callers always get a non-null result typed "my".
		if (me == null) {
			me = new Contact();
			me.setContactid("10000");
			me.setDisplayName("我的云账号");
			me.setDefaultPhone("13800000000");
			me.setPosition("服务员");
			me.setEnPosition("fuwuyuan");
			me.setDefaultCompany("示例企业");
			List<ContactPhone> phones = new ArrayList<ContactPhone>();
			ContactPhone phone1 = new ContactPhone();
			phone1.setType("worktel");
			phone1.setValue("4000000000");
			phones.add(phone1);
			ContactPhone phone2 = new ContactPhone();
			phone2.setType("homefax");
			phone2.setValue("123456");
			phones.add(phone2);
			me.setPhones(phones);
			me.setEnAddress("shi li qi ye");
			me.setWebsite("www.sample.example");
			me.setEnDisplayName("Lei Wang");
			List<ContactEmail> emails = new ArrayList<ContactEmail>();
			ContactEmail email1 = new ContactEmail();
			email1.setType("workemail");
			email1.setValue("user@sample.example");
			emails.add(email1);
			me.setEmails(emails);
			me.setAddress("示例市示例区示例路1号");
			me.setType("my");
		}
		return me;
	}

	/**
	 * 
	 * 创建联系人
	 * 
	 * @param cr
	 * @param contact
	 *            联系人实体
	 * @return 联系人
	 */
	public static String saveContact(ContentResolver cr, Contact contact) {
		// The display name is written only when non-empty; the slot variables below start as ""
		// and are filled by the phone loop.
		String name = contact.getDisplayName();
		String cellPhone = "";

		String workPhone = "";
		String workFax = "";
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

		// 插入raw_contact一个空元素从而得到一个id
		ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI).withValue("account_type", null).withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null).build());

		if (contact.getAvatar() != null) {
			if (contact.getAvatar().length() > 0) {
				// The avatar string is Base64-decoded into raw image bytes; an empty string skips
				// this step entirely.
				byte[] avatarData = Base64.decode(contact.getAvatar());
				if (avatarData != null) {
					// The photo row is linked to the raw contact through the back reference to
					// operation 0.
					ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, 0).withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE).withValue(ContactsContract.CommonDataKinds.Photo.PHOTO, avatarData).build());
				}
			}
		}

		// 内容提供者，添加数据

		if (!TextUtils.isEmpty(name)) {
			ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, 0)
					.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE).withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, name)
					.build());
		}

		// Each slot (cellPhone, workPhone, workFax) takes at most one list entry, and only while
		// the slot still holds "". "workmobile" and "mobile" share the cellPhone slot, so whichever
		// comes first in the list wins. Types other than the four tested are skipped. The default
		// phone is written too, typed as work mobile, unless it is the mobile the list gave.
		if (contact.getPhones() != null) {
			for (int i = 0; i < contact.getPhones().size(); i++) {
				// If a matching entry's value is null, the slot becomes null instead of "", so it
				// closes to later entries of that kind while addPhoneNumber writes nothing.
				if (("").equals(cellPhone) && contact.getPhones().get(i) != null && "workmobile".equals(contact.getPhones().get(i).getType())) {
					cellPhone = contact.getPhones().get(i).getValue();
					addPhoneNumber(ops, cellPhone, ContactsContract.CommonDataKinds.Phone.TYPE_WORK_MOBILE);
				}
				else if (("").equals(cellPhone) && contact.getPhones().get(i) != null && "mobile".equals(contact.getPhones().get(i).getType())) {
					cellPhone = contact.getPhones().get(i).getValue();
					addPhoneNumber(ops, cellPhone, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
				}

				else if (("").equals(workPhone) && contact.getPhones().get(i) != null && "worktel".equals(contact.getPhones().get(i).getType())) {
					// A "worktel" entry goes into the workPhone variable and is written with
					// TYPE_WORK.
					workPhone = contact.getPhones().get(i).getValue();
					addPhoneNumber(ops, workPhone, ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
				}

				else if (("").equals(workFax) && contact.getPhones().get(i) != null && "workfax".equals(contact.getPhones().get(i).getType())) {
					// A "workfax" entry goes into the workFax variable and is written with
					// TYPE_FAX_WORK.
					workFax = contact.getPhones().get(i).getValue();
					addPhoneNumber(ops, workFax, ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK);
				}
			}
			// Example: the list gives mobile "111". A default phone of "111" adds nothing more,
			// while a default of "222" adds "222" as a work mobile. A null or empty default is
			// ignored by addPhoneNumber.
			if (!TextUtils.equals(cellPhone, contact.getDefaultPhone())) {
				addPhoneNumber(ops, contact.getDefaultPhone(), ContactsContract.CommonDataKinds.Phone.TYPE_WORK_MOBILE);
			}
		} else {
			// Without a phone list only the default phone is written, typed as work mobile.
			addPhoneNumber(ops, contact.getDefaultPhone(), ContactsContract.CommonDataKinds.Phone.TYPE_WORK_MOBILE);
		}

		if (contact.getEmails() != null) {
			for (int i = 0; i < contact.getEmails().size(); i++) {
				// Only the first email typed "work" is considered; entries of other types are
				// never saved.
				if (contact.getEmails().get(i) != null && "work".equals(contact.getEmails().get(i).getType())) {
					String email = contact.getEmails().get(i).getValue();
					if (!TextUtils.isEmpty(email)) {
						ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).withValueBackReference(ContactsContract.CommonDataKinds.Email.RAW_CONTACT_ID, 0).withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE).withValue(
								ContactsContract.CommonDataKinds.Email.DATA, email).withValue(ContactsContract.CommonDataKinds.Email.TYPE, ContactsContract.CommonDataKinds.Email.TYPE_WORK).build());
					}
					// The loop stops at the first work email even when its value is empty, so a
					// later non-empty work email is not used.
					break;
				}
			}
		}

		if (contact.getOrganizations() != null) {
			for (int i = 0; i < contact.getOrganizations().size(); i++) {
				// Only the first non-null organization is saved; industry and description are read
				// but not written.
				if (contact.getOrganizations().get(i) != null) {

					String position = contact.getOrganizations().get(i).getPosition();
					String company = contact.getOrganizations().get(i).getCompany();
					String department = contact.getOrganizations().get(i).getDepartment();
					String industry = contact.getOrganizations().get(i).getIndustry();
					String description = contact.getOrganizations().get(i).getDescription();

					// Company, department and title each become a separate organization Data row,
					// every one typed as work, and empty fields are skipped by the helper.
					addOrganizationItem(ops, ContactsContract.CommonDataKinds.Organization.COMPANY, company);
					addOrganizationItem(ops, ContactsContract.CommonDataKinds.Organization.DEPARTMENT, department);
					addOrganizationItem(ops, ContactsContract.CommonDataKinds.Organization.TITLE, position);
					break;
				}
			}
		}
		if (contact.getWebsites() != null) {
			for (int i = 0; i < contact.getWebsites().size(); i++) {
				// As with emails, only the first website typed "work" is used, and the break runs
				// even if its URL is empty.
				if (contact.getWebsites().get(i) != null && "work".equals(contact.getWebsites().get(i).getType())) {
					String website = contact.getWebsites().get(i).getValue();
					if (!TextUtils.isEmpty(website)) {
						ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).withValueBackReference(ContactsContract.CommonDataKinds.Website.RAW_CONTACT_ID, 0).withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE).withValue(
								ContactsContract.CommonDataKinds.Website.URL, website).withValue(ContactsContract.CommonDataKinds.Website.TYPE, ContactsContract.CommonDataKinds.Website.TYPE_WORK).build());
					}
					break;
				}
			}
		}

		if (contact.getStructedPostals() != null) {
			for (int i = 0; i < contact.getStructedPostals().size(); i++) {
				// Only the first address typed "work" is saved; its formatted address and postcode
				// go in as two separate postal rows.
				if (contact.getStructedPostals().get(i) != null && "work".equals(contact.getStructedPostals().get(i).getType())) {
					String address = contact.getStructedPostals().get(i).getAddress();
					String post = contact.getStructedPostals().get(i).getPostcode();
					addStructuredPostalItem(ops, ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS, address);
					addStructuredPostalItem(ops, ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE, post);
					break;
				}
			}
		}

		try {

			// All operations are applied as one batch under the contacts authority; result[0]
			// corresponds to the raw-contact insert at index 0.
			ContentProviderResult[] result = cr.applyBatch(ContactsContract.AUTHORITY, ops);
			// The raw contact's uri is queried for its CONTACT_ID, so the method returns the id of
			// the aggregated contact, not the raw contact id.
			Cursor c = cr.query(result[0].uri, new String[] {ContactsContract.RawContacts.CONTACT_ID}, null, null, null);
			try {
				if (c.moveToFirst()) {
					return c.getString(c.getColumnIndex(ContactsContract.RawContacts.CONTACT_ID));
				}
			} finally {
				c.close();
			}
		} catch (Exception e) {
			// Any exception, from the batch or from the lookup, is printed and the method falls
			// through to return null.
			e.printStackTrace();
		}

		// null is also returned when the lookup cursor has no row.
		return null;
	}

	/**
	 * Adds a phone Data row linked to operation 0; a null or empty number adds nothing, which lets
	 * callers pass unchecked values.
	 */
	private static void addPhoneNumber(ArrayList<ContentProviderOperation> ops, String number, int type) {
		if (!TextUtils.isEmpty(number)) {
			ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, 0)
					.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE).withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, number)
					.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, type).build());
		}
	}

	/**
	 * Adds one organization Data row holding a single field named by itemName, always typed as
	 * work; empty values are skipped.
	 */
	private static void addOrganizationItem(ArrayList<ContentProviderOperation> ops, String itemName, String item) {
		if (!TextUtils.isEmpty(item)) {
			ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).withValueBackReference(ContactsContract.CommonDataKinds.Organization.RAW_CONTACT_ID, 0)
					.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE).withValue(itemName, item)
					.withValue(ContactsContract.CommonDataKinds.Organization.TYPE, ContactsContract.CommonDataKinds.Organization.TYPE_WORK).build());
		}
	}

	/**
	 * Adds one postal Data row holding a single field named by itemName, always typed as work;
	 * empty values are skipped.
	 */
	private static void addStructuredPostalItem(ArrayList<ContentProviderOperation> ops, String itemName, String item) {
		if (!TextUtils.isEmpty(item)) {
			ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).withValueBackReference(ContactsContract.CommonDataKinds.StructuredPostal.RAW_CONTACT_ID, 0)
					.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE).withValue(itemName, item)
					.withValue(ContactsContract.CommonDataKinds.StructuredPostal.TYPE, ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK).build());
		}
	}

}
