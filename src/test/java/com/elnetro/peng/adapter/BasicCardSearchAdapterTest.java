/*
 * Saves two cards through DBHelper, builds a BasicCardSearchAdapter over findAllShortCard, and
 * runs searches, checking which display names remain after each one. The Handler is bound to the
 * main looper, and a message posted to it stays queued until that looper is idled, so hasMessages
 * can see it.
 */
package com.elnetro.peng.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.elnetro.peng.data.BasicContact;
import com.elnetro.peng.data.Contact;
import com.elnetro.peng.data.ContactOrganization;
import com.elnetro.peng.db.DBHelper;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The local card search: the text is looked for in each card's search key (name pinyin, name,
 * position, company, phone) as DBHelper builds it; nothing found asks the screen for an online
 * search (100).
 */
@RunWith(RobolectricTestRunner.class)
public class BasicCardSearchAdapterTest {

	/**
	 * Each card has a uuid, a display name and one organization with the given company and a
	 * position shared by both cards, and sits in group 1 under parent 0.
	 */
	private static Contact card(String uuid, String name, String company, String phone) {
		Contact c = new Contact();
		c.setUuid(uuid);
		c.setDisplayName(name);
		c.setDefaultPhone(phone);
		c.setGroupId(1);
		c.setParentGroupId(0);
		ContactOrganization org = new ContactOrganization();
		org.setCompany(company);
		org.setPosition("经理");
		c.setOrganizations(Collections.singletonList(org));
		return c;
	}

	private static String names(BasicCardSearchAdapter adapter) {
		StringBuilder sb = new StringBuilder();
		// Names in adapter order, joined by single spaces; an empty list gives an empty string.
		for (BasicContact c : adapter.getBasicContactList()) {
			sb.append(c.getDisplayName()).append(' ');
		}
		return sb.toString().trim();
	}

	@Test
	public void cardsAreFoundByNamePinyinCompanyAndPhone() {
		Application app = RuntimeEnvironment.getApplication();
		DBHelper.initContext(app);
		DBHelper db = DBHelper.getInstance();
		db.close();
		// received, then refreshed: the store builds the search key on the update
		for (int i = 0; i < 2; i++) {
			db.saveContact2(card("u1", "张三", "甲公司", "13800000001"), true);
			db.saveContact2(card("u2", "李四", "乙公司", "13900000002"), true);
		}
		Handler handler = new Handler(Looper.getMainLooper());
		BasicCardSearchAdapter adapter = new BasicCardSearchAdapter(LayoutInflater.from(app), app, new TextView(app),
				db.findAllShortCard(), false, new AQuery(app), handler);
		// Both cards are listed before any search, one row each even though each was saved twice.
		assertEquals(2, adapter.getCount());

		adapter.refreshSearchData("张三");
		assertEquals("张三", names(adapter));
		adapter.refreshSearchData("ZhangSan");
		assertEquals("张三", names(adapter));
		// The second card's name has the pinyin "lisi", where "ls" is not a run of letters, so
		// this match comes from the initials appended to the key.
		adapter.refreshSearchData("ls");
		assertEquals("李四", names(adapter));
		adapter.refreshSearchData("乙公司");
		assertEquals("李四", names(adapter));
		// This prefix is only in the first card's phone; the other phone begins with 139.
		adapter.refreshSearchData("1380000");
		assertEquals("张三", names(adapter));
		// The position is the same on both cards, so both stay listed and no online search is
		// asked for.
		adapter.refreshSearchData("经理");
		assertEquals(2, adapter.getCount());
		assertFalse(handler.hasMessages(100));

		// A name found in neither card empties the list and posts message 100.
		adapter.refreshSearchData("王五");
		assertEquals(0, adapter.getCount());
		assertTrue(handler.hasMessages(100));
	}
}
