/*
 * Exercises the card screens against PengServer: the own card's form, a pending exchange request,
 * a friend's card with its menu, and a friend's detail. Before each test the welcome form
 * registers this device. A second device then registers, posts the card in LI and asks for an
 * exchange, and home is launched again so that it fetches the request. open() starts
 * FriendCardActivity from home with a uuid, a parent group id and a company uuid. friend() accepts
 * the request first, so the card opened next is a friend's. tap(), phone() and pullDown() idle the
 * main looper and report the next screen started, as a class name or as the intent's data.
 */
package com.elnetro.peng.android.newactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elnetro.peng.PengSettings;
import com.elnetro.peng.R;
import com.elnetro.peng.android.activity.CardExchangeTest;
import com.elnetro.peng.android.activity.CardSearchActivity;
import com.elnetro.peng.android.activity.GroupCardSearchActivity;
import com.elnetro.peng.android.activity.MyCardDetailActivity;
import com.elnetro.peng.android.activity.MyFriendCardDetailActivity;
import com.elnetro.peng.android.activity.PengDoubleExchangeCardActivity;
import com.elnetro.peng.android.activity.PengSettingActivityTest;
import com.elnetro.peng.contact.ContactHelper;
import com.elnetro.peng.db.DBHelper;
import com.elnetro.peng.http.HttpHelper;
import com.elnetro.peng.util.GroupActionUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.PengServer;
import stubs.start.PengStart;

