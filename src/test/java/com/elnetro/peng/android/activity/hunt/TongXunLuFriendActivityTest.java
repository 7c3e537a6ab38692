/*
 * Tests TongXunLuFriendActivity, opened from row 2 of PengSettingActivity's tools list. The screen
 * looks up the phone book's numbers on PengServer, lists the users found, and can write their
 * cards into the matching entries. start() starts and resets the server, closes the database,
 * clears ContactManager.instance and installs ContactsProvider before each test. device() from
 * PengSettingActivityTest registers a device with a card. The tests check the listed matches, the
 * save with its progress dialog, a save that outlives the screen, and the no-match and offline
 * messages.
 */
package com.elnetro.peng.android.activity.hunt;

import static com.elnetro.peng.android.activity.PengSettingActivityTest.device;
import static com.elnetro.peng.android.activity.PengSettingActivityTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elnetro.peng.R;
import com.elnetro.peng.android.activity.PengSettingActivity;
import com.elnetro.peng.contact.ContactHelper;
import com.elnetro.peng.data.Contact;
import com.elnetro.peng.data.ContactPhone;
import com.elnetro.peng.db.DBHelper;
import com.elnetro.peng.model.ContactManager;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.contacts.ContactsProvider;
import stubs.server.PengServer;

/**
 * The phone-book friends, opened from the settings' tools: the phone book's numbers matched on the
 * server stand-in, the users found listed and their cards written into the phone book.
 */
@RunWith(RobolectricTestRunner.class)
public class TongXunLuFriendActivityTest {

	private Application app;
	private ContentResolver cr;

	@Before
	public void start() throws Exception {
		PengServer.start();
		PengServer.reset();
		app = RuntimeEnvironment.getApplication();
		DBHelper.initContext(app);
		DBHelper.getInstance().close();
		ContactManager.instance = null;
		ContactsProvider.install();
		cr = app.getContentResolver();
	}

	/** A phone-book entry with a name and a mobile only; returns its uri. */
	private String inPhoneBook(String name, String phone) {
		Contact c = new Contact();
		c.setDisplayName(name);
		c.setDefaultPhone(phone);
		ContactPhone p = new ContactPhone();
		p.setType("mobile");
		p.setValue(phone);
		c.setPhones(Collections.singletonList(p));
		// Returns the raw-contact URI string from saveContact, which getContact later takes to
		// read the entry back.
		return ContactHelper.saveContact(cr, c, app);
	}

	/** The settings' tool row 2 starts the screen. */
	private ActivityController<TongXunLuFriendActivity> open() {
		PengSettingActivity settings = Robolectric.buildActivity(PengSettingActivity.class).setup().get();
		ListView tools = (ListView) settings.findViewById(R.id.advanceListView);
		// Item 2 of the tools list starts this screen. The started intent is checked and then used
		// to build the activity, so it runs with whatever extras the settings screen puts in.
		tools.performItemClick(tools.getAdapter().getView(2, null, tools), 2, 2);
		Intent intent = shadowOf(settings).getNextStartedActivity();
		assertEquals(TongXunLuFriendActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(TongXunLuFriendActivity.class, intent).setup();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void phoneBookNumbersFindUsersWhoseCardsCompleteThePhoneBook() throws Exception {
		String wang = inPhoneBook("王磊", "13800000001");
		inPhoneBook("钱七", "13911119999");
		device("860000000001801", "孙八", "13911110008");
		TongXunLuFriendActivity a = open().get();
		ListView list = (ListView) a.findViewById(R.id.data_list);
		// Matching runs in the background, and the list's adapter is set only once the answer
		// arrives.
		until(() -> list.getAdapter() != null);
		assertEquals(View.GONE, a.findViewById(R.id.loadingLayout).getVisibility());
		// Only one of the two phone-book numbers belongs to a known user, so one row is listed. It
		// shows that user's position and company from the card.
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("王磊 技术总监 远航科技", text(row, R.id.name) + " " + text(row, R.id.position) + " " + text(row, R.id.company));

		a.findViewById(R.id.visi).performClick();
		// The save shows a progress dialog. By the time the success toast appears, its text has
		// reached 100% and it is closed.
		Dialog progress = ShadowDialog.getLatestDialog();
		until(() -> "完善通讯录成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("正在完善...100%", text(progress.getWindow().getDecorView(), R.id.info));
		assertFalse(progress.isShowing());
		// the entry gains the card's company and mail; nothing is added
		assertEquals(2, ContactHelper.getLocalContactsCounts(cr));
		Contact saved = ContactHelper.getContact(cr, wang);
		assertEquals("远航科技", saved.getDefaultCompany());
		assertEquals("wanglei@yuanhang.example", saved.getEmails().get(0).getValue());
	}

	@Test
	public void theSaveGoesOnWhenTheScreenIsLeft() throws Exception {
		String[] entries = { inPhoneBook("王磊", "13800000001"), inPhoneBook("李娜", "13800000002"), inPhoneBook("张伟", "13900000003") };
		device("860000000001803", "孙八", "13911110008");
		ActivityController<TongXunLuFriendActivity> c = open();
		ListView list = (ListView) c.get().findViewById(R.id.data_list);
		until(() -> list.getAdapter() != null);
		// All three phone-book numbers belong to known users, so all three are listed and later
		// saved.
		assertEquals(3, list.getAdapter().getCount());
		c.get().findViewById(R.id.visi).performClick();
		c.get().findViewById(R.id.btn_back).performClick();
		// Back is pressed right after the save starts, and the controller then takes the activity
		// through pause, stop and destroy.
		c.pause().stop().destroy();
		for (String entry : entries) {
			// Each entry is polled until it has a company, which only the saved card supplies. The
			// save must therefore finish for every entry after the screen is gone.
			until(() -> !ContactHelper.getContact(cr, entry).getDefaultCompany().isEmpty());
		}
	}

	@Test
	public void noMatchOrNoNetworkIsToldAndNothingIsSaved() throws Exception {
		inPhoneBook("钱七", "13911119999");
		device("860000000001802", "孙八", "13911110008");
		TongXunLuFriendActivity a = open().get();
		TextView error = (TextView) a.findViewById(R.id.error_message);
		until(() -> error.getVisibility() == View.VISIBLE);
		// The only phone-book number matches no user, so the screen shows this message instead of
		// a list.
		assertEquals("您的通讯录已经是最新的，暂时不需要更新", error.getText().toString());
		a.findViewById(R.id.visi).performClick();
		// With nothing to save, the save button opens no dialog.
		assertNull(ShadowDialog.getLatestDialog());

		// With no active network, a second opening of the screen shows the connection error and
		// hides the loading layout.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		TongXunLuFriendActivity offline = open().get();
		TextView failed = (TextView) offline.findViewById(R.id.error_message);
		until(() -> failed.getVisibility() == View.VISIBLE);
		assertEquals("网络连接失败", failed.getText().toString());
		assertEquals(View.GONE, offline.findViewById(R.id.loadingLayout).getVisibility());
	}
}
