/*
 * Checks ContactHelper's writing and reading against the contacts provider stub, which each test
 * installs itself because there is no @Before. One test saves a full card twice and reads it back
 * field by field; another keeps two mobiles. The third writes rows directly, as another app would,
 * to check that e-mail and website types outside the card's set read back as "other".
 */
package com.elnetro.peng.contact;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import com.elnetro.peng.data.Contact;
import com.elnetro.peng.data.ContactEmail;
import com.elnetro.peng.data.ContactOrganization;
import com.elnetro.peng.data.ContactPhone;
import com.elnetro.peng.data.ContactStructedPostal;
import com.elnetro.peng.data.ContactWebsite;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.contacts.ContactsProvider;

/**
 * A card saved to the phone book (friend card detail, received cards) reads back through
 * ContactHelper.getContact, as a card picked from the phone book is read.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactHelperTest {

	@Test
	public void savedCardReadsBackFromThePhoneBookOnce() {
		// The provider is installed before the resolver is taken, so the resolver's queries reach
		// it.
		ContactsProvider.install();
		Application app = RuntimeEnvironment.getApplication();
		ContentResolver cr = app.getContentResolver();

		Contact card = new Contact();
		card.setDisplayName("张三");
		card.setDefaultPhone("13800000001");
		ContactPhone phone = new ContactPhone();
		phone.setType("mobile");
		phone.setValue("13800000001");
		card.setPhones(Collections.singletonList(phone));
		ContactEmail mail = new ContactEmail();
		mail.setType("work");
		mail.setValue("zs@example.com");
		card.setEmails(Collections.singletonList(mail));
		ContactOrganization org = new ContactOrganization();
		org.setType("work");
		org.setCompany("甲公司");
		org.setPosition("经理");
		card.setOrganizations(Collections.singletonList(org));
		ContactStructedPostal postal = new ContactStructedPostal();
		postal.setType("work");
		postal.setAddress("中山路1号");
		postal.setCity("上海");
		card.setStructedPostals(Collections.singletonList(postal));
		ContactWebsite web = new ContactWebsite();
		web.setType("work");
		web.setValue("http://jia.example.com");
		card.setWebsites(Collections.singletonList(web));

		// The returned string is the contact URI that getContact reads back.
		String uri = ContactHelper.saveContact(cr, card, app);
		// saved again, the card is found by its name and not added twice
		ContactHelper.saveContact(cr, card, app);
		assertEquals(1, ContactHelper.getLocalContactsCounts(cr));

		Contact read = ContactHelper.getContact(cr, uri);
		assertEquals("张三", read.getDisplayName());
		assertEquals("mobile", read.getPhones().get(0).getType());
		assertEquals("13800000001", read.getPhones().get(0).getValue());
		assertEquals("work", read.getEmails().get(0).getType());
		assertEquals("zs@example.com", read.getEmails().get(0).getValue());
		assertEquals("甲公司", read.getDefaultCompany());
		assertEquals("经理", read.getOrganizations().get(0).getPosition());
		assertEquals("work", read.getStructedPostals().get(0).getType());
		assertEquals("上海", read.getStructedPostals().get(0).getCity());
		// The size check proves the second save added no duplicate website row.
		assertEquals(1, read.getWebsites().size());
		assertEquals("work", read.getWebsites().get(0).getType());
		assertEquals("http://jia.example.com", read.getWebsites().get(0).getValue());
	}

	@Test
	public void twoMobilesOfACardAreBothSaved() {
		ContactsProvider.install();
		Application app = RuntimeEnvironment.getApplication();
		ContentResolver cr = app.getContentResolver();

		Contact card = new Contact();
		card.setDisplayName("李四");
		card.setDefaultPhone("13800000002");
		ContactPhone first = new ContactPhone();
		first.setType("mobile");
		first.setValue("13800000002");
		ContactPhone second = new ContactPhone();
		second.setType("mobile");
		second.setValue("13900000002");
		card.setPhones(Arrays.asList(first, second));

		// Both mobile rows survive, rather than collapsing into one because they share a type.
		Contact read = ContactHelper.getContact(cr, ContactHelper.saveContact(cr, card, app));
		assertEquals(2, read.getPhones().size());
	}

	@Test
	public void mailAndWebsiteOfAnotherTypeReadBackAsOther() {
		ContactsProvider.install();
		ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
		// an entry another app made: a mobile e-mail address and a blog
		ContentValues account = new ContentValues();
		// The raw contact carries only an account name; its id is parsed from the URI the insert
		// returns.
		account.put(RawContacts.ACCOUNT_NAME, "other");
		long raw = ContentUris.parseId(cr.insert(RawContacts.CONTENT_URI, account));
		insert(cr, raw, StructuredName.CONTENT_ITEM_TYPE, "王五", 0);
		insert(cr, raw, Email.CONTENT_ITEM_TYPE, "ww@example.com", Email.TYPE_MOBILE);
		insert(cr, raw, Website.CONTENT_ITEM_TYPE, "http://ww.example.com", Website.TYPE_BLOG);

		// The contact is addressed through the raw contact's id, appended to the Contacts URI.
		Contact read = ContactHelper.getContact(cr, ContentUris.withAppendedId(Contacts.CONTENT_URI, raw).toString());
		assertEquals("other", read.getEmails().get(0).getType());
		assertEquals("ww@example.com", read.getEmails().get(0).getValue());
		assertEquals("other", read.getWebsites().get(0).getType());
		assertEquals("http://ww.example.com", read.getWebsites().get(0).getValue());
	}

	/**
	 * Inserts one Data row, with DATA1 holding the value and DATA2 the type. For the name row the
	 * type is 0 and is not read.
	 */
	private static void insert(ContentResolver cr, long raw, String mimetype, String value, int type) {
		ContentValues values = new ContentValues();
		values.put(Data.RAW_CONTACT_ID, raw);
		values.put(Data.MIMETYPE, mimetype);
		values.put(Data.DATA1, value);
		values.put(Data.DATA2, type);
		cr.insert(Data.CONTENT_URI, values);
	}
}
