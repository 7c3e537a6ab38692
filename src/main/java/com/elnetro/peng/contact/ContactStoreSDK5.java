/*
 * Reads and writes device contacts through the Android ContactsContract provider, converting
 * between its Data rows and the app's Contact model, which uses string type labels such as
 * "mobile" or "work". The save methods first find or create a raw contact ID. They then write each
 * detail kind (photo, phones, emails, organizations, addresses, websites) through
 * updateContactDetail or updateContactDetail2, which update a matching Data row or insert a new
 * one. The read side queries Contacts and Data by contact ID, maps integer type constants back to
 * labels and picks a default company. The remaining helpers list contact URIs built by appending a
 * contact _ID to Contacts.CONTENT_URI, count contacts, gather phone numbers for search, and load
 * photo bytes or bitmaps.
 */
package com.elnetro.peng.contact;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;
import android.util.Log;

import com.androidquery.AQuery;
import com.elnetro.peng.LogUtil;
import com.elnetro.peng.data.Contact;
import com.elnetro.peng.data.ContactEmail;
import com.elnetro.peng.data.ContactOrganization;
import com.elnetro.peng.data.ContactPhone;
import com.elnetro.peng.data.ContactStructedPostal;
import com.elnetro.peng.data.ContactWebsite;
import com.elnetro.peng.util.CommonUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Implements ContactStore directly against ContactsContract. Every method takes the
 * ContentResolver as an argument and the class has no instance fields, so no state carries over
 * from one call to the next.
 */
public class ContactStoreSDK5 implements ContactStore {
	
	/**
	 * Log tag for the verbose address and organization logging in getContact.
	 */
	private static final String TAG = "ContactStore";
	
	/**
	 * Collects one contact's phone numbers as ContactPhone entries with string labels. Rows with
	 * an empty or null number are dropped, so a contact without phones yields an empty list, not
	 * null.
	 */
	private static List<ContactPhone> getContactPhone(ContentResolver content_resolver, long contact_id)
	{
		List<ContactPhone> phones = new ArrayList<ContactPhone>();
		Cursor c;
		String[] projection = new String[]{Phone.NUMBER, Phone.TYPE};
		// The contact ID is concatenated into the selection as a quoted literal rather than passed
		// as a selection argument, and the MIMETYPE term limits the Data rows to phone entries.
		// For example, ID 17 produces the term contact_id='17'.
		String where = Phone.MIMETYPE + "=\'" + Phone.CONTENT_ITEM_TYPE + "\' and " + Phone.CONTACT_ID + "=\'" + contact_id + "\'";
		c = content_resolver.query(ContactsContract.Data.CONTENT_URI, projection , where, null, null);
		while (c.moveToNext()) {
			String phone = c.getString(c.getColumnIndex(Phone.NUMBER));
			int phonetype =  c.getInt(c.getColumnIndex(Phone.TYPE));
			String phone_type = "";
			
			// Maps the provider's integer type to the app's label. The seven named kinds each get
			// their own label, and every other type, custom labels included, falls into "other".
			// For example, TYPE_FAX_HOME (5) becomes "homefax" and TYPE_PAGER (6) becomes "other".
			switch (phonetype) {
			case Phone.TYPE_HOME://家庭
				phone_type = "hometel";
				break;
			case Phone.TYPE_MOBILE://个人手机
				phone_type = "mobile";
				break;
			case Phone.TYPE_WORK:
				phone_type = "worktel";
				break;
			case Phone.TYPE_FAX_WORK:
				phone_type = "workfax";
				break;
			case Phone.TYPE_FAX_HOME:
				phone_type = "homefax";
				break;
			case Phone.TYPE_COMPANY_MAIN:
				phone_type = "companytel";
				break;
			case Phone.TYPE_WORK_MOBILE:
				phone_type = "workmobile";
				break;
			case Phone.TYPE_CUSTOM:
			case Phone.TYPE_OTHER:
			case Phone.TYPE_MAIN:
			case Phone.TYPE_PAGER:
			case Phone.TYPE_CAR:
			case Phone.TYPE_CALLBACK:
			default:
				phone_type = "other";
				break;
			}
			
			// The label is worked out before this check, but an empty number skips the entry
			// altogether.
			if(!TextUtils.isEmpty(phone)) {
				ContactPhone contactPhone = new ContactPhone();
				contactPhone.setType(phone_type);
				contactPhone.setValue(phone);
				phones.add(contactPhone);
			}
		}
		c.close();
		
		return phones;
	}

