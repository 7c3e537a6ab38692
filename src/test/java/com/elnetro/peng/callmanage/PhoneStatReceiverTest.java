/*
 * Tests the caller's card overlay by faking phone-state broadcasts on a device registered through
 * HomeSyncTest. The phone helper sets the telephony shadow, sends the broadcasts and settles the
 * start stub, returning the foreground activity. The card helper reads name, position and company
 * from the overlay view held statically in GalaxyNoteConstant. Setup leaves the device on Wi-Fi so
 * the server is asked for the card; one test removes the network after the call to exercise the
 * offline save.
 */
package com.elnetro.peng.callmanage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.elnetro.peng.R;
import com.elnetro.peng.android.newactivity.HomeSyncTest;
import com.elnetro.peng.contact.ContactHelper;
import com.elnetro.peng.data.Contact;
import com.elnetro.peng.data.ContactPhone;
import com.elnetro.peng.db.DBHelper;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubs.server.PengServer;
import stubs.start.PengStart;

/**
 * Job 20: the caller's card. A ringing phone-state broadcast shows the caller's card, found on the
 * server or in db4o, over the call; it goes when the call ends, and a card from the server is then
 * offered for saving (postmobile, db4o, phone book).
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class PhoneStatReceiverTest {

	/**
	 * Hosted application from the start stub; its system services are shadowed for telephony and
	 * connectivity.
	 */
	private Application app;

	/** A device registered through the first-run form, on Wi-Fi (the server is asked on Wi-Fi or 3G). */
	@Before
	public void registered() throws Exception {
		app = PengStart.host();
		PengServer.reset();
		HomeSyncTest.registered("星河设计");
		// Without an active Wi-Fi or mobile connection the server is not asked, so the overlay
		// would depend on db4o alone.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
	}

	/**
	 * The phone's call state changes and Android broadcasts it, to an app holding READ_CALL_LOG
	 * twice: with the number and without; returns the screen after.
	 */
	private Activity phone(int state, String number) throws Exception {
		// The call state is set before broadcasting, so a receiver that queries TelephonyManager
		// sees the same state as the broadcast.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state, number);
		// Ringing maps to EXTRA_STATE_RINGING and any other state maps to IDLE, so this helper
		// cannot send an off-hook state.
		Intent blank = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE,
				state == TelephonyManager.CALL_STATE_RINGING ? TelephonyManager.EXTRA_STATE_RINGING : TelephonyManager.EXTRA_STATE_IDLE);
		// The copy with the number is sent first and the numberless one after, and the receiver
		// has to cope with both.
		app.sendBroadcast(new Intent(blank).putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
		app.sendBroadcast(blank);
		// Settling lets the receiver's lookups and any started activity run before the test
		// inspects them.
		return PengStart.settle();
	}

	private static String card() {
		// Null when no overlay is shown; otherwise the three texts are joined with single spaces.
		View v = GalaxyNoteConstant.overlay;
		return v == null ? null : ((TextView) v.findViewById(R.id.name)).getText() + " " + ((TextView) v.findViewById(R.id.position)).getText()
				+ " " + ((TextView) v.findViewById(R.id.company)).getText();
	}

	@Test
	public void theCallersCardShowsOverTheCallGoesWithItAndIsSavedAfter() throws Exception {
		// A phone book entry holding only a name and a mobile, which the saved card later
		// completes.
		Contact entry = new Contact();
		entry.setDisplayName("王磊");
		ContactPhone mobile = new ContactPhone();
		mobile.setType("mobile");
		mobile.setValue("13800000001");
		entry.setPhones(Collections.singletonList(mobile));
		String inPhoneBook = ContactHelper.saveContact(app.getContentResolver(), entry, app);

		// The ringing call both starts GalaxyNoteReceiverViewActivity and shows the server's card
		// for the number.
		assertTrue(phone(TelephonyManager.CALL_STATE_RINGING, "13800000001") instanceof GalaxyNoteReceiverViewActivity);
		View overlay = GalaxyNoteConstant.overlay;
		assertEquals("王磊 技术总监 远航科技", card());
		// This counts live threads with a frame in an inner class of PhoneStatReceiver. Zero means
		// every lookup thread finished before the test moved on.
		assertEquals("the call's lookup threads have ended", 0, Thread.getAllStackTraces().values().stream()
				.filter(stack -> Arrays.stream(stack).anyMatch(e -> e.getClassName().startsWith(PhoneStatReceiver.class.getName() + "$")))
				.count());
		assertTrue(overlay.isAttachedToWindow());

		// The idle state removes the overlay from the window, clears the static reference, and
		// leaves an offer activity with a save dialog.
		Activity offer = phone(TelephonyManager.CALL_STATE_IDLE, "13800000001");
		assertFalse(overlay.isAttachedToWindow());
		assertNull(GalaxyNoteConstant.overlay);
		AlertDialog save = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您可以立刻将王磊的名片信息完善到手机通讯录【名片碰碰】", shadowOf(save).getMessage().toString());
		// Accepting stores the card in db4o with uuid s-2001 in group 1, and finishes the offer.
		save.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		PengStart.settle();
		assertTrue(offer.isFinishing());
		Contact saved = DBHelper.getInstance().getContactByPhoneNo("13800000001");
		assertEquals("s-2001 1", saved.getUuid() + " " + saved.getGroupId());
		// the phone book's entry for the number gains the card's company and mail
		assertEquals(1, ContactHelper.getLocalContactsCounts(app.getContentResolver()));
		Contact completed = ContactHelper.getContact(app.getContentResolver(), inPhoneBook);
		assertEquals("远航科技 wanglei@yuanhang.example", completed.getDefaultCompany() + " " + completed.getEmails().get(0).getValue());

		// the next call finds the card in db4o: shown, and nothing offered after it
		phone(TelephonyManager.CALL_STATE_RINGING, "13800000001");
		assertEquals("王磊 技术总监 远航科技", card());
		phone(TelephonyManager.CALL_STATE_IDLE, "13800000001");
		assertNull(GalaxyNoteConstant.overlay);
		// The same dialog object means no new offer followed the second call, because the card was
		// already in db4o.
		assertSame(save, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void offlineAfterTheCallTheOfferClosesSavingNothing() throws Exception {
		phone(TelephonyManager.CALL_STATE_RINGING, "13800000001");
		Activity offer = phone(TelephonyManager.CALL_STATE_IDLE, "13800000001");
		// The network is removed after the offer appears but before the button is pressed. The
		// save then finds no network, writes nothing and still closes the offer.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		PengStart.settle();
		assertTrue(offer.isFinishing());
		assertNull(DBHelper.getInstance().getContactByPhoneNo("13800000001"));
	}

	@Test
	public void anUnknownNumberOrTheSettingOffShowNoCard() throws Exception {
		// A number the server stub does not know shows no card, and no offer follows.
		phone(TelephonyManager.CALL_STATE_RINGING, "13999999999");
		assertNull(GalaxyNoteConstant.overlay);
		phone(TelephonyManager.CALL_STATE_IDLE, "13999999999");
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// With isCallFlag false, even a known number shows no card.
		app.getSharedPreferences("pengParamsSave", Context.MODE_PRIVATE).edit().putBoolean("isCallFlag", false).commit();
		phone(TelephonyManager.CALL_STATE_RINGING, "13800000001");
		assertNull(GalaxyNoteConstant.overlay);
	}
}
