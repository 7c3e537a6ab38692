package com.elnetro.peng.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elnetro.peng.PengApplication;
import com.elnetro.peng.R;
import com.elnetro.peng.android.newactivity.HomeSyncTest;
import com.elnetro.peng.android.newactivity.FriendCardActivity;
import com.elnetro.peng.contact.ContactHelper;
import com.elnetro.peng.data.Contact;
import com.elnetro.peng.data.ContactPhone;
import com.elnetro.peng.db.DBHelper;
import com.elnetro.peng.http.HttpHelper;
import com.elnetro.peng.model.ContactManager;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.util.Collections;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import stubs.server.PengServer;
import stubs.start.PengStart;

/**
 * Jobs 6-8, the card exchanges, against the server stand-in; the other phones are its clients,
 * posting as a phone does.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CardExchangeTest {

	private Activity home;

	/** A new device, registered through the first-run form, at a place with a location fix. */
	@Before
	public void registered() throws Exception {
		// frames come at the display's pace, not at once: the exchange screens animate until they close
		ShadowChoreographer.setPaused(true);
		ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
		PengStart.host();
		PengServer.reset();
		home = HomeSyncTest.registered("星河设计");
		Location l = new Location(LocationManager.NETWORK_PROVIDER);
		l.setLatitude(39.98);
		l.setLongitude(116.31);
		l.setTime(System.currentTimeMillis());
		shadowOf(home.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		shadowOf((LocationManager) home.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
		PengApplication.getInstance().getBaiduLocationClient().start();
		PengApplication.getInstance().getBaiduLocationClient().locating();
		until(() -> PengApplication.getInstance().getLastKnownSysLocation() != null);
	}

	/** Runs the main looper until the condition holds (40 s at most). */
	private static void until(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 400 && !condition.call(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(100);
		}
		assertTrue(condition.call());
	}

	private static JsonElement post(String call, String key, String record) throws Exception {
		String reply = HttpHelper.getInstance().httpPostJson("/ws/contact/" + call, "{\"" + key + "\":" + record + "}");
		return JsonParser.parseString(reply).getAsJsonObject().get("data");
	}

	/** Another phone registers and posts its card; returns its uuid and token as a record's fields. */
	private static String phone(String imei, String name, String mobile) throws Exception {
		JsonObject reg = post("registe", "RegisteRecord", "{\"imei\":\"" + imei + "\"}").getAsJsonObject();
		String id = "\"uuid\":\"" + reg.get("uuid").getAsString() + "\",\"token\":\"" + reg.get("token").getAsString() + "\"";
		post("postcontact", "PostContactRecord", "{" + id + ",\"contact\":{\"style\":1,\"displayName\":\"" + name
				+ "\",\"defaultPhone\":\"" + mobile + "\",\"phones\":[{\"type\":\"mobile\",\"value\":\"" + mobile + "\"}]}}");
		return id;
	}

	private static String uuid(String phone) {
		return phone.split("\"")[3];
	}

	/** That phone is shaken now, here or about 1100 km away; returns the cards it is then listed. */
	private static String active(String phone, boolean here) throws Exception {
		post("active", "ActiveRecord", "{" + phone + (here ? ",\"latitude\":39.9801,\"longitue\":116.3101}" : ",\"latitude\":31.23,\"longitue\":121.47}"));
		return post("list", "ListRecord", "{" + phone + "}").toString();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void shot(Activity a, String name) throws Exception {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		PengStart.screenshot(a, new File("target/exchange-" + name + ".png"));
	}

	/** The latest dialog's positive button, its click delivered. */
	private static void ok() {
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	private static AlertDialog dialog() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d instanceof ProgressDialog ? null : d;
	}

	/** A pull up or two fingers over the card of a screen. */
	private static Activity pullUp(Activity a, int fingers) throws Exception {
		View scroll = a.findViewById(R.id.peng_api_vertical_card_scroll_view);
		long t = SystemClock.uptimeMillis();
		for (int y = 300; y >= 100; y -= 20) {
			MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[fingers];
			MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[fingers];
			for (int i = 0; i < fingers; i++) {
				properties[i] = new MotionEvent.PointerProperties();
				properties[i].id = i;
				coords[i] = new MotionEvent.PointerCoords();
				coords[i].x = 100 + 80 * i;
				coords[i].y = y;
			}
			int action = y == 300 ? MotionEvent.ACTION_DOWN : y == 100 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			scroll.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), action, action == MotionEvent.ACTION_MOVE ? fingers : 1,
					properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
		}
		return PengStart.settle();
	}

	/** 王五's card, received earlier, opened from the card holder. */
	private Activity friendCard(String wang) throws Exception {
		Contact c = new Contact();
		c.setUuid(uuid(wang));
		c.setDisplayName("王五");
		c.setDefaultPhone("13911110003");
		c.setGroupId(1);
		c.setParentGroupId(0);
		c.setStyle(1);
		DBHelper.getInstance().saveContact2(c, true);
		ContactManager.getInstance().initData();
		Activity card = Robolectric.buildActivity(FriendCardActivity.class,
				new Intent().putExtra("uuid", c.getUuid()).putExtra("parentGroupId", 0)).setup().get();
		until(() -> "王五".equals(text(card, R.id.peng_api_template_user_name)));
		return card;
	}

	@Test
	public void job6ShakeListsThePhoneShakenNearbySavesTheChosenCardToThePhoneBookAndOpensIt() throws Exception {
		home.getSharedPreferences("pengParamsSave", Context.MODE_PRIVATE).edit().putBoolean("isNeedSaveCard", true).commit();
		int inPhoneBook = ContactHelper.getLocalContactsCounts(home.getContentResolver());
		String li = phone("860000000000002", "李四", "13911110002");
		active(li, true);
		SensorManager sensors = (SensorManager) home.getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { 0, 0, 9.8f }).build());
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { 12, 9, 20 }).build());
		Activity shake = PengStart.settle();
		assertTrue(shake instanceof PengExchangeCardActivity);

		until(() -> shake.findViewById(R.id.cards_list) != null);
		ListView list = (ListView) shake.findViewById(R.id.cards_list);
		assertEquals(1, list.getCount());
		shot(shake, "shake");
		shake.findViewById(R.id.peng_api_send_btn).performClick();
		until(() -> dialog() != null);
		assertEquals("收到李四的名片", shadowOf(dialog()).getMessage().toString());
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Activity card = PengStart.settle();
		assertTrue(card instanceof FriendCardActivity);
		assertEquals("李四", text(card, R.id.peng_api_template_user_name));
		until(() -> ContactHelper.getLocalContactsCounts(home.getContentResolver()) == inPhoneBook + 1);
	}

	@Test
	public void job6CancelStopsTheShakeAndWithNoPhoneShakenTheSmsExchangeFollows() throws Exception {
		Activity shake = pullUp(home, 1);
		assertTrue(shake instanceof PengExchangeCardActivity);
		shot(shake, "flash");
		shake.findViewById(R.id.peng_api_cancel_exchange_card_btn).performClick();
		until(() -> shake.isFinishing());
		pullUp(home, 1);
		until(() -> PengStart.settle() instanceof PengDoubleExchangeCardActivity);
	}

	@Test
	public void job7NumbersTypedAndPickedGetTheCardBySmsAndTheirCardsAreSaved() throws Exception {
		String li = phone("860000000000002", "李四", "13911110002");
		String wang = phone("860000000000003", "王五", "13911110003");
		home.findViewById(R.id.peng_api_template_img_bg).performClick();
		home.findViewById(R.id.myCardExchange).performClick();
		Activity sms = PengStart.settle();
		assertTrue(sms instanceof PengDoubleExchangeCardActivity);
		sms.findViewById(R.id.peng_api_send_btn).performClick();
		assertEquals("请输入电话号码", ShadowToast.getTextOfLatestToast());
		sms.findViewById(R.id.peng_api_add_contact_btn).performClick();
		LinearLayout rows = (LinearLayout) sms.findViewById(R.id.inputLayout);
		assertEquals(4, rows.getChildCount());
		((EditText) rows.getChildAt(0).findViewById(R.id.contact_number)).setText("13911110002");
		Contact picked = new Contact();
		picked.setDisplayName("王五");
		ContactPhone p = new ContactPhone();
		p.setType("mobile");
		p.setValue("+86 139-1111-0003");
		picked.setPhones(Collections.singletonList(p));
		String uri = ContactHelper.saveContact(sms.getContentResolver(), picked, sms);
		rows.getChildAt(2).findViewById(R.id.get_contact).performClick();
		Intent pick = shadowOf(sms).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(sms).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse(uri)));
		shot(sms, "sms");

		sms.findViewById(R.id.peng_api_send_btn).performClick();
		Intent composer = shadowOf(sms).getNextStartedActivityForResult().intent;
		assertEquals("smsto:13911110002;13911110003", composer.getDataString());
		assertTrue(composer.getStringExtra("sms_body").startsWith("姓名：陈晨\n"));
		shadowOf(sms).receiveResult(composer, Activity.RESULT_OK, null);
		until(() -> DBHelper.getInstance().getContactByUuid(uuid(wang), false) != null);
		assertEquals("李四", DBHelper.getInstance().getContactByUuid(uuid(li), false).getDisplayName());
	}

	@Test
	public void job8AFriendsCardBumpedIsRecommendedAndNothingSavedHere() throws Exception {
		String li = phone("860000000000002", "李四", "13911110002");
		String wang = phone("860000000000003", "王五", "13911110003");
		Activity friend = friendCard(wang);
		active(li, true);
		Activity bump = pullUp(friend, 1);
		assertTrue(bump instanceof ExchangeCardActivity);
		shot(bump, "bump");
		until(() -> bump.isFinishing());
		assertEquals("您成功给王五引荐给了李四", ShadowToast.getTextOfLatestToast());
		assertTrue(post("list", "ListRecord", "{" + li + "}").toString().contains(uuid(wang)));
		assertNull(DBHelper.getInstance().getContactByUuid(uuid(li), false));
	}

	@Test
	public void job8TwoFingersSendAFriendsCardToANumberThenOfferTheSmsAndToSaveTheNumber() throws Exception {
		int inPhoneBook = ContactHelper.getLocalContactsCounts(home.getContentResolver());
		Activity bump = pullUp(friendCard(phone("860000000000003", "王五", "13911110003")), 2);
		assertTrue(bump instanceof ExchangeCardActivity);
		shot(bump, "two-point");
		EditText number = (EditText) bump.findViewById(R.id.send_change_card_input);
		number.setText("13800000099");
		number.onEditorAction(EditorInfo.IME_ACTION_SEND);
		until(() -> dialog() != null);
		assertEquals("推荐没成功，请再试一次", ShadowToast.getTextOfLatestToast());
		ok();
		Intent composer = shadowOf(bump).getNextStartedActivity();
		assertEquals("smsto:13800000099", composer.getDataString());
		shadowOf(bump).receiveResult(composer, Activity.RESULT_OK, null);
		ok();
		((EditText) dialog().findViewById(R.id.dialog_name_input)).setText("周八");
		ok();
		assertEquals(inPhoneBook + 1, ContactHelper.getLocalContactsCounts(home.getContentResolver()));
		assertTrue(bump.isFinishing());
	}

	@Test
	public void aFriendsCardSentBySmsGoesToTheNumbersAndTheirCardsAreNotSaved() throws Exception {
		String li = phone("860000000000002", "李四", "13911110002");
		String wang = phone("860000000000003", "王五", "13911110003");
		friendCard(wang).findViewById(R.id.myFriendCardExchange).performClick();
		Activity sms = PengStart.settle();
		assertTrue(sms instanceof PengDoubleExchangeCardActivity);
		((EditText) sms.findViewById(R.id.contact_number)).setText("13911110002");
		sms.findViewById(R.id.peng_api_send_btn).performClick();
		shadowOf(sms).receiveResult(shadowOf(sms).getNextStartedActivity(), Activity.RESULT_OK, null);
		StringBuilder pushed = new StringBuilder();
		until(() -> pushed.append(post("getallpushs", "GetAllPushsRecord", "{" + li + "}")).indexOf(uuid(wang)) >= 0);
		PengStart.settle();
		assertNull(DBHelper.getInstance().getContactByUuid(uuid(li), false));
	}
}