	/**
	 * Looks up an existing raw contact by matching Phone.NUMBER against the display name, not
	 * against a phone number. A new raw contact with aggregation disabled is created only when
	 * that lookup finds nothing. The result is the contacts URI of the raw contact's contact. On
	 * any exception it is the bare raw contact ID as a string, which is "-1" if nothing was
	 * resolved yet.
	 */
	@Override
	public String saveContact(ContentResolver resolver, Contact contact, Context c) {
		// This initial value never reaches the caller: success assigns the contacts URI and the
		// catch assigns the raw ID.
		String contactUri_string = "";
		String dispalyname=contact.getDisplayName();
		String primaryphone=contact.getDefaultPhone();
		// -1 marks "no raw contact yet" and is what the catch returns if the lookup or the raw
		// contact insert fails before an ID is known.
		long rowcontactID = -1;
		try {
			boolean found_old_contact = false;
			String where = Phone.NUMBER + " = ?";  
			// Phone.NUMBER is the generic data1 column and no MIMETYPE filter is applied. The
			// match can therefore hit any Data row whose data1 equals the name, including a
			// StructuredName row, since StructuredName.DISPLAY_NAME is also data1.
			String[] whereParameters = new String[] {dispalyname};
			ContentValues values = new ContentValues();
			Cursor phone_cursor =  resolver.query(ContactsContract.Data.CONTENT_URI,  
			null,  
			where,  
			whereParameters,  
			null);
			
			if (phone_cursor != null && phone_cursor.getCount() >0) {
				// On a fresh cursor moveToNext lands on the first row, and only that row is used.
				// If several contacts share the name, whichever the provider returns first is
				// reused.
				if (phone_cursor.moveToNext()){
					//根据名称查询到了旧联系人
					//取得联系人ID
					found_old_contact = true;
					// Every Data row carries RAW_CONTACT_ID, so whatever kind of row matched, its
					// raw contact becomes the target of all writes below.
					rowcontactID = phone_cursor.getLong(phone_cursor.getColumnIndex(Phone.RAW_CONTACT_ID));
				}
			} else {
				found_old_contact=false;
			}
			
			if (phone_cursor != null)
				phone_cursor.close();
			
			// found_old_contact is true when an existing row was found, so this branch runs only
			// when there was no match. It creates a fresh raw contact and takes its ID from the
			// returned URI.
			if (!(found_old_contact && rowcontactID != -1)) {
				//没匹配到旧联系人, 生成新的联系人
				values.clear();
				// With aggregation disabled the provider does not merge this raw contact into
				// another contact that looks similar, so the saved entry stays a contact of its
				// own.
				values.put(RawContacts.AGGREGATION_MODE, RawContacts.AGGREGATION_MODE_DISABLED);
				Uri rawContactUri = resolver.insert(RawContacts.CONTENT_URI, values);
				// parseId reads the trailing numeric segment of the returned URI. If the insert
				// yields no URI this throws, and the catch returns "-1".
				rowcontactID = ContentUris.parseId(rawContactUri);
			}
			
			// The same ContentValues object is reused for every write below. Each block clears it
			// first, or keys left over from the previous row would be written into the next one.
			values.clear();
			values.put(StructuredName.RAW_CONTACT_ID, rowcontactID);
			values.put(StructuredName.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
			values.put(StructuredName.DISPLAY_NAME, dispalyname);
			// The name goes through a plain insert rather than updateContactDetail. When an old
			// contact was matched, each save therefore adds another StructuredName row instead of
			// replacing the existing one.
			resolver.insert(ContactsContract.Data.CONTENT_URI, values);
			
			//写入头像
			if (contact.getAvatarurl() != null && contact.getAvatarurl().length() > 0) {
				values.clear();
				// Only AQuery's file cache is consulted, so a photo row is written only when a
				// cached file for the avatar URL exists on disk.
				AQuery aq = new AQuery(c);
				File file = aq.getCachedFile(contact.getAvatarurl());
				if (file != null && file.exists()) {
					byte[] avatars = CommonUtils.File2Bytes(file);
					values.put(ContactsContract.Data.RAW_CONTACT_ID, rowcontactID);
					values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE);
					values.put(ContactsContract.CommonDataKinds.Photo.PHOTO, avatars);
					updateContactDetail(resolver, values, rowcontactID, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE, null);
				}
				aq.clear();
			}
			
			//写入电话
			if (contact.getPhones() == null || contact.getPhones().isEmpty()) {
				if (!TextUtils.isEmpty(primaryphone)) {
					values.clear();
					// The fallback number is always stored under the "workmobile" label, whatever
					// kind of number it actually is. ContactHelper turns the label into the
					// provider's integer type.
					String phonetype = "workmobile";
					String phone_no = primaryphone;
					int phone_type=ContactHelper.getPhoneTypeFromString(phonetype);
					values.put(ContactsContract.Data.RAW_CONTACT_ID, rowcontactID);
					values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
					values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, phone_no);
					values.put(ContactsContract.CommonDataKinds.Phone.TYPE, phone_type);
					updateContactDetail(resolver, values, rowcontactID, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, phone_type);
				}
			} else {
				// Each entry is matched on type plus number, since Phone.NUMBER is DATA1. Saving
				// the same list again updates the rows a previous save wrote instead of
				// duplicating them.
				for (int i = 0; i < contact.getPhones().size(); i++) {
				
					values.clear();
					String  phonetype = contact.getPhones().get(i).getType();
					String phone_no =  contact.getPhones().get(i).getValue();
					int phone_type=ContactHelper.getPhoneTypeFromString(phonetype);		
					values.put(ContactsContract.Data.RAW_CONTACT_ID, rowcontactID);
					values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
					values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, phone_no);
					values.put(ContactsContract.CommonDataKinds.Phone.TYPE, phone_type);
					updateContactDetail(resolver, values, rowcontactID, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, phone_type);
				}
			}
			
		
			//写入邮件
			if (contact.getEmails() != null && !contact.getEmails().isEmpty()) {
				
				for (int j = 0; j < contact.getEmails().size(); j++) {
					values.clear();
					values.put(ContactsContract.Data.RAW_CONTACT_ID, rowcontactID);
					values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
					// Each email row also gets the contact's display name in Email.DISPLAY_NAME.
					values.put(ContactsContract.CommonDataKinds.Email.DISPLAY_NAME, dispalyname);
					int email_type = ContactHelper.getEmailTypeFromString(contact.getEmails().get(j).getType());
					String emails = contact.getEmails().get(j).getValue();
					values.put(ContactsContract.CommonDataKinds.Email.DATA, emails);
					values.put(ContactsContract.CommonDataKinds.Email.TYPE, email_type);
					// Email.DATA is the DATA1 column, so the address together with its type
					// selects the row to update. A changed address of the same type adds a row.
					updateContactDetail(resolver, values, rowcontactID, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE, email_type);
				}
			}
			
