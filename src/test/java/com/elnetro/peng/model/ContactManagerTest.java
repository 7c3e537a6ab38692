/*
 * Fills the DBHelper store with one card of each kind and checks how ContactManager.initData sorts
 * them into group tiles, the friend list and the company-member list. The cards are: the user's
 * own card, plain friends, a card under parent group -5, a registered company member with its
 * company record, and a member of a custom group. The store is the DBHelper singleton, closed
 * before the first save and then written through its save methods, so initData reads what this
 * test put there. clear() followed by a second initData checks that the tiles and companies come
 * back from the store alone.
 */
package com.elnetro.peng.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.elnetro.peng.data.BasicCompanyCard;
import com.elnetro.peng.data.BasicContact;
import com.elnetro.peng.data.CompanyCard;
import com.elnetro.peng.data.Contact;
import com.elnetro.peng.db.DBHelper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * ContactManager.initData files the summaries DBHelper holds into the friend list and the group
 * tiles the search screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactManagerTest {

	/**
	 * Builds a card whose display name is also its search key; groupId and parentGroupId are what
	 * the assertions expect initData to file it by, and the own-card flag starts false so a card
	 * is the user's own only when the caller sets it.
	 */
	private static Contact card(String uuid, String name, int groupId, int parentGroupId) {
		Contact c = new Contact();
		c.setUuid(uuid);
		c.setDisplayName(name);
		c.setSearchKey(name);
		c.setGroupId(groupId);
		c.setParentGroupId(parentGroupId);
		c.setMyBusinessCard(false);
		return c;
	}

	/**
	 * Reduces cards to their uuids in list order, so a List.toString comparison such as [a, d]
	 * checks order as well as membership.
	 */
	private static List<String> uuids(List<BasicContact> cards) {
		List<String> result = new ArrayList<String>();
		for (BasicContact c : cards) {
			result.add(c.getUuid());
		}
		return result;
	}

	@Test
	public void initDataBuildsTheGroupsFromTheStore() {
		// DBHelper gets its context before getInstance, and close() runs before any save; the
		// later assertions expect the saves below to be stored all the same.
		DBHelper.initContext(RuntimeEnvironment.getApplication());
		DBHelper db = DBHelper.getInstance();
		db.close();

		Contact me = card("me", "me", 1, 0);
		me.setMyBusinessCard(true);
		// Flagged as the user's own and saved through saveMyContact; it is expected back from
		// getMyCard and not in the friend list.
		db.saveMyContact(me, true);
		db.saveContact2(card("a", "a", 1, 0), true);
		// b shares groupId 1 with a but has parent -5, which the assertions expect to move it out
		// of the friends and into the first tile.
		db.saveContact2(card("b", "b", 1, -5), true);
		// a company member as registration stores it, then its company
		Contact member = card("c", "c", 0, -15);
		member.setCompanyUUID("co1");
		member.setGroupName("甲公司");
		// commit() follows the registration save; the company record saved next with the same
		// UUID, co1, is what tile -15 is expected to take its name and UUID from.
		db.saveCardByRegister(member);
		db.commit();
		BasicCompanyCard company = new BasicCompanyCard();
		company.setCompanyUUID("co1");
		company.setCompanyName("甲公司");
		db.saveBasicCompanyCard(company);
		// a custom group with one member
		BasicContact group = new BasicContact();
		group.setDisplayName("同学");
		db.saveCustomGroup(group);
		// d is first saved as a plain friend, then its summary is reread, given the custom group's
		// name and parent -1, and saved again so it is tied to that group.
		db.saveContact2(card("d", "d", 1, 0), true);
		BasicContact d = db.findBasicCardByUuid("d");
		d.setGroupName("同学");
		d.setParentGroupId(-1);
		db.saveBasicAndContact(d);

		ContactManager manager = new ContactManager();
		manager.initData();

		List<CompanyCard> groups = manager.getBasicGroupList();
		// Expected tile order is -5, the company at -15, the custom group at -1, then -20, which
		// no card saved here carries.
		assertEquals(4, groups.size());
		assertEquals(-5, (int) groups.get(0).getGroupId());
		assertEquals("[b]", uuids(groups.get(0).getContacts()).toString());
		assertEquals(-15, (int) groups.get(1).getGroupId());
		assertEquals("甲公司", groups.get(1).getCompanyName());
		assertEquals("co1", groups.get(1).getCompanyUUID());
		assertEquals("[c]", uuids(groups.get(1).getContacts()).toString());
		assertEquals(-1, (int) groups.get(2).getGroupId());
		assertEquals("同学", groups.get(2).getCompanyName());
		assertEquals("[d]", uuids(groups.get(2).getContacts()).toString());
		assertEquals(-20, (int) groups.get(3).getGroupId());

		// a and then d, so d counts as a friend while also sitting in the custom group; b, c and
		// the own card are left out.
		assertEquals("[a, d]", uuids(manager.getFriendList()).toString());
		assertEquals("[c]", uuids(manager.getXMingDanList()).toString());
		assertEquals(1, manager.getAllCompanyCards().size());
		assertEquals("me", manager.getMyCard().getUuid());

		// logout clears the account's data; it is built again from the store
		manager.clear();
		// After clear() these lists are null rather than empty, so anything reading them before
		// the next initData has to check for null.
		assertNull(manager.getBasicGroupList());
		assertNull(manager.getXMingDanList());
		manager.initData();
		assertEquals(4, manager.getBasicGroupList().size());
		assertEquals(1, manager.getAllCompanyCards().size());
	}
}
