/*
 * Tests PengSettingActivity's tool rows against PengServer: mailing the own card, sending
 * feedback, toggling the personal settings, and restoring an account by phone number and SMS code.
 * device registers a phone, saves and posts its card, then reloads ContactManager; it is public
 * and static so other tests can reuse it. until and reply turn the app's main-looper replies into
 * steps that wait for their result. Rows of the tool list are clicked by position, and what the
 * server sent out is read from PengServer.outbox.
 */
package com.elnetro.peng.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.elnetro.peng.PengSettings;
import com.elnetro.peng.R;
import com.elnetro.peng.android.newactivity.MyCardActivity;
import com.elnetro.peng.data.Contact;
import com.elnetro.peng.data.ContactPhone;
import com.elnetro.peng.data.RegisteRecord;
import com.elnetro.peng.data.RegisteRecordResponse;
import com.elnetro.peng.db.DBHelper;
import com.elnetro.peng.http.CardPostUtils;
import com.elnetro.peng.http.HttpHelper;
import com.elnetro.peng.model.ContactManager;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.PengServer;

/**
 * The settings screen as the home menu opens it: my cards mailed, cards restored with the phone
 * and its SMS code, the personal settings kept, feedback sent; against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PengSettingActivityTest {

	private Application app;
	private SharedPreferences prefs;
	private DBHelper db;

	/**
	 * Each test starts from PengServer's reset state, with a closed shared database and no cached
	 * ContactManager.
	 */
	@Before
	public void start() throws Exception {
		PengServer.start();
		PengServer.reset();
		app = RuntimeEnvironment.getApplication();
		prefs = app.getSharedPreferences("pengParamsSave", Context.MODE_PRIVATE);
		DBHelper.initContext(app);
		db = DBHelper.getInstance();
		db.close();
		ContactManager.instance = null;
	}

	/** Runs the main looper until the condition holds: the tasks answer from their threads. */
	public static void until(Callable<Boolean> done) throws Exception {
		// Up to 500 rounds, each an idle of the main looper plus a 20 ms sleep; the final assert
		// fails the test on a timeout.
		for (int i = 0; i < 500 && !done.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(done.call());
	}

	/** Runs one CardPostUtils call and returns the message it answers. */
	static Message reply(Consumer<Handler> call) throws Exception {
		// A one-element array, so the anonymous handler can store into it.
		final Message[] got = new Message[1];
		call.accept(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Message.obtain(msg) copies the message, because the looper recycles the original
				// once handleMessage returns.
				got[0] = Message.obtain(msg);
			}
		});
		until(() -> got[0] != null);
		return got[0];
	}

	/** A registered device (imei) with its own card, saved and posted as the first-run form does. */
	public static Contact device(String imei, String name, String phone) throws Exception {
		// Clearing uuid and token keeps a previous device's identity out of this registration.
		PengSettings.imei = imei;
		PengSettings.uuid = null;
		PengSettings.token = null;
		Application app = RuntimeEnvironment.getApplication();
		// The reply itself is not checked; the call only has to finish before PengSettings.uuid is
		// read.
		reply(h -> CardPostUtils.doRegisterRecord(h, DBHelper.getInstance(), app.getSharedPreferences("pengParamsSave", 0)));
		Contact me = new Contact();
		me.setUuid(PengSettings.uuid);
		me.setDisplayName(name);
		me.setDefaultPhone(phone);
		// The mail address is derived from the imei, so each device's card has its own address,
		// which the mail dialog later shows.
		me.setMail(imei + "@example.com");
		ContactPhone p = new ContactPhone();
		p.setType("mobile");
		p.setValue(phone);
		me.setPhones(Collections.singletonList(p));
		// Marked as the own business card in group 1 under parent 0; getMyCard returns it after
		// init below.
		me.setGroupId(1);
		me.setParentGroupId(0);
		me.setMyBusinessCard(true);
		DBHelper.getInstance().saveMyContact(me, true);
		assertEquals(102, reply(h -> CardPostUtils.doPostContactRecord(h, me, 0, 0)).what);
		// The reset and then init make the returned card come from the database, not from a
		// manager built before the save.
		ContactManager.instance = null;
		ContactManager.getInstance().init(app);
		return ContactManager.getInstance().getMyCard();
	}

	/** The home menu's settings item: a plain intent. */
	private static PengSettingActivity open() {
		return Robolectric.buildActivity(PengSettingActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), PengSettingActivity.class)).setup().get();
	}

	/**
	 * Clicks a row by position with a freshly built row view, then idles so the screen has
	 * switched to that tool.
	 */
	private static void row(Activity a, int position) {
		ListView tools = (ListView) a.findViewById(R.id.advanceListView);
		tools.performItemClick(tools.getAdapter().getView(position, null, tools), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	private static void type(View form, int id, String text) {
		((EditText) form.findViewById(id)).setText(text);
	}

	/**
	 * An empty string when nothing was sent, so tests compare it with "" to show no message went
	 * out.
	 */
	private static String lastSent() {
		List<String> out = PengServer.outbox();
		return out.isEmpty() ? "" : out.get(out.size() - 1);
	}

	@Test
	public void myCardsAreMailedAndFeedbackSentButNotEmpty() throws Exception {
		device("860000000001701", "孙八", "13911110008");
		PengSettingActivity a = open();

		// Row 0 opens the mail dialog, prefilled with the card's address.
		row(a, 0);
		AlertDialog mail = ShadowAlertDialog.getLatestAlertDialog();
		EditText address = (EditText) mail.findViewById(R.id.dialog_change_group_name_input);
		assertEquals("860000000001701@example.com", address.getText().toString());
		// An empty address is refused with a toast, and the outbox stays empty.
		address.setText("");
		confirm();
		assertEquals("请填写Email邮箱地址", toast());
		assertEquals("", lastSent());
		row(a, 0);
		confirm();
		until(() -> "发送名片资料成功".equals(toast()));
		// The message goes to the prefilled address and carries the card's name.
		assertTrue(lastSent(), lastSent().startsWith("Mail to 860000000001701@example.com") && lastSent().contains("孙八"));

		// Row 4 switches to the about page, which holds the feedback form.
		row(a, 4);
		assertEquals("关于名片碰碰", ((TextView) a.findViewById(R.id.title)).getText().toString());
		View send = a.findViewById(R.id.btn_call_back_send);
		send.performClick();
		// Empty feedback puts an error on the field instead of showing a toast.
		assertEquals("请输入意见反馈内容", ((EditText) a.findViewById(R.id.call_back_input)).getError().toString());
		// type takes a view, so the field is found from the window's decor view.
		type(a.getWindow().getDecorView(), R.id.call_back_input, "希望有更多模板");
		send.performClick();
		confirm();
		until(() -> "意见反馈提交成功".equals(toast()));
		assertEquals("希望有更多模板", PengServer.feedback().get(0).get("comment").getAsString());
		assertEquals("", ((EditText) a.findViewById(R.id.call_back_input)).getText().toString());

		// The first back returns from the page to the tool list; the second one finishes the
		// screen.
		a.onBackPressed();
		assertEquals(View.VISIBLE, a.findViewById(R.id.advanceListView).getVisibility());
		a.onBackPressed();
		assertTrue(a.isFinishing());
	}

	private static CheckBox toggle(Activity a, int position) {
		ListView list = (ListView) a.findViewById(R.id.personalListView);
		return (CheckBox) list.getAdapter().getView(position, null, list).findViewById(R.id.checkBox);
	}

	@Test
	public void personalSettingsArePostedAndKept() throws Exception {
		device("860000000001702", "周九", "13911110009");
		PengSettingActivity a = open();
		// Row 3 shows the personal settings: the first two start on and the third starts off.
		row(a, 3);
		assertEquals(View.VISIBLE, a.findViewById(R.id.personalListView).getVisibility());
		assertTrue(toggle(a, 0).isChecked());
		assertTrue(toggle(a, 1).isChecked());
		assertFalse(toggle(a, 2).isChecked());

		// Each click flips one setting; the change is posted with the card and kept on the device.
		toggle(a, 0).performClick();
		toggle(a, 1).performClick();
		toggle(a, 2).performClick();
		// the card goes to the server with p1 "0"; its reply's time is saved with it
		until(() -> ContactManager.getInstance().getMyCard().getUpdatedtime() != null);
		// Registering again with the same imei returns the stored card, whose privacy map now
		// holds p1 as "0".
		RegisteRecord again = new RegisteRecord();
		again.setImei(PengSettings.imei);
		String reply = HttpHelper.getInstance().httpPostJson("/ws/contact/registe",
				new Gson().toJson(Collections.singletonMap("RegisteRecord", again)));
		assertEquals("0", new Gson().fromJson(reply, RegisteRecordResponse.class).getData().getMy().getPrivacy().get("p1"));
		// The defaults passed make each assertion fail if its key was never written.
		assertFalse(prefs.getBoolean("sound", true));
		assertTrue(prefs.getBoolean("isNeedSaveCard", false));
		a.onBackPressed();
		assertEquals(View.GONE, a.findViewById(R.id.personalListView).getVisibility());

		// kept across a new start of the app
		ContactManager.instance = null;
		ContactManager.getInstance().init(app);
		a = open();
		row(a, 3);
		assertFalse(toggle(a, 0).isChecked());
		assertFalse(toggle(a, 1).isChecked());
		assertTrue(toggle(a, 2).isChecked());
	}

	@Test
	public void restoreTakesThePhoneAndItsSmsCodeAndOpensHomeAsThatUser() throws Exception {
		// the old phone: a card with the number, and a friend found by his number
		Contact old = device("860000000001703", "吴十", "13911110010");
		String uuid = PengSettings.uuid;
		// The old phone adds a friend by number, expecting reply 105, so the server has a friend
		// card to restore.
		assertEquals(105, reply(h -> CardPostUtils.doPostMobileRecord(h, old, "13800000001", "my")).what);
		// The database is wiped and a second device registered, which is the state of a new phone.
		db.deleteDatabase();
		device("860000000001704", "新手机", "13500000000");
		PengSettingActivity a = open();
		row(a, 1);
		View form = a.findViewById(R.id.backup_layout);
		assertEquals(View.VISIBLE, form.getVisibility());
		// The form is prefilled with the current card's phone number.
		assertEquals("13500000000", ((EditText) form.findViewById(R.id.username)).getText().toString());

		type(form, R.id.username, "13911110010");
		form.findViewById(R.id.validcodeBtn).performClick();
		until(() -> "验证码已发，请查收".equals(toast()));
		// The SMS code is taken as the last 6 characters of the latest outgoing message.
		String code = lastSent().substring(lastSent().length() - 6);
		// The wrong code always differs from the real one: 111111 when the code is 000000,
		// otherwise 000000.
		type(form, R.id.validcode, code.equals("000000") ? "111111" : "000000");
		form.findViewById(R.id.register).performClick();
		confirm();
		until(() -> "验证码错误".equals(toast()));
		type(form, R.id.validcode, code);
		form.findViewById(R.id.register).performClick();
		confirm();
		// Restore ends in a dialog with this message; confirming it finishes the screen and starts
		// MyCardActivity.
		until(() -> "您的云端名片已成功恢复到本地".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		confirm();

		assertTrue(a.isFinishing());
		assertEquals(MyCardActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// The old phone's uuid is taken over both in memory and in the saved preferences.
		assertEquals(uuid, PengSettings.uuid);
		assertEquals(uuid, prefs.getString("uuid", null));
		assertEquals("吴十", ContactManager.getInstance().getMyCard().getDisplayName());
		// The friend card with uuid s-2001 is restored along with the own card.
		assertEquals("王磊", db.getContactByUuid("s-2001", false).getDisplayName());
		// the next start of the app finds the same card
		ContactManager.instance = null;
		ContactManager.getInstance().init(app);
		assertEquals("吴十", ContactManager.getInstance().getMyCard().getDisplayName());
	}

	@Test
	public void restoreAsksForPhoneAndCodeAndWithoutNetworkGoesBackToTheTools() throws Exception {
		device("860000000001705", "郑一", "13911110011");
		String uuidBefore = PengSettings.uuid;
		PengSettingActivity a = open();
		View tools = a.findViewById(R.id.advanceListView);
		View form = a.findViewById(R.id.backup_layout);
		row(a, 1);
		// The phone number is checked before the code: an empty number is reported first, and then
		// the missing code.
		type(form, R.id.username, "");
		form.findViewById(R.id.register).performClick();
		assertEquals("请输入手机号码", toast());
		type(form, R.id.username, "13911110011");
		form.findViewById(R.id.register).performClick();
		assertEquals("请输入验证码", toast());
		// Back closes the form and shows the tool list again.
		a.onBackPressed();
		assertEquals(View.GONE, form.getVisibility());
		assertEquals(View.VISIBLE, tools.getVisibility());

		// Offline, the code request fails and no SMS leaves the server; a restore attempt returns
		// to the tools and leaves the uuid unchanged.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		row(a, 1);
		form.findViewById(R.id.validcodeBtn).performClick();
		until(() -> "网络异常：请检查网络".equals(toast()));
		assertEquals("", lastSent());
		type(form, R.id.validcode, "123456");
		form.findViewById(R.id.register).performClick();
		confirm();
		until(() -> tools.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, form.getVisibility());
		assertEquals(uuidBefore, PengSettings.uuid);
	}
}
