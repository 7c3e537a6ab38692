/*
 * Drives the app's first start through PengStart and checks the outcome on PengServer and in the
 * local database. Each test first hosts the app and resets the server. registration() posts this
 * device's registration again to read back what the server holds for it. The first test fills the
 * welcome form, the second puts a card on the server before launch, and the third points the HTTP
 * proxy at port 1 so that registration fails.
 */
package com.elnetro.peng.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elnetro.peng.R;
import com.elnetro.peng.android.newactivity.MyCardActivity;
import com.elnetro.peng.db.DBHelper;
import com.elnetro.peng.http.HttpHelper;
import com.elnetro.peng.model.ContactManager;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.PengServer;
import stubs.start.PengStart;

/**
 * Job 1: start and register. A new device registers; with no card on the server the first-run form
 * takes the card, which is saved and posted, and home opens; a device that registered before, or
 * whose card the server has, opens home without the form.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class WelcomeActivityTest {

	@Before
	public void newDevice() throws Exception {
		PengStart.host();
		PengServer.reset();
	}

	/** What the server answers this device's registration with (its "data"). */
	private static JsonObject registration() throws Exception {
		// Registering PengStart.DEVICE_ID again returns that device's record. Tests use it to read
		// the "my" card the app posted, or to get the uuid and token needed to post as this
		// device.
		String reply = HttpHelper.getInstance().httpPostJson("/ws/contact/registe",
				"{\"RegisteRecord\":{\"imei\":\"" + PengStart.DEVICE_ID + "\"}}");
		return JsonParser.parseString(reply).getAsJsonObject().getAsJsonObject("data");
	}

	private static String name(Activity home) {
		return ((TextView) home.findViewById(R.id.peng_api_template_user_name)).getText().toString();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	@Test
	public void newDeviceFillsTheFormThenOpensHomeFromTheSavedCard() throws Exception {
		Activity welcome = PengStart.launch();
		assertTrue(welcome instanceof WelcomeActivity);
		assertEquals(View.VISIBLE, welcome.findViewById(R.id.input_layout).getVisibility());

		type(welcome, R.id.name, "陈晨");
		type(welcome, R.id.position, "设计师");
		welcome.findViewById(R.id.start).performClick();
		// Name and position are filled but company is not, so the first click is refused. The form
		// stays on screen and only the newest toast is checked.
		assertEquals("请填写你的公司名称", ShadowToast.getTextOfLatestToast());
		assertTrue(PengStart.settle() instanceof WelcomeActivity);
		type(welcome, R.id.company, "星河设计");
		type(welcome, R.id.phone, "13700000007");
		welcome.findViewById(R.id.start).performClick();

		// With all four fields filled, the card is saved locally and posted. The screen left in
		// front is then home, MyCardActivity.
		assertTrue(PengStart.settle() instanceof MyCardActivity);
		assertEquals("星河设计", DBHelper.getInstance().getMyContact().getDefaultCompany());
		assertEquals("陈晨", registration().getAsJsonObject("my").get("displayName").getAsString());

		// launched again with the card in memory gone: home comes from the saved card
		ContactManager.instance = null;
		// A second launch must find the card without ContactManager's instance, so the name on
		// home comes from what DBHelper stored.
		Activity again = PengStart.launch();
		assertTrue(again instanceof MyCardActivity);
		assertEquals("陈晨", name(again));
	}

	@Test
	public void deviceWhoseCardTheServerHasLandsHomeWithIt() throws Exception {
		JsonObject account = registration();
		// Posting a contact with the uuid and token from registration() puts a card on the server
		// before the app's first launch. The launch therefore skips the form and shows that card.
		HttpHelper.getInstance().httpPostJson("/ws/contact/postcontact", "{\"PostContactRecord\":{\"uuid\":\""
				+ account.get("uuid").getAsString() + "\",\"token\":\"" + account.get("token").getAsString()
				+ "\",\"contact\":{\"displayName\":\"周敏\",\"position\":\"律师\",\"defaultCompany\":\"明理律所\"}}}");

		Activity home = PengStart.launch();
		assertTrue(home instanceof MyCardActivity);
		assertEquals("周敏", name(home));
		// The card fetched from the server is also written to the local database, not only shown
		// on home.
		assertEquals("周敏", DBHelper.getInstance().getMyContact().getDisplayName());
	}

	@Test
	public void unreachableServerEndsTheStartWithANotice() throws Exception {
		String port = System.getProperty("http.proxyPort");
		// Port 1 makes the registration request fail. The previous value is put back in the
		// finally block so later tests in the same JVM reach the server again.
		System.setProperty("http.proxyPort", "1");
		try {
			Activity welcome = PengStart.launch();
			AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("注册失败请检查网络", shadowOf(notice).getMessage().toString());
			notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			// The dialog's click posts its work to the main looper, and idling runs it before the
			// activity's finishing state is checked.
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(welcome.isFinishing());
		} finally {
			System.setProperty("http.proxyPort", port);
		}
	}
}
