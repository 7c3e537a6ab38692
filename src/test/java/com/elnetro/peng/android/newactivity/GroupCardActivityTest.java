/*
 * Tests a group screen's actions end to end under Robolectric, against the store that DBHelper
 * holds. store() writes a fixed set of cards before each test and rebuilds ContactManager from
 * them. Each test then opens GroupCardActivity with a CompanyCard extra and drives its buttons or
 * setting dialog. It follows any CardSelectActivity the screen starts, ticks and confirms rows
 * there, and checks the store, the manager's lists and the screen title afterwards. The helpers
 * share no state apart from the store and the manager singleton.
 */
package com.elnetro.peng.android.newactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elnetro.peng.PengSettings;
import com.elnetro.peng.R;
import com.elnetro.peng.android.activity.CardSelectActivity;
import com.elnetro.peng.contact.ContactHelper;
import com.elnetro.peng.data.BasicContact;
import com.elnetro.peng.data.CompanyCard;
import com.elnetro.peng.data.Contact;
import com.elnetro.peng.db.DBHelper;
import com.elnetro.peng.model.ContactManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.contacts.ContactsProvider;
import stubs.server.PengServer;

/**
 * A group's screen and its actions, joined through GroupActionUtils and CardSelectActivity: the
 * pending group accepted or deleted at once, a custom group's members added, removed, texted and
 * saved to the phone book, the group renamed and disbanded.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupCardActivityTest {

	private DBHelper db;

	/**
	 * Builds an unsaved card. The parentGroupId is what sorts it in these tests: the -5 cards are
	 * the two rows getVerifyGroup lists, and 0 is the value a card returns to once accepted or
	 * released.
	 */
	private static Contact card(String uuid, String name, String phone, int parentGroupId) {
		Contact c = new Contact();
		c.setUuid(uuid);
		c.setDisplayName(name);
		c.setDefaultPhone(phone);
		c.setGroupId(1);
		c.setParentGroupId(parentGroupId);
		c.setMyBusinessCard(false);
		return c;
	}

	/** My card, a friend, two pending requests and the custom group 同学 with one member. */
	@Before
	public void store() {
		DBHelper.initContext(RuntimeEnvironment.getApplication());
		db = DBHelper.getInstance();
		// The close call comes before any save, so each test writes its own cards.
		db.close();
		Contact me = card("me", "我", "13900000000", 0);
		me.setMyBusinessCard(true);
		db.saveMyContact(me, true);
		db.saveContact2(card("f1", "张三", "13800000001", 0), true);
		db.saveContact2(card("p1", "李四", "13800000002", -5), true);
		db.saveContact2(card("p2", "王五", "13800000003", -5), true);
		BasicContact group = new BasicContact();
		group.setDisplayName("同学");
		db.saveCustomGroup(group);
		db.saveContact2(card("d1", "赵六", "13800000004", 0), true);
		BasicContact d1 = db.findBasicCardByUuid("d1");
		d1.setGroupName("同学");
		d1.setParentGroupId(-1);
		db.saveBasicAndContact(d1);
		// Dropping the singleton makes getInstance build a new manager that reads the cards saved
		// above, rather than a list cached from an earlier test.
		ContactManager.instance = null;
		ContactManager.getInstance().init(RuntimeEnvironment.getApplication());
		// Starting from false means the accept test's assertTrue shows that the accept action
		// itself set the flag.
		PengSettings.fixSearch = false;
	}

	private static ActivityController<GroupCardActivity> open(CompanyCard group) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupCardActivity.class);
		intent.putExtra("groupContact", group);
		// setup() runs the activity through create, start and resume, so the views and list are
		// filled before the test reads them.
		return Robolectric.buildActivity(GroupCardActivity.class, intent).setup();
	}

	private static CompanyCard customGroup() {
		// as CardSearchActivity opens a group it has just created: the name alone
		CompanyCard group = new CompanyCard();
		group.setCompanyName("同学");
		group.setGroupId(-1);
		return group;
	}

	private static int rows(Activity a) {
		return ((ListView) a.findViewById(R.id.my_gallery)).getAdapter().getCount();
	}

	private static String title(Activity a) {
		return ((TextView) a.findViewById(R.id.title)).getText().toString();
	}

	/** Starts the CardSelectActivity the group screen asked for. */
	private static CardSelectActivity select(Activity from) {
		// getNextStartedActivity consumes the recorded intent, so each call picks up the next
		// screen the group screen asked for.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(CardSelectActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(CardSelectActivity.class, intent).setup().get();
	}

	/** Ticks row `position`, then confirms and waits for the worker thread's message. */
	private static void tickAndConfirm(CardSelectActivity select, int... positions) throws InterruptedException {
		ListView list = (ListView) select.findViewById(R.id.cards_main_list);
		for (int position : positions) {
			// The adapter's own view for the row is passed, and the position also serves as the
			// id.
			list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		}
		select.findViewById(R.id.visi).performClick();
		// Polls for up to 250 × 20 ms = 5 s, idling the main looper each time so the worker's
		// result message is handled. The assertion below fails if the screen has not finished by
		// then.
		for (int i = 0; i < 250 && !select.isFinishing(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(select.isFinishing());
	}

	private static void chooseSetting(Activity group, int item) {
		group.findViewById(R.id.group_setting).performClick();
		// Dialog items as these tests use them: 0 renames, 1 adds, 2 removes, 3 disbands.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	@Test
	public void pendingGroupAcceptedAllJoinsTheFriends() throws Exception {
		// Only the accept test starts the stub server; the delete test passes without it.
		PengServer.start();
		ActivityController<GroupCardActivity> c = open(ContactManager.getInstance().getVerifyGroup());
		// The two rows are p1 and p2, the cards saved with parent group -5.
		assertEquals(2, rows(c.get()));

		c.get().findViewById(R.id.verify_btn1).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// One card is read through each lookup, so both findBasicCardByUuid and getContactByUuid
		// must see the change.
		assertEquals(0, (int) db.findBasicCardByUuid("p1").getParentGroupId());
		assertEquals(0, (int) db.getContactByUuid("p2", false).getParentGroupId());
		assertEquals(4, ContactManager.getInstance().getBasicFriendContactList().size());
		assertEquals(0, rows(c.get()));
		assertTrue(PengSettings.fixSearch);
	}

	@Test
	public void pendingGroupDeletedAllLeavesTheStore() {
		ActivityController<GroupCardActivity> c = open(ContactManager.getInstance().getVerifyGroup());

		c.get().findViewById(R.id.verify_btn2).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertNull(db.findBasicCardByUuid("p1"));
		assertNull(db.getContactByUuid("p2", false));
		assertEquals(0, ContactManager.getInstance().getBasicVerifyList().size());
		assertEquals(0, rows(c.get()));
	}

	@Test
	public void customGroupGainsAndLosesMembersThroughCardSelect() throws Exception {
		ActivityController<GroupCardActivity> c = open(customGroup());
		// The title is the name with the member count, here d1 alone.
		assertEquals("同学(1)", title(c.get()));

		// the cards offered are the friends outside the group: 张三
		chooseSetting(c.get(), 1);
		CardSelectActivity add = select(c.get());
		// Asserts the "3" flag the group screen puts on the intent when it starts the add
		// selection.
		assertEquals("3", add.getIntent().getStringExtra("flag"));
		tickAndConfirm(add, 0);
		// Pausing and resuming makes the screen reload, so the title shows the new count.
		c.pause().resume();
		assertEquals("同学(2)", title(c.get()));
		assertEquals("同学", db.findBasicCardByUuid("f1").getGroupName());

		chooseSetting(c.get(), 2);
		// The remove list holds f1 and d1 here; row 1 is d1, which drops out of the group with
		// parent group 0.
		tickAndConfirm(select(c.get()), 1);
		c.pause().resume();
		assertEquals("同学(1)", title(c.get()));
		assertEquals(0, (int) db.findBasicCardByUuid("d1").getParentGroupId());
	}

	@Test
	public void customGroupIsRenamedThenDisbanded() {
		ActivityController<GroupCardActivity> c = open(customGroup());

		chooseSetting(c.get(), 0);
		AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) rename.findViewById(R.id.dialog_change_group_name_input)).setText("老同学");
		// Confirming the rename updates the title, the stored group and the members' group name
		// together.
		rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("老同学(1)", title(c.get()));
		assertTrue(db.isExistGroup("老同学"));
		assertEquals("老同学", db.findBasicCardByUuid("d1").getGroupName());

		chooseSetting(c.get(), 3);
		// Confirming the disband closes the screen and returns d1 to parent group 0.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(c.get().isFinishing());
		assertFalse(db.isExistGroup("老同学"));
		assertEquals(0, (int) db.findBasicCardByUuid("d1").getParentGroupId());
		assertEquals(2, ContactManager.getInstance().getBasicGroupList().size());
	}

	@Test
	public void membersAreTextedAndSavedToThePhoneBook() throws Exception {
		// Installs the contacts provider, so the phone-book save below has a store whose rows can
		// be counted.
		ContactsProvider.install();
		// a name that is part of 赵六's is still another member
		db.saveContact2(card("d2", "赵", "13800000005", 0), true);
		BasicContact d2 = db.findBasicCardByUuid("d2");
		d2.setGroupName("同学");
		d2.setParentGroupId(-1);
		db.saveBasicAndContact(d2);
		// Reloads the manager so that d2, saved after store(), counts as a member.
		ContactManager.getInstance().initData();
		ActivityController<GroupCardActivity> c = open(customGroup());

		c.get().findViewById(R.id.group_sms).performClick();
		CardSelectActivity sms = select(c.get());
		// Confirming with no row ticked still sends to every member. Their phones are joined by
		// ";" in the smsto URI, d1 then d2, even though 赵 is part of 赵六.
		sms.findViewById(R.id.visi).performClick();
		Intent sent = shadowOf(sms).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sent.getAction());
		assertEquals("smsto:13800000004;13800000005", sent.getDataString());

		c.get().findViewById(R.id.group_contact).performClick();
		// Confirming with no positions saves both members, giving two local contacts.
		tickAndConfirm(select(c.get()));
		assertEquals(2, ContactHelper.getLocalContactsCounts(RuntimeEnvironment.getApplication().getContentResolver()));
	}
}