/**
 * Jobs 4, 9, 10 and 11: my card's form; 李四's exchange request reaches home as a pending card,
 * accepted or rejected; a friend's card and its menu; a friend's detail, its actions, its address.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CardScreensTest {

	/** 李四's card, as his phone posts it from the card form. */
	private static final String LI = "{style:1,displayName:'李四',defaultPhone:'13800000009',position:'经理',"
			+ "mail:'li@lanhai.example',website:'www.lanhai.example',address:'北京市海淀区中关村',"
			+ "defaultCompany:'蓝海咨询',organizations:[{type:'work',company:'蓝海咨询',position:'经理'}],"
			+ "phones:[{type:'workmobile',value:'13800000009'},{type:'worktel',value:'01062000000'}],"
			+ "emails:[{type:'work',value:'li@lanhai.example'}],websites:[{type:'work',value:'www.lanhai.example'}],"
			+ "structedPostals:[{type:'work',address:'北京市海淀区中关村',postcode:'100080'}]}";

	/**
	 * The home activity. It is reassigned when a test relaunches to fetch a new request, and
	 * save() hands form results to it.
	 */
	private Activity home;
	/**
	 * The uuid of the device that posted LI and asked to exchange; open() and the server checks
	 * use it.
	 */
	private String li;

	private static JsonObject post(String call, String json) throws Exception {
		// Every call wraps its JSON under the key r, and only the data object of the reply is
		// returned.
		return JsonParser.parseString(HttpHelper.getInstance().httpPostJson("/ws/contact/" + call, "{r:" + json + "}"))
				.getAsJsonObject().getAsJsonObject("data");
	}

	private static String friends(String imei) throws Exception {
		// Registering that imei again returns its record. Its friends list shows whether an accept
		// or a delete reached the server.
		return post("registe", "{imei:'" + imei + "'}").get("friends").toString();
	}

	/** Another phone registers, posts its card and asks this phone's user for an exchange. */
	private static String requestFrom(String imei, String card) throws Exception {
		JsonObject a = post("registe", "{imei:'" + imei + "'}");
		String who = "uuid:'" + a.get("uuid").getAsString() + "',token:'" + a.get("token").getAsString() + "'";
		post("postcontact", "{" + who + ",contact:" + card + "}");
		// The exchange request targets this device's own uuid as held in PengSettings.
		post("postexchangerequest", "{" + who + ",type:'request',targetuuid:['" + PengSettings.uuid + "']}");
		return a.get("uuid").getAsString();
	}

	/** Registered as 远航科技 (a company on the server); 李四's request fetched by home. */
	@Before
	public void registeredWithARequest() throws Exception {
		PengStart.host();
		PengServer.reset();
		Activity welcome = PengStart.launch();
		int[] fields = { R.id.name, R.id.position, R.id.company, R.id.phone };
		String[] values = { "陈晨", "设计师", "远航科技", "13700000007" };
		// Fills the welcome form's name, position, company and phone fields in that order.
		for (int i = 0; i < 4; i++) {
			type(welcome, fields[i], values[i]);
		}
		welcome.findViewById(R.id.start).performClick();
		PengStart.settle();
		li = requestFrom("356938035640001", LI);
		// Home is launched only after the request exists, so it picks the request up as pending.
		home = PengStart.launch();
	}

	/** Opened as the notification list and the searches open a card. */
	private Activity open(String uuid, int parentGroupId, String companyUUID) throws Exception {
		home.startActivity(new Intent(home, FriendCardActivity.class).putExtra("uuid", uuid)
				.putExtra("parentGroupId", parentGroupId).putExtra("companyUUID", companyUUID));
		return PengStart.settle();
	}

	private Activity friend() throws Exception {
		// verify_btn1 accepts the request. Opening the same uuid again then shows the friend's
		// card instead of the pending one.
		open(li, 0, null).findViewById(R.id.verify_btn1).performClick();
		PengStart.settle();
		return open(li, 0, null);
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String texts(Activity a, int... ids) {
		String s = "";
		for (int id : ids) {
			s += ((TextView) a.findViewById(id)).getText() + " ";
		}
		// Joins the texts with single spaces and trims the trailing one. For example, a company
		// field and a position field give "company position".
		return s.trim();
	}

	/** What a tap (or NO_ID: what happened) started: the screen's class name, else the intent's data. */
	private static String tap(Activity a, int id) {
		// With View.NO_ID nothing is clicked, so the call only reads what an earlier action, such
		// as a dialog item or a gesture, started.
		if (id != View.NO_ID) {
			a.findViewById(id).performClick();
		}
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(a).getNextStartedActivity();
		// Explicit intents give their class name, implicit ones give their data string (tel:,
		// smsto:, mailto:, geo:, http:), and null means nothing was started.
		return intent == null ? null : intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getDataString();
	}

	private static String phone(Activity a, int item) {
		a.findViewById(R.id.myFriendCardPhone).performClick();
		// The phone button opens a list of the card's numbers. For LI, item 0 is the work phone
		// and item 1 the mobile, as the assertions show.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		return tap(a, View.NO_ID);
	}

	private static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String pullDown(Activity a) {
		View scroll = a.findViewById(R.id.peng_api_vertical_card_scroll_view);
		long t = SystemClock.uptimeMillis();
		// Sends a DOWN at y=100, MOVEs at 120 through 280, and an UP at 300, all at x=100, which
		// is a 200-pixel pull down.
		for (int y = 100; y <= 300; y += 20) {
			scroll.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), y == 100 ? MotionEvent.ACTION_DOWN
					: y == 300 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		// Runs a second of main-looper time so delayed work from the pull can start the search
		// screen before it is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return tap(a, View.NO_ID);
	}

	/** My card's form opened from the home menu. */
	private Activity form() throws Exception {
		home.findViewById(R.id.peng_api_template_img_bg).performClick();
		home.findViewById(R.id.myCardDetail).performClick();
		return PengStart.settle();
	}

	/** The avatar's source picked (0 camera, 1 gallery); returns the screen asked for. */
	private static IntentForResult avatarFrom(Activity form, int item) {
		// Item 0 of the source dialog is the camera and item 1 the gallery. Each starts an
		// activity for a result, which is returned here.
		form.findViewById(R.id.card_detail_default_img).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(form).getNextStartedActivityForResult();
	}

	private static IntentForResult result(Activity form, IntentForResult request, Intent data) {
		// The result is always RESULT_OK, delivered against the original request. Whatever the
		// form starts next, such as the crop, is returned.
		shadowOf(form).receiveResult(request.intent, Activity.RESULT_OK, data);
		return shadowOf(form).getNextStartedActivityForResult();
	}

	/** Saved through the confirm dialog; home gets the result as Android gives it. */
	private void save(Activity form) throws Exception {
		form.findViewById(R.id.visi).performClick();
		confirm();
		PengStart.settle();
		// Only a finished form gives home a result. Its result code is delivered against the
		// form's intent, and home settles again to redraw.
		if (form.isFinishing()) {
			shadowOf(home).receiveResult(form.getIntent(), shadowOf(form).getResultCode(), null);
			PengStart.settle();
		}
	}

	@Test
	public void myCardFormSavesAndPostsTheCardWithACroppedAvatarAndHomeShowsIt() throws Exception {
		Activity form = form();
		assertTrue(form instanceof MyCardDetailActivity);
		// the camera writes into the MediaStore row it is handed, whose file goes to the crop
		IntentForResult camera = avatarFrom(form, 0);
		Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The camera answers with no data. The form reads the photo from the MediaStore URI it
		// handed out, then opens the crop on a file: URI.
		assertEquals("file", result(form, camera, null).intent.getData().getScheme());
		// A gallery pick of that same URI goes to the crop unchanged.
		IntentForResult crop = result(form, avatarFrom(form, 1), new Intent().setData(photo));
		assertEquals(photo, crop.intent.getData());
		// The crop hands back a 100×100 bitmap under "data", and the form uses it as the avatar.
		result(form, crop, new Intent().putExtra("data", Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
		// Drains every start the application has recorded so later reads of that list begin empty.
		while (shadowOf(form.getApplication()).getNextStartedActivity() != null) {
		}

		type(form, R.id.card_detail_user_web_addr_input, "www.yuanhang.example");
		type(form, R.id.card_detail_user_fax_input, "01065000001");
		save(form);
		assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
		assertEquals("01065000001", DBHelper.getInstance().getMyContact().getFax());
		// The avatar URL stored locally equals the one the server returns for this device, so the
		// avatar went up with the card.
		assertEquals(DBHelper.getInstance().getMyContact().getAvatarurl(),
				post("registe", "{imei:'" + PengStart.DEVICE_ID + "'}").getAsJsonObject("my").get("avatarurl").getAsString());
		assertTrue(texts(home, R.id.peng_api_template_user_company).endsWith("远航科技"));
		assertTrue(texts(home, R.id.peng_api_template_user_website).endsWith("www.yuanhang.example"));
	}

	@Test
	public void myCardNeedsNameAndMobile() throws Exception {
		Activity form = form();
		type(form, R.id.card_detail_user_mobile_input, "");
		// A blank mobile is refused and the form stays open. save() then passes nothing to home,
		// because it only does so for a finished form.
		save(form);
		assertEquals("手机号不能为空", ((EditText) form.findViewById(R.id.card_detail_user_mobile_input)).getError());
		type(form, R.id.card_detail_user_mobile_input, "13700000008");
		type(form, R.id.card_detail_user_name_input, "");
		// Once the mobile is filled, a blank name is refused next, with its own field error.
		save(form);
		assertEquals("姓名不能为空", ((EditText) form.findViewById(R.id.card_detail_user_name_input)).getError());
		type(form, R.id.card_detail_user_name_input, "陈晨晨");
		save(form);
		// With both fields filled the form finishes, the new mobile is stored, and home shows the
		// new name.
		assertTrue(form.isFinishing());
		assertEquals("13700000008", DBHelper.getInstance().getMyContact().getDefaultPhone());
		assertEquals("陈晨晨", texts(home, R.id.peng_api_template_user_name));
		// the threads that saved the card are gone
		PengSettingActivityTest.until(() -> !CardExchangeTest.looping(MyCardDetailActivity.class));
	}

	@Test
	public void pendingCardAcceptedJoinsFriendsAndPhoneBookAndRepliesARejectedOneIsDeleted() throws Exception {
		// The isNeedSaveCard preference is set, and the phone-book count is taken, before
		// accepting. The assertions then expect exactly one new entry.
		home.getSharedPreferences("pengParamsSave", Context.MODE_PRIVATE).edit().putBoolean("isNeedSaveCard", true).commit();
		int inPhoneBook = ContactHelper.getLocalContactsCounts(home.getContentResolver());
		Activity card = open(li, 0, null);
		// The pending card shows its request layout with the sender's company and position.
		assertEquals(View.VISIBLE, card.findViewById(R.id.layout).getVisibility());
		assertEquals("蓝海咨询 经理", texts(card, R.id.group_verify_company, R.id.group_verify_position));
		card.findViewById(R.id.verify_btn1).performClick();
		PengStart.settle();
		assertTrue(card.isFinishing());
		// Accepting stores the contact under parent group 0, adds one phone-book entry, and puts
		// this device in the sender's friends list on the server.
		assertEquals(0, (int) DBHelper.getInstance().getContactByUuid(li, false).getParentGroupId());
		assertEquals(inPhoneBook + 1, ContactHelper.getLocalContactsCounts(home.getContentResolver()));
		assertTrue(friends("356938035640001").contains(PengSettings.uuid));

		// A second device sends the same card under another name. Home is relaunched to fetch it,
		// verify_btn2 rejects it, and no local contact remains.
		String zhao = requestFrom("356938035640002", LI.replace("李四", "赵五"));
		home = PengStart.launch();
		card = open(zhao, 0, null);
		card.findViewById(R.id.verify_btn2).performClick();
		PengStart.settle();
		assertTrue(card.isFinishing());
		assertNull(DBHelper.getInstance().getContactByUuid(zhao, false));
	}

	@Test
	public void friendCardMenuActsReportsAndDeletesAndPullsToTheSearches() throws Exception {
		Activity card = friend();
		assertEquals("李四", texts(card, R.id.peng_api_template_user_name));
		// Each menu item is tapped in turn. Detail and exchange open screens; phone, SMS and mail
		// start intents with the card's numbers and address.
		assertEquals(MyFriendCardDetailActivity.class.getName(), tap(card, R.id.myFriendCardDetail));
		assertEquals(PengDoubleExchangeCardActivity.class.getName(), tap(card, R.id.myFriendCardExchange));
		assertEquals("tel:01062000000", phone(card, 0));
		assertEquals("tel:13800000009", phone(card, 1));
		assertEquals("smsto:13800000009", tap(card, R.id.myFriendCardSms));
		assertEquals("mailto:li@lanhai.example", tap(card, R.id.myFriendCardEmail));
		// Pulling down on a friend's card opens the card search.
		assertEquals(CardSearchActivity.class.getName(), pullDown(card));
		card.findViewById(R.id.myFriendCardDel).performClick();
		confirm();
		PengStart.settle();
		assertTrue(card.isFinishing());
		// Deleting through the confirm dialog removes the contact locally and from this device's
		// friends list on the server.
		assertNull(DBHelper.getInstance().getContactByUuid(li, false));
		assertFalse(friends(PengStart.DEVICE_ID).contains(li));

		// a colleague, whose card came with the company group: reported, not deleted; no desk phone
		card = open("s-2001", -15, "c-1001");
		assertEquals(View.GONE, card.findViewById(R.id.myFriendCardDel).getVisibility());
		// This card has no number at item 0, so nothing starts, tap returns null and a toast
		// explains why.
		assertNull(phone(card, 0));
		assertEquals("该名片未填写电话号码", ShadowToast.getTextOfLatestToast());
		card.findViewById(R.id.myFriendCardReport).performClick();
		confirm();
		PengStart.settle();
		// The report reaches the server with the colleague's uuid as its target.
		assertEquals("s-2001", PengServer.reports().get(0).get("targetuuid").getAsString());
		// Opened as from the company group, the same pull-down opens the group search instead.
		assertEquals(GroupCardSearchActivity.class.getName(), pullDown(card));
		// home, drawn again once the friend cards are gone
		PengStart.screenshot(home, new File("target/home-after-friend-cards.png"));
	}

	@Test
	public void mailGoesToTheCardsOtherAddressWhenItsWorkAddressIsBlank() throws Exception {
		// The card drops its mail field and lists a blank work email before a home one. The mail
		// button then uses the first non-blank address.
		String zhao = requestFrom("356938035640003", LI.replace("李四", "赵五").replace("mail:'li@lanhai.example',", "")
				.replace("emails:[{type:'work',value:'li@lanhai.example'}]", "emails:[{type:'work',value:''},{type:'home',value:'zhao@home.example'}]"));
		home = PengStart.launch();
		open(zhao, 0, null).findViewById(R.id.verify_btn1).performClick();
		PengStart.settle();
		assertEquals("mailto:zhao@home.example", tap(open(zhao, 0, null), R.id.myFriendCardEmail));
	}

	@Test
	public void friendDetailShowsEveryFieldActsSavesToThePhoneBookAndMapsTheAddress() throws Exception {
		friend().findViewById(R.id.myFriendCardDetail).performClick();
		Activity detail = PengStart.settle();
		// The nine fields are read in order: name, position, company, mobile, work phone, mail,
		// website, address and postcode, all from LI.
		assertEquals("李四 经理 蓝海咨询 13800000009 01062000000 li@lanhai.example www.lanhai.example 北京市海淀区中关村 100080",
				texts(detail, R.id.card_detail_user_name_input, R.id.card_detail_user_job_input,
						R.id.card_detail_user_company_input, R.id.card_detail_user_mobile_input, R.id.card_detail_user_tel_input,
						R.id.card_detail_user_email_input, R.id.card_detail_user_web_addr_input,
						R.id.card_detail_user_addr_input, R.id.card_detail_user_zipcode_input));
		assertEquals("tel:13800000009", tap(detail, R.id.btn_card_detail_mobile_icon));
		assertEquals("smsto:13800000009", tap(detail, R.id.btn_card_detail_message_icon));
		assertEquals("tel:01062000000", tap(detail, R.id.btn_card_detail_tel_icon));
		assertEquals("mailto:li@lanhai.example", tap(detail, R.id.btn_card_detail_email_icon));
		assertEquals("http://www.lanhai.example", tap(detail, R.id.btn_card_detail_webside_icon));
		int inPhoneBook = ContactHelper.getLocalContactsCounts(home.getContentResolver());
		detail.findViewById(R.id.visi).performClick();
		confirm();
		// The detail's save, after its confirm dialog, adds exactly one phone-book entry.
		assertEquals(inPhoneBook + 1, ContactHelper.getLocalContactsCounts(home.getContentResolver()));
		detail.findViewById(R.id.btn_card_detail_addr_icon).performClick();
		// The address button opens the map screen, titled with the address.
		assertEquals("北京市海淀区中关村", texts(PengStart.settle(), R.id.titleText));

		// from the friend card, through the geocoder: a geo: intent, or an unknown address told
		final String[] told = new String[1];
		// The handler records each message as "what obj". The assignment's result is a string and
		// never null, so every message counts as handled.
		Handler handler = new Handler(Looper.getMainLooper(), msg -> (told[0] = msg.what + " " + msg.obj) != null);
		Activity card = open(li, 0, null);
		for (String address : new String[] { "北京市海淀区中关村", "火星基地" }) {
			told[0] = null;
			// viewMapOfAddress gets message 2000 carrying the address. It answers on the handler
			// with what 2001: obj null when the address is found, a text when it is not.
			GroupActionUtils.viewMapOfAddress(card, handler, Message.obtain(handler, 2000, address));
			// The answer arrives from another thread. The loop waits up to 250 rounds of 20 ms,
			// about 5 seconds, idling the main looper each round until the handler has recorded
			// something.
			for (int i = 0; i < 250 && told[0] == null; i++) {
				Thread.sleep(20);
				shadowOf(Looper.getMainLooper()).idle();
			}
			assertEquals(address.equals("火星基地") ? "2001 无法查看地址信息" : "2001 null", told[0]);
			// A found address also starts a geo: intent at its point with zoom 12; an unknown
			// address starts nothing.
			assertEquals(address.equals("火星基地") ? null : "geo:39.9837,116.3164?z=12", tap(card, View.NO_ID));
		}
	}
}
