package com.elnetro.peng.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.elnetro.peng.R;
import com.elnetro.peng.android.newactivity.HomeSyncTest;
import com.elnetro.peng.android.newactivity.MyCardActivity;
import com.elnetro.peng.db.DBHelper;
import com.elnetro.peng.http.HttpHelper;
import com.elnetro.peng.model.ContactManager;
import com.elnetro.peng.model.DownLoadManager;
import com.elnetro.peng.style.TemplateUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowToast;

import stubs.server.PengServer;
import stubs.start.PengStart;

/**
 * Job 5: card templates. The template screen from the home menu lists the built-in styles and, on
 * its online tab, the server's; a free one is downloaded, unpacked, applied and posted, and home
 * draws it; a paid one stays locked while its order is unpaid. A card whose style the device lacks
 * is drawn in style 1 while DownLoadManager fetches it, then in its own style; styles fetched
 * together, also before the own card exists, are all recorded.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class PengTemplateActivityTest {

	/**
	 * Every test starts from a hosted app and a reset server, so each registers as a device the
	 * server has not seen.
	 */
	@Before
	public void device() throws Exception {
		PengStart.host();
		PengServer.reset();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** What the server answers this device's registration with: its account and card ("my"). */
	private static JsonObject registration() throws Exception {
		// The first call creates the account; later calls with the same id answer with what the
		// server holds for it, which is how a posted style is read back.
		String reply = HttpHelper.getInstance().httpPostJson("/ws/contact/registe",
				"{\"RegisteRecord\":{\"imei\":\"" + PengStart.DEVICE_ID + "\"}}");
		return JsonParser.parseString(reply).getAsJsonObject().getAsJsonObject("data");
	}

	/** Opens the template screen from the home menu; returns it. */
	private static Activity templates(Activity home) throws Exception {
		// The menu must be opened before its template item can be clicked.
		home.findViewById(R.id.peng_api_template_img_bg).performClick();
		home.findViewById(R.id.myCardTemplate).performClick();
		Activity templates = PengStart.settle();
		assertTrue(templates instanceof PengTemplateActivity);
		return templates;
	}

	private static int count(Activity templates, int grid) {
		return ((GridView) templates.findViewById(grid)).getAdapter().getCount();
	}

	/** Settles until done holds: orders and downloads run on threads of their own. */
	private static void settle(BooleanSupplier done) throws Exception {
		// At most 20 rounds; if done never holds it returns quietly and the caller's assertions
		// report the failure.
		for (int i = 0; i < 20; i++) {
			PengStart.settle();
			if (done.getAsBoolean()) {
				return;
			}
		}
	}

	/** Chooses the online grid's item at position and uses it; settles until done holds. */
	private static void choose(Activity templates, int position, BooleanSupplier done) throws Exception {
		GridView grid = (GridView) templates.findViewById(R.id.onlineGridview);
		// Each click gets a freshly built row; the item menu must be visible before "choose" can
		// be pressed.
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, 0);
		assertEquals(View.VISIBLE, templates.findViewById(R.id.item_menu_layout).getVisibility());
		templates.findViewById(R.id.choose).performClick();
		settle(done);
	}

	@Test
	public void freeTemplateIsDownloadedAppliedAndPostedPaidOneLockedUntilPaid() throws Exception {
		Activity home = HomeSyncTest.registered("星河设计");
		// The phone field stays empty until style 20 is applied, and the check after the result
		// depends on that.
		assertEquals("", text(home, R.id.peng_api_template_user_defaultPhone));

		Activity templates = templates(home);
		// There are 11 built-in styles; after one download the local tab lists 12.
		assertEquals(11, count(templates, R.id.localGridview));
		// the thread that listed the local styles is gone
		PengSettingActivityTest.until(() -> !CardExchangeTest.looping(PengTemplateActivity.class));
		templates.findViewById(R.id.OnlineTemplate).performClick();
		PengStart.settle();
		// The server offers three styles: position 0 is free style 20, position 2 is paid style
		// 22.
		assertEquals(3, count(templates, R.id.onlineGridview));

		// the paid one (金色, style 22): the order stays unpaid, nothing is downloaded
		choose(templates, 2, () -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("金色"));
		assertEquals("模板“金色”未支付，购买后才能使用", ShadowToast.getTextOfLatestToast());
		assertFalse(templates.isFinishing());
		// An unpaid order must leave no config file for style 22.
		assertFalse(new File(TemplateUtils.getTemplateConfPathByStyle(22)).exists());

		// the free one (湖蓝, style 20)
		choose(templates, 0, templates::isFinishing);
		assertTrue(templates.isFinishing());
		assertTrue(TemplateUtils.isCanUseTemplate(20));
		assertEquals(20, (int) DBHelper.getInstance().getMyContact().getStyle());
		assertEquals(20, registration().getAsJsonObject("my").get("style").getAsInt());

		// The template screen's result is handed to home as finishing it would, so home redraws in
		// style 20.
		shadowOf(home).receiveResult(templates.getIntent(), Activity.RESULT_OK, null);
		PengStart.settle();
		assertEquals("Tel: 13700000007", text(home, R.id.peng_api_template_user_defaultPhone));
		// the local tab now lists the downloaded style after the built-in ones; once its order
		// is paid, the paid one is downloaded and applied too
		templates = templates(home);
		assertEquals(12, count(templates, R.id.localGridview));
		templates.findViewById(R.id.OnlineTemplate).performClick();
		PengStart.settle();
		// The order is marked paid before the paid style is chosen again; otherwise it would stay
		// locked.
		PengServer.setOrderPaid(true);
		choose(templates, 2, templates::isFinishing);
		assertTrue(templates.isFinishing());
		assertEquals(22, registration().getAsJsonObject("my").get("style").getAsInt());
	}

	@Test
	public void cardInAStyleTheDeviceLacksIsDrawnInStyleOneWhileItsStyleIsFetched() throws Exception {
		JsonObject data = registration();
		// The card is posted in style 21 before launch, so home starts with a style the device
		// does not have.
		HttpHelper.getInstance().httpPostJson("/ws/contact/postcontact", "{\"PostContactRecord\":{\"uuid\":\""
				+ data.get("uuid").getAsString() + "\",\"token\":\"" + data.get("token").getAsString()
				+ "\",\"contact\":{\"displayName\":\"周敏\",\"defaultPhone\":\"13900000021\",\"style\":21}}}");

		Activity home = PengStart.launch();
		assertTrue(home instanceof MyCardActivity);
		// The field is empty because the card is first drawn in style 1.
		assertEquals("", text(home, R.id.peng_api_template_user_defaultPhone));
		settle(() -> TemplateUtils.isCanUseTemplate(21));
		assertTrue(TemplateUtils.isCanUseTemplate(21));
		assertTrue(new File(TemplateUtils.getTemplateBgPathByStyle(21)).exists());

		// Dropping the in-memory manager makes the next launch reload the card, now in its fetched
		// style.
		ContactManager.instance = null;
		home = PengStart.launch();
		assertEquals("Tel: 13900000021", text(home, R.id.peng_api_template_user_defaultPhone));
	}

	@Test
	public void stylesFetchedBeforeTheOwnCardExistsAreAllRecorded() throws Exception {
		registration();
		assertNull(ContactManager.getInstance().getMyCard());

		// friends' cards in two styles the device lacks: both are fetched before home handles either
		DownLoadManager.getInstance().downloadTemplate(20);
		DownLoadManager.getInstance().downloadTemplate(21);
		// This polls every 100 ms for up to 10 s until style 21's background exists.
		for (int i = 0; i < 100 && !new File(TemplateUtils.getTemplateBgPathByStyle(21)).exists(); i++) {
			Thread.sleep(100);
		}
		// The extra wait lets both downloads finish recording before the main looper runs what
		// they posted.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(TemplateUtils.isCanUseTemplate(20));
		assertTrue(TemplateUtils.isCanUseTemplate(21));
	}
}
