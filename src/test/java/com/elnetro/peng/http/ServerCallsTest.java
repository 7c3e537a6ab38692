package com.elnetro.peng.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.gson.Gson;
import com.elnetro.peng.PengApplication;
import com.elnetro.peng.PengSettings;
import com.elnetro.peng.contact.ContactHelper;
import com.elnetro.peng.data.ApiGetTemplateRecord;
import com.elnetro.peng.data.ApiGetTemplateRecordResponse;
import com.elnetro.peng.data.CompanyCard;
import com.elnetro.peng.data.Contact;
import com.elnetro.peng.data.ContactPhone;
import com.elnetro.peng.data.GetAllPushsResponseData;
import com.elnetro.peng.data.GetCardByPhoneNoRecord;
import com.elnetro.peng.data.GetCardByPhoneNoRecordResponse;
import com.elnetro.peng.data.GetTemplatesInfoRecord;
import com.elnetro.peng.data.GetTemplatesInfoRecordResponse;
import com.elnetro.peng.data.GetUpdatedCardsRecord;
import com.elnetro.peng.data.GetUpdatedCardsRecordData;
import com.elnetro.peng.data.GetUpdatedCardsResponse;
import com.elnetro.peng.data.ListRecordResponse;
import com.elnetro.peng.data.MessageBoard;
import com.elnetro.peng.data.PostContactRecordResponse;
import com.elnetro.peng.data.PostMobileRecordResponse;
import com.elnetro.peng.data.PostSMSVerifyRecord;
import com.elnetro.peng.data.SearchCardRecord;
import com.elnetro.peng.data.Template;
import com.elnetro.peng.db.DBHelper;
import com.elnetro.peng.model.ContactManager;
import com.elnetro.peng.task.ApiGetTemplatesInfoRecordAsyncTask;
import com.elnetro.peng.task.PostSMSVerifyRecordAsyncTask;
import com.elnetro.peng.task.SearchCardRecordAsyncTask;
import com.elnetro.peng.util.GroupActionUtils;
import com.elnetro.peng.util.PengConstants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.contacts.ContactsProvider;
import stubs.server.PengServer;

