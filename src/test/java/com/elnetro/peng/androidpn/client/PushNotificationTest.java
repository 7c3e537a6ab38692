/*
 * Runs the app's push client against a real prosody server, while Robolectric hosts the Android
 * side. The server is started once per class by a shell script. Before each test, the service
 * intent that the application queued is popped and NotificationService is created from it; after
 * each test, the service is destroyed. The network work runs on other threads, so await and
 * sendUntilShown poll: they sleep 100 ms, idle the main looper, and give up after about a minute.
 * Tests wait for registration, resend pushes until the notification id appears, and then tap it to
 * read the started intent.
 */
package com.elnetro.peng.androidpn.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.elnetro.peng.PengSettings;
import com.elnetro.peng.R;
import com.elnetro.peng.android.activity.WelcomeActivity;
import com.elnetro.peng.android.activity.hunt.MyJobActivity;
import com.elnetro.peng.android.newactivity.MyCardActivity;
import com.elnetro.peng.data.Contact;
import com.elnetro.peng.db.DBHelper;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

import stubs.push.PushSender;

/**
 * Pushes from prosody (stubs/prosody.sh) through the push client that PengApplication starts: the
 * device registers and logs in, a push of type 5 or 9 shows a notification that opens the app; a
 * notification IQ reaches the same receiver through NotificationIQProvider.
 */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

	/**
	 * The application whose services, broadcasts and started activities the shadows record.
	 */
	private Application app;
	/**
	 * Shadow of the notification manager, queried by notification id.
	 */
	private ShadowNotificationManager notifications;
	/**
	 * Controls the lifecycle of the push service for one test.
	 */
	private ServiceController<NotificationService> service;

	/** The push server, once; fails within a minute when prosody is missing or does not start. */
	@BeforeClass
	public static void startProsody() throws Exception {
		// The script's stdout and stderr go to this file, so the failure message can include them.
		File log = new File("target/prosody-start.log");
		Process p = new ProcessBuilder("bash", "stubs/prosody.sh", "start").redirectErrorStream(true)
				.redirectOutput(log).start();
		boolean done = p.waitFor(60, TimeUnit.SECONDS);
		// The || short-circuits, so exitValue is read only after the process has ended; on a
		// still-running process it would throw IllegalThreadStateException.
		if (!done || p.exitValue() != 0) {
			p.destroyForcibly();
			fail("prosody did not start (is Debian's prosody installed? .ci/run installs it): "
					+ new String(Files.readAllBytes(log.toPath())));
		}
	}

	/** The service that PengApplication asked for, created as Android would. */
	@Before
	public void startPushClient() {
		app = RuntimeEnvironment.getApplication();
		notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		// Pops the service start that the application queued at launch. Checking its class guards
		// against building the service from some other intent.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(NotificationService.class.getName(), started.getComponent().getClassName());
		// create runs onCreate, which starts the client's connection work.
		service = Robolectric.buildService(NotificationService.class, started).create();
	}

	@After
	public void stopPushClient() {
		// Destroying the service stops the client, so the next test's new service does not share a
		// connection with this one.
		service.destroy();
	}

	/** Idles the main looper until the condition holds; fails after a minute. */
	private static void await(String what, BooleanSupplier done) throws InterruptedException {
		// The deadline uses wall-clock time because the work runs on real threads. Each round
		// sleeps to let those threads progress and then idles whatever they posted to the main
		// looper.
		long end = System.currentTimeMillis() + 60000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out: " + what, System.currentTimeMillis() < end);
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The account the device registered on prosody. */
	private String registered() throws InterruptedException {
		// The username appears in these preferences only once registration has succeeded, so
		// polling for it waits for registration.
		SharedPreferences prefs = app.getSharedPreferences(XmppManager.SHARED_PREFERENCE_NAME, 0);
		await("the device registers on prosody", () -> prefs.getString(XmppManager.XMPP_USERNAME, null) != null);
		return prefs.getString(XmppManager.XMPP_USERNAME, null);
	}

	/** Sends until notification `id` shows: pushes reach only a device that has logged in. */
	private Notification sendUntilShown(int id, ThrowingRunnable send) throws Throwable {
		// 600 rounds of 100 ms make one minute. A send happens on rounds 0, 20, 40 and so on, so
		// once every two seconds and at most 30 times, because a push sent before the device logs
		// in is lost.
		for (int i = 0; i < 600 && notifications.getNotification(id) == null; i++) {
			if (i % 20 == 0) {
				send.run();
			}
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertNotNull("no notification " + id + " within a minute", notifications.getNotification(id));
		return notifications.getNotification(id);
	}

	/** Taps the notification: the activity its contentIntent starts. */
	private Intent tap(Notification n) throws Exception {
		n.contentIntent.send();
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void pushOf5Or9ShowsANotificationThatOpensTheAppAndTheJobs() throws Throwable {
		registered();
		// Exactly one receiver for the action, so one broadcast yields one notification.
		assertEquals("each push is handled once", 1, shadowOf(app).getReceiversForIntent(
				new Intent("org.androidpn.client.SHOW_NOTIFICATION")).size());
		Notification five = sendUntilShown(5, () -> {
			// A type 3 push goes out alongside the type 5 push; the count check below shows that
			// it produced no notification.
			PushSender.push(PushSender.json("3", "张三想和你交换名片", "u-1", ""));
			PushSender.push(PushSender.json("5", "远航科技有新同事", "c-1001", ""));
		});
		assertEquals("only 5 and 9 show", 1, notifications.size());
		// Every SHOW_NOTIFICATION broadcast must name this package, so other apps cannot receive
		// it.
		for (Intent push : shadowOf(app).getBroadcastIntents()) {
			if ("org.androidpn.client.SHOW_NOTIFICATION".equals(push.getAction())) {
				assertEquals("a push is broadcast to this app alone", app.getPackageName(), push.getPackage());
			}
		}
		assertEquals(R.drawable.notification, five.getSmallIcon().getResId());
		assertEquals("名片碰碰", shadowOf(five).getContentTitle());
		assertEquals("远航科技有新同事", shadowOf(five).getContentText());
		Notification nine = sendUntilShown(9, () -> PushSender.push(PushSender.json("9", "新职位：产品经理", "j-1", "")));
		assertEquals("新职位：产品经理", shadowOf(nine).getContentText());

		// The tap on notification 5 is made before any of the setup below, so it opens
		// WelcomeActivity without startJob.
		Intent open = tap(five);
		assertEquals(WelcomeActivity.class.getName(), open.getComponent().getClassName());
		assertFalse(open.getBooleanExtra("startJob", false));

		// a registered device, as RegisteRecordAsyncTask leaves it, opens home from its saved card
		PengSettings.token = "t-1";
		PengSettings.uuid = "me";
		app.getSharedPreferences("pengParamsSave", 0).edit().putBoolean("peng.update", false).commit();
		DBHelper.initContext(app);
		// Closing makes the next getInstance reopen the store on this test's application.
		DBHelper.getInstance().close();
		Contact me = new Contact();
		me.setUuid("me");
		me.setDisplayName("我");
		me.setDefaultPhone("13900000000");
		me.setGroupId(1);
		me.setParentGroupId(0);
		me.setMyBusinessCard(true);
		DBHelper.getInstance().saveMyContact(me, true);

		// Only the tap on notification 9 sets startJob.
		Intent openJobs = tap(nine);
		assertTrue(openJobs.getBooleanExtra("startJob", false));
		Activity welcome = Robolectric.buildActivity(WelcomeActivity.class, openJobs).setup().get();
		// WelcomeActivity starts home asynchronously, so the test polls with peek, which does not
		// pop, and then pops the intent.
		await("WelcomeActivity goes home", () -> shadowOf(welcome).peekNextStartedActivity() != null);
		Intent home = shadowOf(welcome).getNextStartedActivity();
		assertEquals(MyCardActivity.class.getName(),
				app.getPackageManager().resolveActivity(home, 0).activityInfo.name);
		// Only create is run: MyCardActivity must start MyJobActivity from onCreate when given the
		// startJob intent.
		Activity myCard = Robolectric.buildActivity(MyCardActivity.class, home).create().get();
		assertEquals(MyJobActivity.class.getName(),
				shadowOf(myCard).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void notificationIqReachesTheReceiver() throws Throwable {
		String user = registered();
		String title = "新职位：销售总监";
		// The IQ is addressed to the account that the device registered, which is why registered()
		// runs first.
		Notification n = sendUntilShown(9, () -> PushSender.pushIQ(user, title, PushSender.json("9", title, "j-2", "")));
		assertEquals(title, shadowOf(n).getContentText());
	}
}