			//写入公司
			if (contact.getOrganizations() != null && !contact.getOrganizations().isEmpty()) {
				for (int x = 0; x < contact.getOrganizations().size(); x++) {
					int origanation_type = ContactHelper.getCompanyTypeFromString(contact.getOrganizations().get(x).getType());
					values.clear();
					values.put(ContactsContract.Data.RAW_CONTACT_ID, rowcontactID);
					values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE);
					values.put(ContactsContract.CommonDataKinds.Organization.TYPE, origanation_type);
					// Organization.COMPANY is DATA1, so rows are matched by type plus company
					// name. Renaming the company adds a new organization row and leaves the old
					// one in place.
					values.put(ContactsContract.CommonDataKinds.Organization.COMPANY, contact.getOrganizations().get(x).getCompany());
					values.put(ContactsContract.CommonDataKinds.Organization.DEPARTMENT, contact.getOrganizations().get(x).getDepartment());
					values.put(ContactsContract.CommonDataKinds.Organization.TITLE, contact.getOrganizations().get(x).getPosition());
					updateContactDetail(resolver, values, rowcontactID, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE, ContactHelper.getCompanyTypeFromString(contact.getOrganizations().get(x).getType()));
				}
			}
			
			//写入结构化地址
			if (contact.getStructedPostals() != null && !contact.getStructedPostals().isEmpty()) {
				for (int k = 0; k < contact.getStructedPostals().size(); k++) {
					int type = ContactHelper.getAddressTypeFromString(contact.getStructedPostals().get(k).getType());
					values.clear();
					values.put(ContactsContract.Data.RAW_CONTACT_ID, rowcontactID);
					values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE);
					values.put(ContactsContract.CommonDataKinds.StructuredPostal.TYPE, type);
					values.put(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY, contact.getStructedPostals().get(k).getCountry());
					values.put(ContactsContract.CommonDataKinds.StructuredPostal.REGION, contact.getStructedPostals().get(k).getRegion());
					values.put(ContactsContract.CommonDataKinds.StructuredPostal.CITY, contact.getStructedPostals().get(k).getCity());
					values.put(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE, contact.getStructedPostals().get(k).getPostcode());
					// The model's address field is what gets written as STREET.
					values.put(ContactsContract.CommonDataKinds.StructuredPostal.STREET, contact.getStructedPostals().get(k).getAddress());
					// StructuredPostal keeps its formatted address in DATA1, and these values
					// never set it. Matching is therefore by raw contact, mimetype and type only,
					// so a second address of the same type in one save overwrites the first.
					updateContactDetail(resolver, values, rowcontactID, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE, type);
				}
			}
			
			//写入网址
			if (contact.getWebsites() != null && !contact.getWebsites().isEmpty()) {
				for (int y = 0; y < contact.getWebsites().size(); y++) {
					int type = ContactHelper.getWebsiteTypeFromString(contact.getWebsites().get(y).getType());
					values.clear();
					values.put(ContactsContract.Data.RAW_CONTACT_ID, rowcontactID);
					values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE);
					String websites =  contact.getWebsites().get(y).getValue();
					// Website.URL is DATA1, so a website row is matched on type plus URL.
					values.put(ContactsContract.CommonDataKinds.Website.URL, websites);
					values.put(ContactsContract.CommonDataKinds.Website.TYPE, type);
					updateContactDetail(resolver, values, rowcontactID, ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE,type);
				}
			}
			

			// Contacts.CONTENT_URI is keyed by contact ID, while rowcontactID is a raw contact ID;
			// the raw contact's CONTACT_ID gives the contact it belongs to.
			long contactID = rowcontactID;
			Cursor raw_cursor = resolver.query(ContentUris.withAppendedId(RawContacts.CONTENT_URI, rowcontactID), new String[] {RawContacts.CONTACT_ID}, null, null, null);
			// The isNull test covers a raw contact that is not yet attached to a contact, in which
			// case contactID keeps the raw ID. For example, raw contact 42 belonging to contact 17
			// yields .../contacts/17.
			if (raw_cursor.moveToFirst() && !raw_cursor.isNull(0))
				contactID = raw_cursor.getLong(0);
			raw_cursor.close();
			contactUri_string = Uri.withAppendedPath(Contacts.CONTENT_URI, String.valueOf(contactID)).toString();
			
		} catch (Exception e) {
			e.printStackTrace();
			contactUri_string = String.valueOf(rowcontactID);
		}
			
		
		return contactUri_string;
	}
	
	/**
	 * Runs the same save sequence as saveContact, with three differences: it returns nothing, it
	 * creates raw contacts in default aggregation mode, and it writes the name only when it had to
	 * create the raw contact. Exceptions are printed and swallowed, leaving whatever was already
	 * written in place.
	 */
	public static void saveContactFromXmingdan(ContentResolver resolver, Contact contact, Context c) {
		String dispalyname=contact.getDisplayName();
		String primaryphone=contact.getDefaultPhone();
		try {
			long rowcontactID = -1;
			boolean found_old_contact = false;
			String where = Phone.NUMBER + " = ?";  
			// As in saveContact, the name is compared with the shared data1 column across all
			// mimetypes, so a StructuredName row holding that name counts as a match.
			String[] whereParameters = new String[] {dispalyname};
			ContentValues values = new ContentValues();
			Cursor phone_cursor =  resolver.query(ContactsContract.Data.CONTENT_URI,  
			null,  
			where,  
			whereParameters,  
			null);
			
			if (phone_cursor != null && phone_cursor.getCount() >0) {
				if (phone_cursor.moveToNext()){
					//根据名称查询到了旧联系人
					//取得联系人ID
					found_old_contact=true;
					rowcontactID = phone_cursor.getLong(phone_cursor.getColumnIndex(Phone.RAW_CONTACT_ID));
				}
			} else {
				found_old_contact=false;
			}
			
			if (phone_cursor != null)
				phone_cursor.close();
			
			if (!(found_old_contact && rowcontactID != -1)) {
				//没匹配到旧联系人, 生成新的联系人
				values.clear();
				// With default aggregation the provider may join the new raw contact to an
				// existing contact it judges to be the same person, unlike the disabled mode used
				// in saveContact.
				values.put(RawContacts.AGGREGATION_MODE, RawContacts.AGGREGATION_MODE_DEFAULT);
				Uri rawContactUri = resolver.insert(RawContacts.CONTENT_URI, values);
				rowcontactID = ContentUris.parseId(rawContactUri);
				
				// The name row is written only in this branch, so a matched contact keeps its
				// existing name rows untouched.
				values.clear();
				values.put(StructuredName.RAW_CONTACT_ID, rowcontactID);
				values.put(StructuredName.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
				values.put(StructuredName.DISPLAY_NAME, dispalyname);
				resolver.insert(ContactsContract.Data.CONTENT_URI, values);
			}
			
			//写入头像
			if (contact.getAvatarurl() != null && contact.getAvatarurl().length() > 0) {
				values.clear();
				AQuery aq = new AQuery(c);
				File file = aq.getCachedFile(contact.getAvatarurl());
				if (file != null && file.exists()) {
					byte[] avatars = CommonUtils.File2Bytes(file);
					values.put(ContactsContract.Data.RAW_CONTACT_ID, rowcontactID);
					values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE);
					values.put(ContactsContract.CommonDataKinds.Photo.PHOTO, avatars);
					updateContactDetail(resolver, values, rowcontactID, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE, null);
				}
				aq.clear();
			}
			
			//写入电话
			if (contact.getPhones() == null || contact.getPhones().isEmpty()) {
				if (!TextUtils.isEmpty(primaryphone)) {
					values.clear();
					String phonetype = "workmobile";
					String phone_no = primaryphone;
					int phone_type=ContactHelper.getPhoneTypeFromString(phonetype);
					values.put(ContactsContract.Data.RAW_CONTACT_ID, rowcontactID);
					values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
					values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, phone_no);
					values.put(ContactsContract.CommonDataKinds.Phone.TYPE, phone_type);
					updateContactDetail(resolver, values, rowcontactID, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, phone_type);
				}
			} else {
				for (int i = 0; i < contact.getPhones().size(); i++) {
				
					values.clear();
					String  phonetype = contact.getPhones().get(i).getType();
					String phone_no =  contact.getPhones().get(i).getValue();
					int phone_type=ContactHelper.getPhoneTypeFromString(phonetype);		
					values.put(ContactsContract.Data.RAW_CONTACT_ID, rowcontactID);
					values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
					values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, phone_no);
					values.put(ContactsContract.CommonDataKinds.Phone.TYPE, phone_type);
					updateContactDetail(resolver, values, rowcontactID, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, phone_type);
				}
			}
			
		
			//写入邮件
			if (contact.getEmails() != null && !contact.getEmails().isEmpty()) {
				
				for (int j = 0; j < contact.getEmails().size(); j++) {
					values.clear();
					values.put(ContactsContract.Data.RAW_CONTACT_ID, rowcontactID);
					values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
					values.put(ContactsContract.CommonDataKinds.Email.DISPLAY_NAME, dispalyname);
					int email_type = ContactHelper.getEmailTypeFromString(contact.getEmails().get(j).getType());
					String emails = contact.getEmails().get(j).getValue();
					values.put(ContactsContract.CommonDataKinds.Email.DATA, emails);
					values.put(ContactsContract.CommonDataKinds.Email.TYPE, email_type);
					updateContactDetail(resolver, values, rowcontactID, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE, email_type);
				}
			}
			
			//写入公司
			if (contact.getOrganizations() != null && !contact.getOrganizations().isEmpty()) {
				for (int x = 0; x < contact.getOrganizations().size(); x++) {
					int origanation_type = ContactHelper.getCompanyTypeFromString(contact.getOrganizations().get(x).getType());
					values.clear();
					values.put(ContactsContract.Data.RAW_CONTACT_ID, rowcontactID);
					values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE);
					values.put(ContactsContract.CommonDataKinds.Organization.TYPE, origanation_type);
					values.put(ContactsContract.CommonDataKinds.Organization.COMPANY, contact.getOrganizations().get(x).getCompany());
					values.put(ContactsContract.CommonDataKinds.Organization.DEPARTMENT, contact.getOrganizations().get(x).getDepartment());
					values.put(ContactsContract.CommonDataKinds.Organization.TITLE, contact.getOrganizations().get(x).getPosition());
					updateContactDetail(resolver, values, rowcontactID, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE, ContactHelper.getCompanyTypeFromString(contact.getOrganizations().get(x).getType()));
				}
			}
			
			//写入结构化地址
			if (contact.getStructedPostals() != null && !contact.getStructedPostals().isEmpty()) {
				for (int k = 0; k < contact.getStructedPostals().size(); k++) {
					int type = ContactHelper.getAddressTypeFromString(contact.getStructedPostals().get(k).getType());
					values.clear();
					values.put(ContactsContract.Data.RAW_CONTACT_ID, rowcontactID);
					values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE);
					values.put(ContactsContract.CommonDataKinds.StructuredPostal.TYPE, type);
					values.put(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY, contact.getStructedPostals().get(k).getCountry());
					values.put(ContactsContract.CommonDataKinds.StructuredPostal.REGION, contact.getStructedPostals().get(k).getRegion());
					values.put(ContactsContract.CommonDataKinds.StructuredPostal.CITY, contact.getStructedPostals().get(k).getCity());
					values.put(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE, contact.getStructedPostals().get(k).getPostcode());
					values.put(ContactsContract.CommonDataKinds.StructuredPostal.STREET, contact.getStructedPostals().get(k).getAddress());
					updateContactDetail(resolver, values, rowcontactID, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE, type);
				}
			}
			
			//写入网址
			if (contact.getWebsites() != null && !contact.getWebsites().isEmpty()) {
				for (int y = 0; y < contact.getWebsites().size(); y++) {
					int type = ContactHelper.getWebsiteTypeFromString(contact.getWebsites().get(y).getType());
					values.clear();
					values.put(ContactsContract.Data.RAW_CONTACT_ID, rowcontactID);
					values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE);
					String websites =  contact.getWebsites().get(y).getValue();
					values.put(ContactsContract.CommonDataKinds.Website.URL, websites);
					values.put(ContactsContract.CommonDataKinds.Website.TYPE, type);
					updateContactDetail(resolver, values, rowcontactID, ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE,type);
				}
			}
			
		} catch (Exception e) {
			// A failure stops the remaining writes. Rows inserted before it stay in the provider,
			// since no batch operation groups them.
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the contact's photo as bytes after CommonUtils.zoomBitmap resizes it with 100 and
	 * 100, or null when the provider has no photo stream for that contact ID. The stream is closed
	 * after decoding, and a failed close is only printed.
	 */
	public static byte[] loadContactPhoto(ContentResolver cr, long  id) {
		Uri uri = ContentUris.withAppendedId(Contacts.CONTENT_URI, id);
		InputStream input = Contacts.openContactPhotoInputStream(cr, uri);
		if (input == null) {
			return null;
		}
		Bitmap bitmap = BitmapFactory.decodeStream(input);
		bitmap = CommonUtils.zoomBitmap(bitmap, 100, 100);
		try {
			input.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		byte[] imgdata=CommonUtils.Bitmap2Bytes(bitmap);
		return imgdata;
	}

	/**
	 * Reads one contact through its contacts URI and builds a Contact from separate queries for
	 * phones, emails, websites, addresses and organizations, each filtered by the contact ID. When
	 * the URI yields no row the result is null. The returned object carries no avatar.
	 */
	@Override
	public Contact getContact(ContentResolver resolver, String contactUri) {
		Cursor cursor = resolver.query(Uri.parse(contactUri), null, null, null, null);
 
		if (cursor.moveToFirst()) {
			long Id	= cursor.getLong(cursor.getColumnIndex	(ContactsContract.Contacts._ID));
			// The same _ID is read twice: as a long for the photo lookup and as a string for
			// building the detail selections below.
			String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
			String displayname = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));
			String hasPhone = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
			// HAS_PHONE_NUMBER holds "1" or "0". It is turned into "true" or "false" so that
			// Boolean.parseBoolean can decide below whether to query phones at all.
			if (hasPhone.equalsIgnoreCase("1"))
				hasPhone = "true";
			else
				hasPhone = "false";
	
			// The contact cursor is closed before the detail queries run; everything after this
			// comes from Id and contactId.
			cursor.close();
			loadContactPhoto(resolver,Id);
			List<ContactPhone> phones = new ArrayList<ContactPhone>();
			String defaultphone="";
			if ( Boolean.parseBoolean(hasPhone) ) {
				// "data2 DESC" sorts by phone type, highest constant first, because Phone.TYPE is
				// the DATA2 column. Example: a work mobile (17) is read before a mobile (2) and
				// fills defaultphone, then the mobile overwrites it.
				Cursor phones_cursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId, null,"data2 DESC ");
				
				while (phones_cursor.moveToNext()) {
					String phoneNumber = phones_cursor.getString(phones_cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
					//假如没有电话,phoneNumber=""
        			if(phoneNumber==null) phoneNumber="";
        			
					if (!TextUtils.isEmpty(phoneNumber)) {
						String ptype = "";
						int phonetype = phones_cursor.getInt(phones_cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
						ContactPhone phoneEntity = new ContactPhone();
						// The labels match getContactPhone. In addition, each personal mobile
						// overwrites defaultphone, so the last one read wins, while a work mobile
						// fills it only if it is still empty.
						switch (phonetype) {
						case CommonDataKinds.Phone.TYPE_HOME://家庭
							ptype = "hometel";
							break;
						case CommonDataKinds.Phone.TYPE_MOBILE://个人手机
							ptype = "mobile";
							defaultphone=phoneNumber;
							break;
						case CommonDataKinds.Phone.TYPE_WORK://工作
							ptype = "worktel";
							break;
						case CommonDataKinds.Phone.TYPE_FAX_WORK:
							ptype = "workfax";
							break;
						case CommonDataKinds.Phone.TYPE_FAX_HOME:
							ptype = "homefax";
							break;
						case CommonDataKinds.Phone.TYPE_COMPANY_MAIN:
							ptype = "companytel";
							break;
						case CommonDataKinds.Phone.TYPE_WORK_MOBILE://工作手机--如果没"个人手机"就返回工作电话
							ptype = "workmobile";
							if (TextUtils.isEmpty(defaultphone))
								defaultphone=phoneNumber;
							break;
						case CommonDataKinds.Phone.TYPE_CUSTOM:
						case CommonDataKinds.Phone.TYPE_OTHER:
						case CommonDataKinds.Phone.TYPE_MAIN:
						case CommonDataKinds.Phone.TYPE_PAGER:
						case CommonDataKinds.Phone.TYPE_CAR:
						case CommonDataKinds.Phone.TYPE_CALLBACK:
						default:
							ptype = "other";
							break;
						}
	
						phoneEntity.setType(ptype);
						phoneEntity.setValue(phoneNumber);
						phones.add(phoneEntity);
					}
	
				}
				phones_cursor.close();
			}
	
			// With neither a mobile nor a work mobile, the first collected number becomes
			// defaultphone. For example, a contact with only a home number ends up with that
			// number.
			if (TextUtils.isEmpty(defaultphone)) {
				if (phones != null && phones.size() > 0) {
					defaultphone = phones.get(0).getValue();
				}
			}
			
			//查找Email
			List<ContactEmail> emails = new ArrayList<ContactEmail>();
			// Phone.CONTACT_ID names the same contact_id column that every data kind shares, so
			// this selects the contact's email rows. The ID is concatenated into the selection.
			Cursor emailcur = resolver.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId, null, null);
			while (emailcur.moveToNext()) {
				String email = emailcur.getString(emailcur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
				if(email==null) email="";
				
				if (!TextUtils.isEmpty(email)) {
					int type = emailcur.getInt(emailcur.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE));
					ContactEmail emailsEntity = new ContactEmail();
					if (!TextUtils.isEmpty(email)) {
						// A type outside home and work (mobile, custom) counts as other.
						switch (type) {
						case CommonDataKinds.Email.TYPE_HOME:
							emailsEntity.setType("home");
							emailsEntity.setValue(email);
							break;
						case CommonDataKinds.Email.TYPE_WORK:
							emailsEntity.setType("work");
							emailsEntity.setValue(email);
							break;
						case CommonDataKinds.Email.TYPE_OTHER:
						default:
							emailsEntity.setType("other");
							emailsEntity.setValue(email);
							break;
						}
						emails.add(emailsEntity);
					}
				}
			}
			emailcur.close();
	
			List<ContactWebsite> websites = new ArrayList<ContactWebsite>();
			// CommonDataKinds.Website has no content URI of its own, so websites are read from the
			// Data table filtered by contact ID and website mimetype, both passed as selection
			// arguments.
			String whereweb = ContactsContract.Data.CONTACT_ID + " = ?"+ " AND "+ ContactsContract.Data.MIMETYPE
					+ " = ?";
			String[] weburlparas = new String[] { contactId,ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE };
			Cursor websitecur = resolver.query(ContactsContract.Data.CONTENT_URI, null, whereweb, weburlparas, null);
			while (websitecur.moveToNext()) {
				// Website.DATA is the DATA1 column, which holds the URL.
				String website = websitecur.getString(websitecur.getColumnIndex(ContactsContract.CommonDataKinds.Website.DATA));
				if(website==null) website="";
				
				if (!TextUtils.isEmpty(website)) {
					int type = websitecur.getInt(websitecur.getColumnIndex(ContactsContract.CommonDataKinds.Website.TYPE));
					ContactWebsite websitesEntity = new ContactWebsite();
					if (!TextUtils.isEmpty(website)) {
						// As with emails, any other website type (homepage, blog, profile, ...)
						// counts as other.
						switch (type) {
						case CommonDataKinds.Website.TYPE_HOME:
							websitesEntity.setType("home");
							websitesEntity.setValue(website);
							break;
						case CommonDataKinds.Website.TYPE_WORK:
							websitesEntity.setType("work");
							websitesEntity.setValue(website);
							break;
						case CommonDataKinds.Website.TYPE_OTHER:
						default:
							websitesEntity.setType("other");
							websitesEntity.setValue(website);
							break;
						}
						websites.add(websitesEntity);
					}
				}
			}
			websitecur.close();
			
			List<ContactStructedPostal> structedPostals = new ArrayList<ContactStructedPostal>();
			Cursor structedPostal_cursor = resolver.query(ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI,null, ContactsContract.CommonDataKinds.StructuredPostal.CONTACT_ID + " = " + contactId, null,null);
			while (structedPostal_cursor.moveToNext()) {
	
				String street = structedPostal_cursor.getString(structedPostal_cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.STREET));  //地址
				String city = structedPostal_cursor.getString(structedPostal_cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.CITY));
				String region = structedPostal_cursor.getString(structedPostal_cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.REGION));
				String postalCode = structedPostal_cursor.getString(structedPostal_cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE));
				String country = structedPostal_cursor.getString(structedPostal_cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY));
				// TYPE is read twice: as a string stored first as a fallback label, and as an int
				// for the switch below. For example, a custom address (TYPE_CUSTOM, 0) keeps the
				// label "0", while a home address is relabelled "home".
				String type = structedPostal_cursor.getString(structedPostal_cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.TYPE));
				// DATA is the DATA1 column holding the formatted full address; it is used only in
				// the log line below.
				String structedPostal = structedPostal_cursor.getString(structedPostal_cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.DATA));   //全地址
				int addrtype = structedPostal_cursor.getInt(structedPostal_cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.TYPE));
				ContactStructedPostal structedPostalData = new ContactStructedPostal();					
				
				// Missing parts become "", so these five address fields in the model are never
				// null.
				if(street==null) street="";
				if(city==null) city="";
				if(country==null) country="";
				if(postalCode==null) postalCode="";
				if(region==null) region="";
				structedPostalData.setStreet(street);
				structedPostalData.setCity(city);
				structedPostalData.setCountry(country);
				structedPostalData.setPostcode(postalCode);
				structedPostalData.setRegion(region);
				structedPostalData.setType(type);
				
				// An address is skipped when street, city, region and country are all empty. A
				// postcode alone does not keep it.
				if (TextUtils.isEmpty(street) && TextUtils.isEmpty(city) && TextUtils.isEmpty(region) && TextUtils.isEmpty(country))
					continue;
				Log.v(TAG, "address=" + structedPostal);
	
				// Only home, work and other replace the fallback label. Custom and any unlisted
				// type keep the numeric string set above.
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
				case ContactsContract.CommonDataKinds.StructuredPostal.TYPE_CUSTOM:
					break;
				}
				structedPostals.add(structedPostalData);
			}
	
			structedPostal_cursor.close();
			
			List<ContactOrganization> organizations=new Vector<ContactOrganization>();
	        String wherecompanyuri=ContactsContract.Data.CONTACT_ID + " = ?"+ " AND "+ ContactsContract.Data.MIMETYPE
					+ " = ?";
	        String[] companyparas = new String[] { contactId,ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE };
			Cursor organizationscur = resolver.query(ContactsContract.Data.CONTENT_URI, null, wherecompanyuri, companyparas, null);
			String defaultCompany="";
			while (organizationscur.moveToNext()) {
				String company=organizationscur.getString(organizationscur.getColumnIndex(ContactsContract.CommonDataKinds.Organization.COMPANY));
				String deparment=organizationscur.getString(organizationscur.getColumnIndex(ContactsContract.CommonDataKinds.Organization.DEPARTMENT));
				String position=organizationscur.getString(organizationscur.getColumnIndex(ContactsContract.CommonDataKinds.Organization.TITLE));
				String origainatype=organizationscur.getString(organizationscur.getColumnIndex(ContactsContract.CommonDataKinds.Organization.TYPE));
				int type_origanation = organizationscur.getInt(organizationscur.getColumnIndex(ContactsContract.CommonDataKinds.Organization.TYPE));
				String origanaztion = organizationscur.getString(organizationscur.getColumnIndex(ContactsContract.CommonDataKinds.Organization.COMPANY));
				ContactOrganization organization = new ContactOrganization();
				
				if(company==null) company="";
				if(deparment==null) deparment="";
				if(position==null) position="";
				// defaultCompany takes the first non-empty company in cursor order; later
				// organizations do not change it.
				if (!TextUtils.isEmpty(company) && TextUtils.isEmpty(defaultCompany))
					defaultCompany=company;
				
				organization.setCompany(company);
				organization.setDepartment(deparment);
				organization.setPosition(position);

				Log.v(TAG, "organazition=" + origanaztion);
				
				
				// Only work, custom and other set a label, with custom and other both becoming
				// "other". Any other type value leaves the organization's type unset by this
				// method.
				switch (type_origanation) {
				case ContactsContract.CommonDataKinds.Organization.TYPE_WORK:	
					organization.setType("work");
					break;
				case ContactsContract.CommonDataKinds.Organization.TYPE_CUSTOM:
				case ContactsContract.CommonDataKinds.Organization.TYPE_OTHER:	
					organization.setType("other");
					break;
				}
				organizations.add(organization);
			}
			organizationscur.close();
			
			Contact exContact = new Contact();
			// A null display name becomes "".
			exContact.setDisplayName(displayname==null?"": displayname);
			exContact.setEmails(emails);
			exContact.setPhones(phones);
			exContact.setOrganizations(organizations);
			exContact.setStructedPostals(structedPostals);
			exContact.setWebsites(websites);	
			if (defaultCompany==null) defaultCompany="";
			exContact.setDefaultCompany(defaultCompany);
			return exContact;
		} else {
			// No row for the URI gives null, so callers have to check the result before using it.
			cursor.close();
			return null;
		}
	}
	
	
	/**
	 * Returns the URI of the contact with the highest _ID, or null when the provider has no
	 * contacts.
	 */
	@Override
	public Uri getLastContact(ContentResolver resolver)
	{
		Uri lastUri=null;
		String[] projection = {ContactsContract.Contacts._ID};
		final String orderByClause = ContactsContract.Contacts._ID + " DESC";		
		Cursor cursor = resolver.query(ContactsContract.Contacts.CONTENT_URI, projection, null, null, orderByClause);
		int id=-1;
		try{
			// On an empty cursor moveToFirst returns false and the following getInt throws. The
			// catch then leaves id at -1, so the method returns null.
			cursor.moveToFirst();
			int idIdx = cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID);
			// The _ID is read as an int, and -1 stays the "not found" marker.
			id  = cursor.getInt(idIdx);
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		cursor.close();
		if (id!=-1) 
		{
			lastUri=Uri.withAppendedPath(Contacts.CONTENT_URI,Integer.toString(id));
		}
		return lastUri;
	}

	/**
	 * Collects every phone number across all contacts for searching, keeping only the trimmed
	 * number and no contact ID. Duplicate numbers are not removed.
	 */
	@Override
	public List<SearchEntityData> getSearchEntities(ContentResolver resolver) {
		List<SearchEntityData> search_list=new ArrayList<SearchEntityData>();
		Cursor phones_cursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null,null);
		while (phones_cursor.moveToNext()) {
			SearchEntityData searchEntityData = new SearchEntityData();
			String phoneNumber = phones_cursor.getString(phones_cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
			int  phonetype=phones_cursor.getInt(phones_cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
			boolean isSearchable=false;
			if (!TextUtils.isEmpty(phoneNumber))
			{
				// Only TYPE_FAX_WORK and TYPE_COMPANY_MAIN give false; every other case, default
				// included, gives true. For example, a pager number or a home fax is kept.
				switch (phonetype) {
				case CommonDataKinds.Phone.TYPE_HOME://家庭
					isSearchable = true;
					break;
				case CommonDataKinds.Phone.TYPE_MOBILE://个人手机
					isSearchable = true;
					break;
				case CommonDataKinds.Phone.TYPE_WORK://工作
					isSearchable = true;
					break;
				case CommonDataKinds.Phone.TYPE_FAX_WORK:
					isSearchable = false;
					break;
				case CommonDataKinds.Phone.TYPE_FAX_HOME:
					isSearchable = true;
					break;
				case CommonDataKinds.Phone.TYPE_COMPANY_MAIN:
					isSearchable = false;
					break;
				case CommonDataKinds.Phone.TYPE_WORK_MOBILE://工作手机
					isSearchable = true;
					break;
				case CommonDataKinds.Phone.TYPE_CUSTOM:
				case CommonDataKinds.Phone.TYPE_OTHER:
				case CommonDataKinds.Phone.TYPE_MAIN:
				case CommonDataKinds.Phone.TYPE_PAGER:
				case CommonDataKinds.Phone.TYPE_CAR:
				case CommonDataKinds.Phone.TYPE_CALLBACK:
				default:
					isSearchable = true;
					break;
				}
				//不添加工作传真和公司总机
				if (isSearchable)
				{
					searchEntityData.setPhone(phoneNumber.trim());
					search_list.add(searchEntityData);
				}
			}
		}
		phones_cursor.close();
		
		return search_list;
	}

	/**
	 * Lists every contact sorted by localized display name, as maps with the keys contactId,
	 * displayName and uri. A non-blank search keeps only names containing it. The match is
	 * case-sensitive and uses search untrimmed: "an" keeps "Dana" but not "ANNA", and " Ann" with
	 * its leading space does not match "Ann".
	 */
	@Override
	public List<Map<String, String>> getAllContacts(ContentResolver resolver,String search) {
		Uri uri = ContactsContract.Contacts.CONTENT_URI;
		String[] projection = { Contacts._ID, Contacts.DISPLAY_NAME };
		String sortOrder = ContactsContract.Contacts.DISPLAY_NAME
				+ " COLLATE LOCALIZED ASC";

		Cursor cc = resolver
				.query(uri, projection, null, null, sortOrder);

		List<Map<String, String>> data = new ArrayList<Map<String, String>>();
		while (cc.moveToNext()) {
			
			// The _ID is read with getInt and turned into a string that serves both as the map
			// value and as the URI suffix.
			final String contactId = String.valueOf(cc.getInt(cc.getColumnIndex(Contacts._ID)));
			final String displayName = cc.getString(cc.getColumnIndex(Contacts.DISPLAY_NAME));
			
			if (!TextUtils.isEmpty(search.trim()))
			{
				// Nameless contacts are dropped only while filtering. With a blank search they are
				// listed with a null displayName.
				if (TextUtils.isEmpty(displayName))
					continue;
				if (displayName != null && !displayName.contains(search))
					continue;
			}
						
			Map<String, String> item = new HashMap<String, String>();
			item.put("contactId", contactId);
			item.put("displayName", displayName);
			item.put("uri", Uri.withAppendedPath(Contacts.CONTENT_URI,
					contactId).toString());
			data.add(item);
		}

		cc.close();
		return data;
	}
	
	/**
	 * Returns contact URIs in descending _ID order, stopping after 100 entries.
	 */
	@Override
	public List<String> getLastFiveContacts(ContentResolver resolver) {
		Uri uri = ContactsContract.Contacts.CONTENT_URI;
		String[] projection = { Contacts._ID, Contacts.DISPLAY_NAME };
		String sortOrder = ContactsContract.Contacts._ID + " DESC"; 

		Cursor cc = resolver
				.query(uri, projection, null, null, sortOrder);

		List<String> datas = new ArrayList<String>();
		int counts=0;
		while (cc.moveToNext()) {
			
			final String contactId = String.valueOf(cc.getInt(cc.getColumnIndex(Contacts._ID)));
			datas.add(Uri.withAppendedPath(Contacts.CONTENT_URI, contactId).toString());
			counts++;
			// The counter ends the loop at 100 URIs; with fewer contacts the cursor simply runs
			// out first.
			if (counts==100) break;
		}

		cc.close();
		return datas;
	}

	/**
	 * Returns the URIs of every contact whose _ID exceeds lastContactId, highest first, with no
	 * cap. For example, with IDs 5, 8 and 12 and lastContactId 7, the result is the URI for 12
	 * followed by the URI for 8.
	 */
	@Override
	public List<String> getLastContacts(ContentResolver resolver, long  lastContactId)
	{
		Uri uri = ContactsContract.Contacts.CONTENT_URI;
		String[] projection = { Contacts._ID, Contacts.DISPLAY_NAME };
		String sortOrder = ContactsContract.Contacts._ID + " DESC ";

		Cursor cc = resolver
				.query(uri, projection, ContactsContract.Contacts._ID + ">?" , new String[]{String.valueOf(lastContactId)}, sortOrder);

		List<String> datas = new ArrayList<String>();
		while (cc.moveToNext()) {
			
			final String contactId = String.valueOf(cc.getInt(cc.getColumnIndex(Contacts._ID)));
			datas.add(Uri.withAppendedPath(Contacts.CONTENT_URI,
					contactId).toString());
		}

		cc.close();
		return datas;
	}

	/**
	 * Counts all rows of the Contacts table. The projection and sort order do not affect the
	 * count.
	 */
	public int getContactsCount(ContentResolver resolver)
	{
		Uri uri = ContactsContract.Contacts.CONTENT_URI;
		String[] projection = { Contacts._ID, Contacts.DISPLAY_NAME };
		
		String sortOrder = ContactsContract.Contacts.DISPLAY_NAME
				+ " COLLATE LOCALIZED ASC";

		Cursor cc = resolver
				.query(uri, projection, null, null, sortOrder);

		int counts = cc.getCount();
		cc.close();
		return counts;
	}
	
	/**
	 * Inserts values when no Data row yet exists for this raw contact, mimetype and, when noteType
	 * is non-null, DATA2 type and DATA1 value; a matching row is updated instead. So two "mobile"
	 * numbers give two rows, and a new photo replaces the old one.
	 */
	private static void updateContactDetail(ContentResolver contentResolver, ContentValues values, long rowcontactID, String dataType, Integer noteType) {
		int rowid = -1;
		String where;
		String[] whereParams;
		// noteType is compared with DATA2, the column in which Phone, Email, Organization,
		// StructuredPostal and Website store TYPE. Callers pass null for the name and photo kinds,
		// so at most one row of those kinds is kept per raw contact.
		if (noteType != null) {
			where = ContactsContract.Data.RAW_CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ? AND " + ContactsContract.Data.DATA2 + " = ?";
			whereParams = new String[]{String.valueOf(rowcontactID), dataType, String.valueOf(noteType)};
			// A row with another value (e.g. a second number of the same type) is a row of its own.
			if (values.getAsString(ContactsContract.Data.DATA1) != null) {
				where += " AND " + ContactsContract.Data.DATA1 + " = ?";
				whereParams = new String[]{String.valueOf(rowcontactID), dataType, String.valueOf(noteType), values.getAsString(ContactsContract.Data.DATA1)};
			}
		} else {
			where = ContactsContract.Data.RAW_CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?";
			whereParams = new String[]{String.valueOf(rowcontactID), dataType};
		}
		
		// Only the first matching row's _ID is taken. If several rows match, the others are left
		// as they are.
		Cursor c = contentResolver.query(ContactsContract.Data.CONTENT_URI, null, where, whereParams, null);
		try {	
			int rowIdIndex = c.getColumnIndexOrThrow(ContactsContract.Data._ID);
			if (c.moveToFirst()) {
				rowid = c.getInt(rowIdIndex);
			}
			
			LogUtil.logD("BanditTest", "updateContactDetail:row:" + rowid);
			c.close();
			// insert when no matching row exists yet, else update that row
			if (rowid < 0) {
				// The values already carry RAW_CONTACT_ID and MIMETYPE, which is what an insert
				// into the Data table needs.
				contentResolver.insert(ContactsContract.Data.CONTENT_URI, values);
			} else {
				// The update targets that single row by _ID, so rewriting RAW_CONTACT_ID and
				// MIMETYPE sets them to the values they already had.
				contentResolver.update(ContactsContract.Data.CONTENT_URI, values, ContactsContract.Data._ID + " = ?", new String[]{String.valueOf(rowid)});
			}
		} catch (Exception ex) {
			ex.getStackTrace();
		}
	}
	
	/**
	 * Joins every phone number of the contact with the given lookup key, each followed by one
	 * space. For example, numbers 123 and 456 give "123 456 ", and no matching contact gives "".
	 */
	public String getAllPhoneNumbers(String lookUp_Key, ContentResolver resolver) 
    {
		LogUtil.logD("BanditTest", "lookUp_Key:" + lookUp_Key);
        String allPhoneNo = "";
        Uri phoneUri = Phone.CONTENT_URI;
        String[] proj2 = { Phone.NUMBER };
        String selection = ContactsContract.Data.LOOKUP_KEY + "=?";
        String[] selectionArgs = new String[] { lookUp_Key };
        Cursor cur = resolver.query(phoneUri, proj2, selection, selectionArgs, null);
        while (cur.moveToNext()) {
            allPhoneNo += cur.getString(0) + " ";
        }
        cur.close();
        
        return allPhoneNo;
    }
	
	//获得联系人头像
	public static Bitmap loadContactAvatar(ContentResolver cr, long Id)
    {
        // Unlike loadContactPhoto, this returns the decoded Bitmap unscaled, or null when the
        // contact has no photo stream.
        Uri uri = ContentUris.withAppendedId(Contacts.CONTENT_URI, Id);
        InputStream input = Contacts.openContactPhotoInputStream(cr, uri);
        if (input == null) return null;
        Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeStream(input);
			input.close();
		} catch (IOException e) {
			e.printStackTrace();
			// If closing the stream throws, the bitmap that was already decoded is discarded and
			// null is returned.
			bitmap = null;
		}
        return bitmap;
    }
	
	/**
	 * Updates an existing contact found by its default phone number. It never creates a raw
	 * contact, and with no match nothing is written. Phone numbers themselves are not written;
	 * name, photo, emails, organizations, addresses and websites go through updateContactDetail2.
	 * Exceptions are printed and swallowed.
	 */
	public static void saveContact2(ContentResolver resolver, Contact contact, Context c) {
		
		try {
			String dispalyname=contact.getDisplayName();
			String primaryphone=contact.getDefaultPhone();
			long rowcontactID = -1;
			ContentValues values = new ContentValues();
			// Phone.CONTENT_URI already limits the lookup to phone rows, and NUMBER is compared as
			// an exact string. For example, "555-1234" does not match a stored "5551234".
			Cursor phone_cursor =  resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,  
				    null,  
				    Phone.NUMBER + " = ?",  
				    new String[] {primaryphone},  
				    null); 
			if (phone_cursor != null) {
				if (phone_cursor.getCount()>0) {
					if (phone_cursor.moveToNext()) {
						rowcontactID = phone_cursor.getLong(phone_cursor.getColumnIndex(Phone.RAW_CONTACT_ID));
					}
				}
				phone_cursor.close();
			}
			
			// -1 means no phone row matched, and then the whole write section is skipped.
			if (rowcontactID != -1) {
				//写入名称
				if (!TextUtils.isEmpty(dispalyname)) {
					values.clear();
					values.put(ContactsContract.Data.RAW_CONTACT_ID, rowcontactID);
					values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
					values.put(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, dispalyname);
					// A null noteType matches any existing StructuredName row of the raw contact,
					// so a non-empty name replaces the current one instead of adding a row.
					updateContactDetail2(resolver, values, rowcontactID, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, null);
				}
			
				//写入头像
				if (contact.getAvatarurl() != null && contact.getAvatarurl().length() > 0) {
					values.clear();
					AQuery aq = new AQuery(c);
					File file = aq.getCachedFile(contact.getAvatarurl());
					if (file != null && file.exists()) {
						byte[] avatars = CommonUtils.File2Bytes(file);
						values.put(ContactsContract.Data.RAW_CONTACT_ID, rowcontactID);
						values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE);
						values.put(ContactsContract.CommonDataKinds.Photo.PHOTO, avatars);
						// As with the name, a null noteType means any existing photo row of the
						// raw contact is overwritten.
						updateContactDetail2(resolver, values, rowcontactID, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE, null);
					}
					aq.clear();
				}
			
				//写入邮件
				if (contact.getEmails() != null && !contact.getEmails().isEmpty()) {
					
					for (int j = 0; j < contact.getEmails().size(); j++) {
						values.clear();
						values.put(ContactsContract.Data.RAW_CONTACT_ID, rowcontactID);
						values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
						values.put(ContactsContract.CommonDataKinds.Email.DISPLAY_NAME, dispalyname);
						int email_type = ContactHelper.getEmailTypeFromString(contact.getEmails().get(j).getType());
						String emails = contact.getEmails().get(j).getValue();
						values.put(ContactsContract.CommonDataKinds.Email.DATA, emails);
						values.put(ContactsContract.CommonDataKinds.Email.TYPE, email_type);
						updateContactDetail2(resolver, values, rowcontactID, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE, email_type);
					}
				}
				
				//写入公司
				if (contact.getOrganizations() != null && !contact.getOrganizations().isEmpty()) {
					for (int x = 0; x < contact.getOrganizations().size(); x++) {
						int origanation_type = ContactHelper.getCompanyTypeFromString(contact.getOrganizations().get(x).getType());
						values.clear();
						values.put(ContactsContract.Data.RAW_CONTACT_ID, rowcontactID);
						values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE);
						values.put(ContactsContract.CommonDataKinds.Organization.TYPE, origanation_type);
						values.put(ContactsContract.CommonDataKinds.Organization.COMPANY, contact.getOrganizations().get(x).getCompany());
						values.put(ContactsContract.CommonDataKinds.Organization.DEPARTMENT, contact.getOrganizations().get(x).getDepartment());
						values.put(ContactsContract.CommonDataKinds.Organization.TITLE, contact.getOrganizations().get(x).getPosition());
						updateContactDetail2(resolver, values, rowcontactID, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE, ContactHelper.getCompanyTypeFromString(contact.getOrganizations().get(x).getType()));
					}
				}
				
				//写入结构化地址
				if (contact.getStructedPostals() != null && !contact.getStructedPostals().isEmpty()) {
					for (int k = 0; k < contact.getStructedPostals().size(); k++) {
						int type = ContactHelper.getAddressTypeFromString(contact.getStructedPostals().get(k).getType());
						values.clear();
						values.put(ContactsContract.Data.RAW_CONTACT_ID, rowcontactID);
						values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE);
						values.put(ContactsContract.CommonDataKinds.StructuredPostal.TYPE, type);
						values.put(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY, contact.getStructedPostals().get(k).getCountry());
						values.put(ContactsContract.CommonDataKinds.StructuredPostal.REGION, contact.getStructedPostals().get(k).getRegion());
						values.put(ContactsContract.CommonDataKinds.StructuredPostal.CITY, contact.getStructedPostals().get(k).getCity());
						values.put(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE, contact.getStructedPostals().get(k).getPostcode());
						values.put(ContactsContract.CommonDataKinds.StructuredPostal.STREET, contact.getStructedPostals().get(k).getAddress());
						// The same DATA1 rule as in saveContact applies: no formatted address is
						// set, so a second address of the same type overwrites the first.
						updateContactDetail2(resolver, values, rowcontactID, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE, type);
					}
				}
				
				//写入网址
				if (contact.getWebsites() != null && !contact.getWebsites().isEmpty()) {
					for (int y = 0; y < contact.getWebsites().size(); y++) {
						int type = ContactHelper.getWebsiteTypeFromString(contact.getWebsites().get(y).getType());
						values.clear();
						values.put(ContactsContract.Data.RAW_CONTACT_ID, rowcontactID);
						values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE);
						String websites =  contact.getWebsites().get(y).getValue();
						values.put(ContactsContract.CommonDataKinds.Website.URL, websites);
						values.put(ContactsContract.CommonDataKinds.Website.TYPE, type);
						updateContactDetail2(resolver, values, rowcontactID, ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE,type);
					}
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same rule as updateContactDetail: it inserts when no row matches, else updates that row. The
	 * finally block closes the cursor on every path, including when an exception is caught.
	 */
	private static void updateContactDetail2(ContentResolver contentResolver, ContentValues values, 
			 long rowcontactID, String dataType, Integer noteType) {
		int rowid = -1;
		String where;
		String[] whereParams;
		if (noteType != null) {
			where = ContactsContract.Data.RAW_CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ? AND " + ContactsContract.Data.DATA2 + " = ?";
			// DATA2 holds the type for every kind that passes a noteType here.
			whereParams = new String[]{String.valueOf(rowcontactID), dataType, String.valueOf(noteType)};
			// A row with another value (e.g. a second number of the same type) is a row of its own.
			if (values.getAsString(ContactsContract.Data.DATA1) != null) {
				where += " AND " + ContactsContract.Data.DATA1 + " = ?";
				whereParams = new String[]{String.valueOf(rowcontactID), dataType, String.valueOf(noteType), values.getAsString(ContactsContract.Data.DATA1)};
			}
		} else {
			where = ContactsContract.Data.RAW_CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?";
			whereParams = new String[]{String.valueOf(rowcontactID), dataType};
		}
		
		Cursor c = contentResolver.query(ContactsContract.Data.CONTENT_URI, null, where, whereParams, null);
		try {	
			int rowIdIndex = c.getColumnIndexOrThrow(ContactsContract.Data._ID);
			if (c.moveToFirst()) {
				rowid = c.getInt(rowIdIndex);
			}
			
			LogUtil.logD("BanditTest", "updateContactDetail:row:" + rowid);
			// The cursor is still open during the write and is closed by the finally block
			// afterwards.
			if (rowid < 0) {
				contentResolver.insert(ContactsContract.Data.CONTENT_URI, values);
			} else {
				// The row is addressed by its _ID alone, so the update touches exactly the one row
				// found above.
				contentResolver.update(ContactsContract.Data.CONTENT_URI, values, ContactsContract.Data._ID + " = ?", new String[]{String.valueOf(rowid)});
			}
		} catch (Exception ex) {
			ex.getStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}
	
}