/**
 * The server's rules as the app reaches them: records built by CardPostUtils and the tasks, posted
 * through HttpHelper to the running server stand-in. Two devices are two registrations with their
 * own imei; PengSettings is switched between them as each phone would hold its own.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PengApplication.class)
public class ServerCallsTest {

	private final Gson gson = new Gson();
	private Application app;
	private SharedPreferences prefs;
	private DBHelper db;

	/** Collects what the tasks send back; await runs the main looper until a message comes. */
	private static class Replies extends Handler {
		final List<Message> got = new ArrayList<Message>();

		Replies() {
			super(Looper.getMainLooper());
		}

		@Override
		public void handleMessage(Message msg) {
			got.add(Message.obtain(msg));
		}

		Message await() throws InterruptedException {
			for (int i = 0; got.isEmpty() && i < 1000; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(20);
			}
			assertFalse("no reply", got.isEmpty());
			return got.remove(0);
		}
	}

	@Before
	public void startServer() throws Exception {
		PengServer.start();
		PengServer.reset();
		app = RuntimeEnvironment.getApplication();
		prefs = app.getSharedPreferences("pengParamsSave", Context.MODE_PRIVATE);
		DBHelper.initContext(app);
		db = DBHelper.getInstance();
		db.close();
	}

	/** Registers a device by its imei, as WelcomeActivity does; returns {imei, uuid, token}. */
	private String[] register(String imei, int expected) throws InterruptedException {
		PengSettings.imei = imei;
		PengSettings.uuid = null;
		PengSettings.token = null;
		Replies r = new Replies();
		CardPostUtils.doRegisterRecord(r, db, prefs);
		assertEquals(expected, r.await().what);
		return new String[] { imei, PengSettings.uuid, PengSettings.token };
	}

	private static void as(String[] device) {
		PengSettings.imei = device[0];
		PengSettings.uuid = device[1];
		PengSettings.token = device[2];
	}

	private static Contact card(String name, String company, String phone) {
		Contact c = new Contact();
		c.setUuid(PengSettings.uuid);
		c.setDisplayName(name);
		c.setDefaultCompany(company);
		c.setDefaultPhone(phone);
		ContactPhone p = new ContactPhone();
		p.setType("mobile");
		p.setValue(phone);
		c.setPhones(Collections.singletonList(p));
		return c;
	}

	/** Posts the device's own card; the server's update time comes back. */
	private Contact post(Contact card) throws InterruptedException {
		Replies r = new Replies();
		CardPostUtils.doPostContactRecord(r, card, 0, 0);
		Message m = r.await();
		assertEquals(102, m.what);
		card.setUpdatedtime(((PostContactRecordResponse) m.obj).getData().getUpdatedtime());
		return card;
	}

	/** A post as the inline callers make it (PhoneStatReceiver, DownLoadManager). */
	private <T> T call(String path, String key, Object record, Class<T> type) throws Exception {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(key, record);
		return gson.fromJson(HttpHelper.getInstance().httpPostJson(path, gson.toJson(map)), type);
	}

	private static List<String> uuids(Object cards) {
		List<String> out = new ArrayList<String>();
		for (Object c : (List<?>) cards) {
			out.add(((Contact) c).getUuid());
		}
		return out;
	}

	/** The place the location client reports next, as the host's last known location. */
	private void locateAt(double lat, double lng) throws InterruptedException {
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Location l = new Location(LocationManager.NETWORK_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
		PengApplication.getInstance().getBaiduLocationClient().start();
		PengApplication.getInstance().getBaiduLocationClient().locating();
		for (int i = 0; i < 500; i++) {
			Location fix = PengApplication.getInstance().getLastKnownSysLocation();
			if (fix != null && fix.getLatitude() == lat) {
				return;
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		throw new AssertionError("no fix");
	}

	private List<GetAllPushsResponseData> pushes() throws InterruptedException {
		Replies r = new Replies();
		CardPostUtils.doGetAllPushs(r);
		Message m = r.await();
		assertEquals(300, m.what);
		@SuppressWarnings("unchecked")
		List<GetAllPushsResponseData> list = (List<GetAllPushsResponseData>) m.obj;
		return list;
	}

	@Test
	public void cardsGoToDevicesActiveNearbyToNumbersAndRequestedOnesAndTheirUpdatesFollow() throws Exception {
		String[] a = register("860000000000001", 101);
		Contact cardA = post(card("张三", "星光传媒", "13911110001"));
		String[] b = register("860000000000002", 101);
		Contact cardB = post(card("李四", "星光传媒", "13911110002"));
		String[] c = register("860000000000003", 101);
		Contact cardC = post(card("王五", "海蓝设计", "13911110003"));

		// A bumps its card with B in Beijing, B recommends C's card; C shakes in Shanghai at the same time
		locateAt(39.98, 116.31);
		Replies ra = new Replies(), rb = new Replies(), rc = new Replies();
		as(a);
		CardPostUtils.doActiveRecord(ra, "my", cardA);
		as(b);
		CardPostUtils.doActiveRecord(rb, "other", cardC);
		locateAt(31.23, 121.47);
		as(c);
		CardPostUtils.doActiveRecord(rc, "my", cardC);
		Message m = ra.await();
		assertEquals(104, m.what);
		assertEquals(Arrays.asList(c[1]), uuids(((ListRecordResponse) m.obj).getData()));
		assertEquals(Arrays.asList(a[1]), uuids(((ListRecordResponse) rb.await().obj).getData()));
		assertEquals(Collections.emptyList(), uuids(((ListRecordResponse) rc.await().obj).getData()));

		// A sends its card to C's number and gets C's back; B asks C for an exchange
		as(a);
		Replies r = new Replies();
		CardPostUtils.doPostMobileRecord(r, cardA, "+86 139 1111 0003", "my");
		m = r.await();
		assertEquals(105, m.what);
		assertEquals(c[1], ((PostMobileRecordResponse) m.obj).getData().getContact().getUuid());
		as(b);
		CardPostUtils.doPostExchangeRequestRecord(r, cardB, "request", Arrays.asList(c[1]));
		assertEquals(202, r.await().what);
		// C finds both as pushes, once; its reply reaches B
		as(c);
		List<GetAllPushsResponseData> got = pushes();
		assertEquals(2, got.size());
		assertEquals(Arrays.asList(4, a[1]), Arrays.asList(got.get(0).getPushtype(), got.get(0).getParamid()));
		assertEquals(Arrays.asList(0, b[1]), Arrays.asList(got.get(1).getPushtype(), got.get(1).getParamid()));
		assertTrue(pushes().isEmpty());
		CardPostUtils.doPostExchangeRequestRecord(r, cardC, "reply", Arrays.asList(b[1]));
		assertEquals(202, r.await().what);
		as(b);
		got = pushes();
		assertEquals(Arrays.asList(1, c[1]), Arrays.asList(got.get(0).getPushtype(), got.get(0).getParamid()));

		// B registers again: same user, its own card and the cards it holds
		String[] b2 = register(b[0], 100);
		assertEquals(b[1], b2[1]);
		assertEquals("李四", ContactManager.getInstance().getMyCard().getDisplayName());
		assertEquals("王五", db.getContactByUuid(c[1], false).getDisplayName());
		// A changes its card: B's update brings it, and a time after the change brings nothing
		ContactManager.getInstance().initData();
		as(a);
		cardA.setPosition("总经理");
		post(cardA);
		as(b2);
		CardPostUtils.doGetUpdateCardsRecord(r, db);
		assertEquals(252, r.await().what);
		assertEquals("总经理", db.getContactByUuid(a[1], false).getPosition());
		GetUpdatedCardsRecord since = new GetUpdatedCardsRecord();
		since.setUuid(b2[1]);
		since.setToken(b2[2]);
		GetUpdatedCardsRecordData held = new GetUpdatedCardsRecordData();
		held.setUuid(a[1]);
		held.setUpdatedtime(cardA.getUpdatedtime());
		since.setUpdates(Arrays.asList(held));
		assertTrue(call("/ws/contact/getupdatedcards", "GetUpdatedCardsRecord", since, GetUpdatedCardsResponse.class)
				.getData().isEmpty());
	}

	@Test
	public void cardsAreFoundByNameCompanyOrPhoneAndByThePhoneBooksNumbers() throws Exception {
		String[] a = register("860000000000011", 101);
		post(card("赵六", "星光传媒", "13911110006"));
		String[] b = register("860000000000012", 101);
		for (String key : new String[] { "赵六", "星光", "1110006", "钱七" }) {
			SearchCardRecord search = new SearchCardRecord();
			search.setUuid(b[1]);
			search.setToken(b[2]);
			search.setSearchkey(key);
			Replies r = new Replies();
			new SearchCardRecordAsyncTask(gson, r).execute(search);
			Message m = r.await();
			assertEquals(0, m.what);
			assertEquals(key, key.equals("钱七") ? Collections.emptyList() : Arrays.asList(a[1]), uuids(m.obj));
		}

		// an incoming call from A's number shows A's card, not yet held by B
		GetCardByPhoneNoRecord byPhone = new GetCardByPhoneNoRecord();
		byPhone.setUuid(b[1]);
		byPhone.setToken(b[2]);
		byPhone.setMobile("+86 139-1111-0006");
		GetCardByPhoneNoRecordResponse caller = call("/ws/contact/getcardbyphoneno", "GetCardByPhoneNoRecord", byPhone,
				GetCardByPhoneNoRecordResponse.class);
		assertEquals(a[1], caller.getData().getContact().getUuid());
		assertEquals(1, caller.getData().getUcallflag());

		// the phone book's numbers find A and a company member
		ContactsProvider.install();
		ContactHelper.saveContact(app.getContentResolver(), card("赵六", null, "13911110006"), app);
		ContactHelper.saveContact(app.getContentResolver(), card("王磊", null, "138 0000 0001"), app);
		ContactHelper.saveContact(app.getContentResolver(), card("钱七", null, "13911119999"), app);
		Replies r = new Replies();
		CardPostUtils.doGetCardsByContactMatch(r, app);
		Message m = r.await();
		assertEquals(154, m.what);
		assertEquals(new HashSet<String>(Arrays.asList(a[1], "s-2001")), new HashSet<String>(uuids(m.obj)));
	}

	@Test
	public void membersShareTheirCompanysCardsAndBoardFeedbackIsKeptAndCardsMailed() throws Exception {
		register("860000000000021", 101);
		Contact me = post(card("孙八", "远航科技", "13911110008"));
		ContactManager.getInstance().setMyCard(me);
		CompanyCard company = new CompanyCard();
		company.setCompanyUUID("c-1001");
		company.setCompanyName("远航科技");
		SeverManager.getInstance().doUpdateCompanyGroup(null, company, db);
		assertEquals("王磊", db.getContactByUuid("s-2001", -15, "c-1001").getDisplayName());
		assertNull(db.getContactByUuid("s-2003", -15, null));

		Replies r = new Replies();
		CardPostUtils.doGetGroupComments(null, 0, "c-1001", r);
		Message m = r.await();
		assertEquals(2, m.what);
		assertEquals(1, ((List<?>) m.obj).size());
		// a new comment comes back alone after the last index held
		CardPostUtils.doGetGroupComments("周五聚餐", 1, "c-1001", r);
		m = r.await();
		assertEquals(3, m.what);
		MessageBoard mine = (MessageBoard) ((List<?>) m.obj).get(0);
		assertEquals(Arrays.asList("周五聚餐", "孙八", 2), Arrays.asList(mine.getComment(), mine.getName(), mine.getCommentIndex()));
		assertEquals(1, ((List<?>) m.obj).size());
		CardPostUtils.doGetGroupComments(null, 1, "c-1001", r);
		assertEquals(1, ((List<?>) r.await().obj).size());
		// another company's board is closed to this member
		CardPostUtils.doGetGroupComments(null, 0, "c-1002", r);
		assertEquals(-2, r.await().what);

		CardPostUtils.doPostCommentRecord(r, "希望有更多模板", me);
		CardPostUtils.doSendCardsToEmailRecord(r, me, "sunba@example.com");
		assertEquals(251, r.await().what);
		assertEquals("希望有更多模板", PengServer.feedback().get(0).get("comment").getAsString());
		String mail = PengServer.outbox().get(PengServer.outbox().size() - 1);
		assertTrue(mail, mail.startsWith("Mail to sunba@example.com") && mail.contains("孙八"));
	}

	/** Asks for an SMS code to the number, as PengSettingActivity does; returns the code sent. */
	private String smsCode(String mobile) throws InterruptedException {
		PostSMSVerifyRecord sms = new PostSMSVerifyRecord();
		sms.setUuid(PengSettings.uuid);
		sms.setToken(PengSettings.token);
		sms.setMobile(mobile);
		Replies r = new Replies();
		new PostSMSVerifyRecordAsyncTask(gson, r).execute(sms);
		assertEquals(2000, r.await().what);
		String text = PengServer.outbox().get(PengServer.outbox().size() - 1);
		assertTrue(text, text.startsWith("SMS to " + mobile));
		return text.substring(text.length() - 6);
	}

	@Test
	public void restoreTakesTheMobileAndItsSmsCodeAndReturnsThatUsersCards() throws Exception {
		String[] f = register("860000000000031", 101);
		post(card("周九", "星光传媒", "13911110009"));
		register("860000000000032", 101);
		String code = smsCode("13911110009");
		Replies r = new Replies();
		CardPostUtils.doRestoreCard("13911110009", "", "12345", r, prefs, db);
		Message m = r.await();
		assertEquals(Arrays.asList(1005, "验证码错误"), Arrays.asList(m.what, m.obj));
		CardPostUtils.doRestoreCard("13911119999", "", smsCode("13911119999"), r, prefs, db);
		m = r.await();
		assertEquals(Arrays.asList(1005, "没有此用户"), Arrays.asList(m.what, m.obj));
		CardPostUtils.doRestoreCard("13911110009", "", code, r, prefs, db);
		assertEquals(1004, r.await().what);
		assertEquals(f[1], PengSettings.uuid);
		assertEquals("周九", ContactManager.getInstance().getMyCard().getDisplayName());
	}

	private List<Integer> styles(int last, int limit) throws InterruptedException {
		GetTemplatesInfoRecord page = new GetTemplatesInfoRecord();
		page.setUuid(PengSettings.uuid);
		page.setToken(PengSettings.token);
		page.setLaststyle(last);
		page.setLimit(limit);
		Replies r = new Replies();
		new ApiGetTemplatesInfoRecordAsyncTask(r).execute(page);
		Message m = r.await();
		assertEquals(1, m.what);
		List<Integer> out = new ArrayList<Integer>();
		for (Template t : ((GetTemplatesInfoRecordResponse) m.obj).getData()) {
			out.add(t.getStyle());
		}
		return out;
	}

	@Test
	public void templatesArePagedAndFoundByStyleAndAddressesGeocoded() throws Exception {
		register("860000000000041", 101);
		assertEquals(Arrays.asList(20, 21), styles(0, 2));
		assertEquals(Arrays.asList(22), styles(2, 2));
		ApiGetTemplateRecord byStyle = new ApiGetTemplateRecord();
		byStyle.setUuid(PengSettings.uuid);
		byStyle.setToken(PengSettings.token);
		byStyle.setStyle(22);
		assertEquals("金色", call(PengConstants.host.get_template, "GetTemplateRecord", byStyle,
				ApiGetTemplateRecordResponse.class).getData().getName());

		// the longest place name the address holds
		assertEquals(39.9837, GroupActionUtils.getGeoInfo("北京市海淀区中关村大街1号", app).getLat(), 1e-6);
		assertNull(GroupActionUtils.getGeoInfo("火星", app));
	}
}
