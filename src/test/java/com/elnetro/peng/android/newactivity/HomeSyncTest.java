package com.elnetro.peng.android.newactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.elnetro.peng.PengSettings;
import com.elnetro.peng.R;
import com.elnetro.peng.android.activity.MessageBoardActivity;
import com.elnetro.peng.data.CompanyCard;
import com.elnetro.peng.data.Contact;
import com.elnetro.peng.data.MessageBoard;
import com.elnetro.peng.db.DBHelper;
import com.elnetro.peng.http.CardPostUtils;
import com.elnetro.peng.http.HttpHelper;
import com.elnetro.peng.model.ContactManager;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowInstrumentation;

import stubs.server.PengServer;
import stubs.start.PengStart;

/**
 * Job 3: home sync. What other phones do at the server (a card sent to this number, an exchange
 * request, joining the company and writing on its board) and this card's own company reach home as
 * pushes, are applied and listed under the notification buttons, whose rows open their screens;
 * friend cards changed since come in once a day; the location is posted. Then each push type's effect.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class HomeSyncTest {

	/** Another phone's call: the reply's data. */
	public static JsonObject call(String name, JsonObject rec) throws Exception {
		JsonObject body = new JsonObject();
		// The record goes under "Record".
		body.add("Record", rec);
		return JsonParser.parseString(HttpHelper.getInstance().httpPostJson("/ws/contact/" + name, body.toString()))
				.getAsJsonObject().getAsJsonObject("data");
	}

	/** Another phone registers and posts its card; returns its record header (uuid, token). */
	public static JsonObject phone(String imei, String name, String company, String mobile) throws Exception {
		JsonObject rec = new JsonObject();
		rec.addProperty("imei", imei);
		JsonObject account = call("registe", rec);
		// The header grows from imei to imei, uuid and token and is reused for every later call by
		// this phone.
		rec.add("uuid", account.get("uuid"));
		rec.add("token", account.get("token"));
		call("postcontact", with(rec, "{contact:{displayName:'" + name + "',position:'经理',defaultCompany:'" + company
				+ "',defaultPhone:'" + mobile + "',phones:[{type:'mobile',value:'" + mobile + "'}]}}"));
		return rec;
	}

	/** A copy of a phone's record header with the fields of a JSON object added. */
	public static JsonObject with(JsonObject phone, String json) {
		// A deep copy keeps one call's fields out of the header that later calls reuse. A key
		// already present is replaced.
		JsonObject rec = phone.deepCopy();
		JsonObject fields = JsonParser.parseString(json).getAsJsonObject();
		for (String k : fields.keySet()) {
			rec.add(k, fields.get(k));
		}
		return rec;
	}

	/** The own card through the first-run form; returns home once settled. */
	public static Activity registered(String company) throws Exception {
		Activity welcome = PengStart.launch();
		((EditText) welcome.findViewById(R.id.name)).setText("陈晨");
		((EditText) welcome.findViewById(R.id.position)).setText("设计师");
		((EditText) welcome.findViewById(R.id.company)).setText(company);
		((EditText) welcome.findViewById(R.id.phone)).setText("13700000007");
		welcome.findViewById(R.id.start).performClick();
		return PengStart.settle();
	}

	/** Waits for the button the pushes bring up, opens its list and taps row 0; returns the intent. */
	private static Intent open(Activity home, int button, int rows) throws InterruptedException {
		View b = home.findViewById(button);
		// Waits up to 500 × 20 ms = 10 s for the pushes to bring the button up.
		for (int i = 0; i < 500 && b.getVisibility() != View.VISIBLE; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertEquals(View.VISIBLE, b.getVisibility());
		b.performClick();
		ListView list = (ListView) home.findViewById(R.id.listView);
		// The row count is checked before row 0 is tapped. The started intent is null if the row
		// opened nothing.
		assertEquals(rows, list.getAdapter().getCount());
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		return shadowOf(home).getNextStartedActivity();
	}

	@Before
	public void newDevice() throws Exception {
		PengStart.host();
		PengServer.reset();
		Context app = RuntimeEnvironment.getApplication();
		// Permission and a fresh fix are set before any launch, so home has a location to post.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Location l = new Location(LocationManager.NETWORK_PROVIDER);
		l.setLatitude(39.98);
		l.setLongitude(116.31);
		l.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
	}

	/** Home is left (for a screen it opened, or another app) and shown again. */
	private static void back(Activity home) throws InterruptedException {
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(home);
		// Resuming is what makes home fetch the pushes again.
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(home);
		PengStart.settle();
	}

	@Test
	public void pushesAreAppliedListedAndOpenTheirScreens() throws Exception {
		Activity home = registered("远航科技");
		String me = PengSettings.uuid;
		// joined the company: its group, members and the row opening it
		Intent group = open(home, R.id.btn_msg_info_5, 1);
		assertEquals(GroupCardActivity.class.getName(), group.getComponent().getClassName());
		assertEquals("c-1001", ((CompanyCard) group.getSerializableExtra("groupContact")).getCompanyUUID());
		assertEquals("王磊", DBHelper.getInstance().getContactByUuid("s-2001", -15, "c-1001").getDisplayName());
		back(home);

		JsonObject a = phone("860000000000101", "李雷", "蓝天广告", "13911112222");
		// The target is the mobile registered in registered().
		call("postmobile", with(a, "{targetmobile:'13700000007'}"));
		JsonObject b = phone("860000000000102", "韩梅", "蓝天广告", "13911113333");
		call("postexchangerequest", with(b, "{type:'request',targetuuid:'" + me + "'}"));
		JsonObject c = phone("860000000000103", "周杰", "远航科技", "13911114444");
		call("getgroupcomments", with(c, "{companyUUID:'c-1001',comment:'下午三点开会'}"));

		// a sent card, a request, the company updated (C's card) and a board notice
		back(home);
		Intent friend = open(home, R.id.btn_msg_info_1, 1);
		assertEquals(FriendCardActivity.class.getName(), friend.getComponent().getClassName());
		assertEquals(a.get("uuid").getAsString(), friend.getStringExtra("uuid"));
		Intent pending = open(home, R.id.btn_msg_info_2, 1);
		// The pending group is the one with groupId -5.
		assertEquals(-5, ((CompanyCard) pending.getSerializableExtra("groupContact")).getGroupId());
		assertEquals("韩梅", ((CompanyCard) pending.getSerializableExtra("groupContact")).getContacts().get(0).getDisplayName());
		Intent board = open(home, R.id.btn_msg_info_5, 1);
		assertEquals(MessageBoardActivity.class.getName(), board.getComponent().getClassName());
		assertEquals("c-1001", board.getStringExtra("companyUUID"));
		assertEquals("远航科技", board.getStringExtra("companyName"));
		assertEquals("周杰", DBHelper.getInstance().getContactByUuid(c.get("uuid").getAsString(), -15, "c-1001").getDisplayName());

		// the friend changes its card: started again, home brings the change (once a day)
		call("postcontact", with(a, "{contact:{displayName:'李雷',position:'总监',defaultPhone:'13911112222'}}"));
		// Dropping the manager makes the next launch load again and fetch friend cards changed
		// since.
		ContactManager.instance = null;
		PengStart.launch();
		assertEquals("总监", DBHelper.getInstance().getContactByUuid(a.get("uuid").getAsString(), false).getPosition());
		// The simulated location reached the server.
		assertNotNull(PengServer.location(me));
	}

	@Test
	public void eachPushTypeTakesEffect() throws Exception {
		Activity home = registered("远航科技");
		// A header built from this phone's own uuid and token, to call as this phone.
		JsonObject me = with(new JsonObject(), "{uuid:'" + PengSettings.uuid + "',token:'" + PengSettings.token + "'}");
		JsonObject a = phone("860000000000111", "李雷", "蓝天广告", "13911112222");
		call("postmobile", with(a, "{targetmobile:'13700000007'}"));
		call("postcontact", with(a, "{contact:{displayName:'李雷',privacy:{p1:'0',p2:'1',p3:'0',p4:'1',p5:'1',p6:'1'}}}"));
		JsonObject b = phone("860000000000112", "韩梅", "蓝天广告", "13911113333");
		// This phone's request answered by b's reply makes b a friend.
		call("postexchangerequest", with(me, "{type:'request',targetuuid:'" + b.get("uuid").getAsString() + "'}"));
		call("postexchangerequest", with(b, "{type:'reply',targetuuid:'" + me.get("uuid").getAsString() + "'}"));
		// A board kept for c-1001 must be deleted when the company is left.
		MessageBoard kept = new MessageBoard();
		kept.setCompanyUUID("c-1001");
		DBHelper db = DBHelper.getInstance();
		db.saveMessageBoard(kept);
		Contact card = ContactManager.getInstance().getMyCard();
		card.setDefaultCompany("海川贸易");
		card.getOrganizations().get(0).setCompany("海川贸易");
		// Changing the company and posting the card leaves c-1001 and joins c-1002.
		CardPostUtils.doPostContactRecord(new Handler(Looper.getMainLooper()), card, 0, 0);
		PengStart.settle();

		back(home);
		open(home, R.id.btn_msg_info_1, 2);
		// 4 and 1: friends; 6: the friend's privacy; 7: one company left with its board, another joined
		Contact friend = db.getContactByUuid(a.get("uuid").getAsString(), false);
		assertEquals(0, (int) friend.getParentGroupId());
		assertEquals("0", friend.getPrivacy().get("p3"));
		assertEquals(0, (int) db.getContactByUuid(b.get("uuid").getAsString(), false).getParentGroupId());
		assertNull(db.findBasicCompanyCardByUuid("c-1001"));
		assertTrue(db.getMessageBoardList("c-1001").isEmpty());
		assertEquals("张伟", db.getContactByUuid("s-2003", -15, "c-1002").getDisplayName());
		open(home, R.id.btn_msg_info_5, 2);
	}

	@Test
	public void homeShownWhileTheCardsStillLoadStaysResponsiveAndFetchesThePushesOnceLoaded() throws Exception {
		Activity home = registered("星河设计");
		JsonObject a = phone("860000000000121", "李雷", "蓝天广告", "13911112222");
		call("postmobile", with(a, "{targetmobile:'13700000007'}"));
		// the cards load in the background, as after a start, and are in 5 s later
		PengSettings.isLoadDBOver = false;
		Thread loading = new Thread(() -> {
			try {
				Thread.sleep(5000);
			} catch (InterruptedException e) {
			}
			PengSettings.isLoadDBOver = true;
		});
		loading.start();
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(home);
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(home);
		long t = System.currentTimeMillis();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// Two seconds of looper time must return within 3 s of real time: home does not block on
		// the load.
		assertTrue(System.currentTimeMillis() - t < 3000);
		// Only after the load has ended may the push be fetched, giving one row.
		loading.join();
		PengStart.settle();
		open(home, R.id.btn_msg_info_1, 1);
	}
}
