/*
 * Exercises DBHelper's card store through the same calls that screens and tasks use. Each test
 * initialises DBHelper with the application and closes it at once, so the next call reopens on
 * this test's file. The card helper builds a friend-group card with one organization and one
 * mobile. The tests follow full cards and their BasicContact summaries, found by uuid, name or
 * group, through saves, moves, group renames and disbanding, and across close and reopen.
 */
package com.elnetro.peng.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.elnetro.peng.data.BasicContact;
import com.elnetro.peng.data.Contact;
import com.elnetro.peng.data.ContactOrganization;
import com.elnetro.peng.data.ContactPhone;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The card store: cards saved, updated by uuid, moved between groups and deleted the way the
 * screens and tasks call DBHelper.
 */
@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {

	/**
	 * The shared instance for this test; every call goes through it.
	 */
	private DBHelper db;

	@Before
	public void openThisTestsDatabase() {
		DBHelper.initContext(RuntimeEnvironment.getApplication());
		db = DBHelper.getInstance();
		// the container may still hold the previous test's file; the next call reopens it here
		db.close();
	}

	/** A card as the server sends it, in the friend group. */
	static Contact card(String uuid, String name, String company, String phone) {
		Contact c = new Contact();
		c.setUuid(uuid);
		c.setDisplayName(name);
		c.setDefaultPhone(phone);
		c.setGroupId(1);
		c.setParentGroupId(0);
		ContactOrganization org = new ContactOrganization();
		org.setType("work");
		org.setCompany(company);
		org.setPosition("经理");
		c.setOrganizations(Collections.singletonList(org));
		ContactPhone p = new ContactPhone();
		p.setType("mobile");
		p.setValue(phone);
		c.setPhones(Collections.singletonList(p));
		return c;
	}

	@Test
	public void exchangedCardsAreAddedAndHeldOnesUpdatedByUuid() {
		db.saveContacts2(Arrays.asList(card("u1", "张三", "甲公司", "13800000001")), true);
		// The second batch repeats u1 with a new name, company and phone. The result is two cards,
		// not three, and both the card and its summary carry the new values.
		db.saveContacts2(Arrays.asList(card("u1", "张三丰", "乙公司", "13800000009"), card("u2", "李四", "丙公司", "13800000002")), true);

		assertEquals(2, db.getAllContacts().size());
		assertEquals(2, db.findAllShortCard().size());
		Contact updated = db.getContactByUuid("u1", false);
		assertEquals("张三丰", updated.getDisplayName());
		assertEquals("乙公司", updated.getDefaultCompany());
		BasicContact summary = db.findBasicCardByUuid("u1");
		assertEquals("张三丰", summary.getDisplayName());
		assertEquals("13800000009", summary.getDefaultPhone());
	}

	@Test
	public void ownCardIsSavedOnceAndEditedInPlace() {
		Contact first = card("me", "王五", "甲公司", "13900000000");
		// The first save has no group; the edited save with group 1 and parent 0 still leaves a
		// single own card.
		first.setGroupId(null);
		first.setParentGroupId(null);
		first.setMyBusinessCard(true);
		db.saveMyContact(first, true);
		Contact edited = card("me", "王五", "新公司", "13900000000");
		edited.setMyBusinessCard(true);
		db.saveMyContact(edited, true);

		assertEquals(1, db.getAllContacts().size());
		assertEquals("新公司", db.getMyContact().getDefaultCompany());
		assertTrue(db.checkHasMyCard());
	}

	@Test
	public void acceptedRequestLeavesThePendingGroupAndRejectedOneIsDeleted() {
		Contact accepted = card("u1", "张三", "甲公司", "13800000001");
		// Both requests wait under parent -5 until one is accepted and the other rejected.
		accepted.setParentGroupId(-5);
		Contact rejected = card("u2", "李四", "乙公司", "13800000002");
		rejected.setParentGroupId(-5);
		db.saveContact2(accepted, true);
		db.saveContact2(rejected, true);

		// FriendCardActivity: accept moves the card by a new summary with the same uuid
		BasicContact bc = new BasicContact();
		bc.setUuid("u1");
		bc.setGroupId(1);
		bc.setParentGroupId(0);
		db.saveBasicAndContact(bc);
		db.deleteBasicAndContact(db.getContactByUuid("u2", false));

		assertEquals(0, (int) db.getContactByUuid("u1", false).getParentGroupId());
		assertEquals(0, (int) db.findBasicCardByUuid("u1").getParentGroupId());
		assertNull(db.getContactByUuid("u2", false));
		assertNull(db.findBasicCardByUuid("u2"));
		assertEquals(1, db.findAllShortCard().size());
	}

	@Test
	public void customGroupIsCreatedFilledRenamedAndDisbanded() {
		db.saveContact2(card("u1", "张三", "甲公司", "13800000001"), true);
		BasicContact group = new BasicContact();
		group.setDisplayName("同学");
		db.saveCustomGroup(group);
		assertTrue(db.isExistGroup("同学"));

		// CardSelectActivity adds the listed summary to the group
		BasicContact member = db.findBasicCardByUuid("u1");
		member.setGroupName("同学");
		member.setParentGroupId(-1);
		db.saveBasicAndContact(member);
		assertEquals("同学", db.getContactByUuid("u1", false).getGroupName());

		// Renaming moves both the group's existence check and its members' group name to the new
		// name.
		db.updateCompanyCard("同学", "老同学");
		assertFalse(db.isExistGroup("同学"));
		assertTrue(db.isExistGroup("老同学"));
		assertEquals(1, db.findBasicCardsByGroupName("老同学").size());
		assertEquals("老同学", db.getContactByUuid("u1", false).getGroupName());

		// Disbanding removes the group's summary and returns each member to parent 0 with an empty
		// group name.
		db.disbandBasicGroup("老同学");
		assertFalse(db.isExistGroup("老同学"));
		assertNull(db.findBasicCardByDisplayName("老同学"));
		Contact back = db.getContactByUuid("u1", false);
		assertEquals(0, (int) back.getParentGroupId());
		assertEquals("", back.getGroupName());
		assertEquals(0, (int) db.findBasicCardByUuid("u1").getParentGroupId());
	}

	@Test
	public void disbandingAGroupLeavesTheFriendOfTheSameName() {
		db.saveContact2(card("u1", "同学", "甲公司", "13800000001"), true);
		BasicContact group = new BasicContact();
		group.setDisplayName("同学");
		db.saveCustomGroup(group);

		// The friend's summary shares the group's display name but has to survive, so disbanding
		// must not match by name alone.
		db.disbandBasicGroup("同学");

		assertFalse(db.isExistGroup("同学"));
		assertEquals("同学", db.findBasicCardByUuid("u1").getDisplayName());
		assertEquals(1, db.findAllShortCard().size());
	}

	@Test
	public void aCardWithoutItsSummaryIsNotMovedByALaterCommit() {
		Contact me = card("me", "王五", "甲公司", "13900000000");
		me.setMyBusinessCard(true);
		db.saveMyContact(me, true);
		// the own card has no summary: moving it into a group fails
		BasicContact bc = new BasicContact();
		bc.setUuid("me");
		bc.setGroupName("同学");
		bc.setParentGroupId(-1);
		db.saveBasicAndContact(bc);
		db.saveContact2(card("u1", "张三", "乙公司", "13800000001"), true);

		db.close();
		assertEquals(0, (int) db.getMyContact().getParentGroupId());
	}

	@Test
	public void cardsSurviveClosingAndReopening() {
		BasicContact group = new BasicContact();
		group.setDisplayName("同学");
		db.saveCustomGroup(group);
		Contact me = card("me", "王五", "甲公司", "13900000000");
		me.setMyBusinessCard(true);
		db.saveMyContact(me, true);
		db.saveContact2(card("u1", "张三", "乙公司", "13800000001"), true);

		// Closing forces the following reads to reopen the file, so they see only what was
		// committed.
		db.close();

		assertEquals("王五", db.getMyContact().getDisplayName());
		Contact friend = db.getContactByUuid("u1", false);
		assertEquals("乙公司", friend.getOrganizations().get(0).getCompany());
		assertEquals("13800000001", friend.getPhones().get(0).getValue());
		assertEquals("张三", db.findBasicCardByUuid("u1").getDisplayName());
		assertTrue(db.isExistGroup("同学"));
	}
}
