/*
 * Covers recommending a phone-book contact for a job posting, from the job list through
 * RecommendActivity to the request PengServer records. start() hosts the app, resets the server
 * and opens the welcome screen, and registered() fills that screen when a test needs an own card.
 * inPhoneBook writes contacts through ContactHelper. recommend opens the first posting, builds
 * RecommendActivity from the intent the list started, and feeds it a contact as the picker's
 * result. The tests check the request sent, the SMS offered afterwards, field checks, the prompt
 * for a missing own card, and refused or offline sends.
 */
package com.elnetro.peng.android.activity.hunt;

import static com.elnetro.peng.android.activity.PengSettingActivityTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.elnetro.peng.R;
import com.elnetro.peng.android.activity.MyCardDetailActivity;
import com.elnetro.peng.contact.ContactHelper;
import com.elnetro.peng.data.Contact;
import com.elnetro.peng.data.ContactPhone;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.PengServer;
import stubs.start.PengStart;

/**
 * Job 19: the job postings, from the home menu; a contact picked from the phone book recommended
 * for one (RecommendAsyncTask) and an SMS offered. Then the rules the recommendation rests on.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class MyJobActivityTest {

	/**
	 * The application from PengStart.host(). It supplies the content resolver and the connectivity
	 * shadow, and the list of activities started through it is drained in places.
	 */
	private Application app;
	/** The first-run form of a new device, registered. */
	private Activity welcome;

	@Before
	public void start() throws Exception {
		app = PengStart.host();
		PengServer.reset();
		welcome = PengStart.launch();
	}

	/** The first-run form filled in: the own card saved and posted, home opened. */
	private Activity registered() throws Exception {
		((EditText) welcome.findViewById(R.id.name)).setText("陈晨");
		((EditText) welcome.findViewById(R.id.position)).setText("设计师");
		((EditText) welcome.findViewById(R.id.company)).setText("星河设计");
		((EditText) welcome.findViewById(R.id.phone)).setText("13700000007");
		welcome.findViewById(R.id.start).performClick();
		// The click saves and posts the own card. The screen returned afterwards is home, which
		// the first test starts from.
		return PengStart.settle();
	}

	/** A phone-book entry; returns the contact's URI, as the picker hands it back. */
	private Uri inPhoneBook(String name, String... numbers) {
		Contact c = new Contact();
		c.setDisplayName(name);
		List<ContactPhone> phones = new ArrayList<ContactPhone>();
		for (String n : numbers) {
			ContactPhone p = new ContactPhone();
			// The first number is typed mobile and any further ones worktel, so a contact given
			// two numbers has one of each type.
			p.setType(phones.isEmpty() ? "mobile" : "worktel");
			p.setValue(n);
			phones.add(p);
		}
		c.setPhones(phones);
		String raw = ContactHelper.saveContact(app.getContentResolver(), c, app);
		// saveContact returns a raw-contact URI as a string. Its id is put on Contacts.CONTENT_URI
		// to form the URI the picker would hand back, and the test treats that id as the contact
		// id.
		return ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, ContentUris.parseId(Uri.parse(raw)));
	}

	/** The contact picker RecommendActivity started. */
	private Intent pick;

	/** The first posting's detail, its recommend button, then the contact picked (null: none). */
	private RecommendActivity recommend(Activity jobs, Uri picked) throws Exception {
		ListView list = (ListView) jobs.findViewById(R.id.listView);
		// The postings arrive asynchronously, so the test waits for an adapter before clicking
		// item 0.
		until(() -> list.getAdapter() != null);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		// Clicking a posting opens a detail dialog whose recommend button starts
		// RecommendActivity. The test builds that activity itself from the intent the job list
		// started.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.recommend_btn).performClick();
		RecommendActivity r = Robolectric.buildActivity(RecommendActivity.class, shadowOf(jobs).getNextStartedActivity()).setup().get();
		// On creation RecommendActivity starts the contacts picker for a result. Its intent is
		// kept in pick so later tests can deliver further results against the same request.
		pick = shadowOf(r).getNextStartedActivityForResult().intent;
		assertEquals(ContactsContract.Contacts.CONTENT_URI, pick.getData());
		// Pops the same start from the application's list so that later reads of that list begin
		// past it.
		shadowOf(app).getNextStartedActivity();
		// With null no result is delivered, and the name and number stay empty for the validation
		// test.
		if (picked != null) {
			shadowOf(r).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		}
		return r;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void clicked(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		// Runs on the main looper whatever the button click posted, before the test continues.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void postingsListedAndAPickedContactRecommendedThenTheSmsOffered() throws Exception {
		Uri zhou = inPhoneBook("周九", "13911110009");
		Activity home = registered();
		home.findViewById(R.id.peng_api_template_img_bg).performClick();
		// The first click opens the home menu; the second picks the item that leads to
		// MyJobActivity.
		home.findViewById(R.id.myCardOnlineSearch).performClick();
		Activity jobs = PengStart.settle();
		RecommendActivity r = recommend(jobs, zhou);
		assertEquals(2, ((ListView) jobs.findViewById(R.id.listView)).getAdapter().getCount());
		assertEquals("周九 13911110009", text(r, R.id.name) + " " + text(r, R.id.mobile));
		r.findViewById(R.id.ok_button).performClick();
		// Sending runs in the background. The test therefore polls for the success dialog before
		// reading what the server received.
		until(() -> String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).startsWith("您已成功推荐周九"));
		JsonObject sent = PengServer.recommendations().get(0);
		// The request carries the recommender's own name, the id of the first posting, and the
		// recommended contacts as a JSON array of name and mobile.
		assertEquals("陈晨 p-3001 [{\"name\":\"周九\",\"mobile\":\"13911110009\"}]",
				sent.get("name").getAsString() + " " + sent.get("positionid").getAsString() + " " + sent.get("recommends"));
		// The success dialog's negative button is the one that offers the SMS. The SMS is
		// addressed smsto: to the recommended number, with a body naming the posting.
		clicked(AlertDialog.BUTTON_NEGATIVE);
		Intent sms = shadowOf(r).getNextStartedActivity();
		assertEquals("smsto:13911110009", sms.getDataString());
		assertEquals("我在\"人人猎头\"上推荐你申请远航科技的Android 开发工程师职位，稍后人人猎头人才顾问会联系你", sms.getStringExtra("sms_body"));
	}

	@Test
	public void aMissingNameOrNumberIsRefusedAndOfSeveralNumbersOneIsChosen() throws Exception {
		// No registered() call and no contact picked, so the first OK press finds the name empty
		// and sets an error on that field.
		RecommendActivity r = recommend(Robolectric.buildActivity(MyJobActivity.class).setup().get(), null);
		r.findViewById(R.id.ok_button).performClick();
		assertEquals("被推荐人姓名不能为空", ((EditText) r.findViewById(R.id.name)).getError().toString());
		// Delivering a contact with two numbers against the saved picker intent opens a choice
		// dialog instead of filling the number directly.
		shadowOf(r).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(inPhoneBook("吴十", "13911110010", "01088880010")));
		AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(2, choice.getListView().getCount());
		// Item 0 of the choice yields the worktel number, not the mobile saved first, so the list
		// does not follow save order.
		choice.getListView().performItemClick(null, 0, 0);
		assertEquals("01088880010", text(r, R.id.mobile));
		((EditText) r.findViewById(R.id.mobile)).setText("");
		r.findViewById(R.id.ok_button).performClick();
		assertEquals("被推荐人电话不能为空", ((EditText) r.findViewById(R.id.mobile)).getError().toString());
		// Neither refused attempt reached the server.
		assertEquals(0, PengServer.recommendations().size());
	}

	@Test
	public void withoutAnOwnCardItIsFilledInFirstThenTheRecommendationGoesOut() throws Exception {
		// There is no own card here, so OK first asks for contact details before anything is sent.
		RecommendActivity r = recommend(Robolectric.buildActivity(MyJobActivity.class).setup().get(), inPhoneBook("周九", "13911110009"));
		r.findViewById(R.id.ok_button).performClick();
		assertEquals("为了后续的赏金发放，请填写你的联系方式", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		clicked(AlertDialog.BUTTON_POSITIVE);
		// The dialog's positive button starts MyCardDetailActivity for a result. The test builds
		// that form from the same intent and later hands its result code back to
		// RecommendActivity.
		Intent edit = shadowOf(r).getNextStartedActivityForResult().intent;
		shadowOf(app).getNextStartedActivity();
		MyCardDetailActivity form = Robolectric.buildActivity(MyCardDetailActivity.class, edit).setup().get();
		((EditText) form.findViewById(R.id.card_detail_user_name_input)).setText("陈晨");
		((EditText) form.findViewById(R.id.card_detail_user_mobile_input)).setText("13700000007");
		form.findViewById(R.id.visi).performClick();
		// Saving the form goes through its own confirm dialog. The form finishes only once the
		// save completes, which is polled.
		clicked(AlertDialog.BUTTON_POSITIVE);
		until(form::isFinishing);
		// Returning the form's result lets RecommendActivity go on and send. The recommender's
		// name and mobile in the request are the ones just typed.
		shadowOf(r).receiveResult(edit, shadowOf(form).getResultCode(), null);
		until(() -> PengServer.recommendations().size() == 1);
		assertEquals("陈晨 13700000007", PengServer.recommendations().get(0).get("name").getAsString() + " "
				+ PengServer.recommendations().get(0).get("mobile").getAsString());
	}

	@Test
	public void aNumberTheServerRefusesOrNoNetworkFail() throws Exception {
		registered();
		RecommendActivity r = recommend(Robolectric.buildActivity(MyJobActivity.class).setup().get(), inPhoneBook("周九", "13911110009"));
		((EditText) r.findViewById(R.id.mobile)).setText("无");
		r.findViewById(R.id.ok_button).performClick();
		until(() -> "请填写被推荐人的手机号".equals(ShadowToast.getTextOfLatestToast()));
		// With no active network the same press stops with a different toast, and still nothing
		// reaches the server.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		r.findViewById(R.id.ok_button).performClick();
		until(() -> "网络连接异常".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, PengServer.recommendations().size());
		// A job list opened offline shows an error text and never gets an adapter.
		MyJobActivity jobs = Robolectric.buildActivity(MyJobActivity.class).setup().get();
		until(() -> "网络连接失败".equals(text(jobs, R.id.error_message)));
		assertNull(((ListView) jobs.findViewById(R.id.listView)).getAdapter());
	}
}
