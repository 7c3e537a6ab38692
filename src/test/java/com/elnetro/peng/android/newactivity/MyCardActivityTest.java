/*
 * Tests the registered home screen under Robolectric. Each test starts from a device registered
 * through HomeSyncTest, then reads the card's template fields, clicks the card menu, or sends
 * synthetic drags and accelerometer events. The menu, drag and touch helpers all end in opened,
 * which idles the main looper for a second and then pops the next started intent and turns it into
 * an activity class. Each check therefore consumes exactly one started intent, so an earlier
 * action's start cannot satisfy a later assertion.
 */
package com.elnetro.peng.android.newactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnetro.peng.PengSettings;
import com.elnetro.peng.R;
import com.elnetro.peng.android.activity.CardSearchActivity;
import com.elnetro.peng.android.activity.MyCardDetailActivity;
import com.elnetro.peng.android.activity.PengDoubleExchangeCardActivity;
import com.elnetro.peng.android.activity.PengExchangeCardActivity;
import com.elnetro.peng.android.activity.PengSettingActivity;
import com.elnetro.peng.android.activity.PengTemplateActivity;
import com.elnetro.peng.android.activity.hunt.MyJobActivity;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.SensorEventBuilder;

import stubs.server.PengServer;
import stubs.start.PengStart;

/**
 * Job 2: the home screen. The own card drawn from its template; the card menu, the pulls, two
 * fingers and a shake open the screens the code names.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class MyCardActivityTest {

	/**
	 * The activity that registration left on screen; every view lookup and every started-intent
	 * read goes through it.
	 */
	private Activity home;
	/**
	 * The vertical card scroll view; every synthetic touch is dispatched here, so the pull and
	 * two-finger handling under test must be attached to it.
	 */
	private View scroll;

	/** A new device, registered through the first-run form. */
	@Before
	public void registered() throws Exception {
		// The start stub is hosted and the server stub reset before registering, so the card shown
		// comes only from this test's registration.
		PengStart.host();
		PengServer.reset();
		home = HomeSyncTest.registered("星河设计");
		scroll = home.findViewById(R.id.peng_api_vertical_card_scroll_view);
	}

	private String text(int id) {
		return ((TextView) home.findViewById(id)).getText().toString();
	}

	/** The screen the home screen started, once its animations have run; null for none. */
	private Class<?> opened() throws ClassNotFoundException {
		// A full second of looper time lets animations and posted runnables finish, so an activity
		// start that follows an animation is recorded before it is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Intent intent = shadowOf(home).getNextStartedActivity();
		// resolveActivity turns an explicit or implicit intent into the activity's class name, and
		// Class.forName makes it comparable with assertEquals; when nothing was started the result
		// is null.
		return intent == null ? null : Class.forName(home.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
	}

	/**
	 * Clicks one menu item and returns the screen it started.
	 */
	private Class<?> menu(int item) throws ClassNotFoundException {
		home.findViewById(item).performClick();
		return opened();
	}

	/** A drag over the card from y0 to y1 in steps of 20 px, with one or two fingers. */
	private Class<?> drag(int y0, int y1, int fingers) throws ClassNotFoundException {
		// Every event of one drag shares this down time, so the view sees a single gesture.
		long t = SystemClock.uptimeMillis();
		// The down and up events always carry one finger; only the moves carry the requested
		// finger count.
		touch(t, MotionEvent.ACTION_DOWN, y0, 1);
		// The loop steps 20 px toward y1 and stops only on exact equality, so y1 - y0 must be a
		// multiple of 20. For example, drag(100, 160, 1) moves at 100, 120 and 140, then lifts at
		// 160; drag(300, 100, 1) makes ten moves from 300 down to 120.
		for (int y = y0; y != y1; y += Integer.signum(y1 - y0) * 20) {
			touch(t, MotionEvent.ACTION_MOVE, y, fingers);
		}
		touch(t, MotionEvent.ACTION_UP, y1, 1);
		return opened();
	}

	/**
	 * Builds one event with `fingers` pointers. The ids are 0, 1 and so on, the x values are 100,
	 * 180 and so on, and every pointer has the same y, so two fingers move together.
	 */
	private void touch(long downTime, int action, float y, int fingers) {
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[fingers];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[fingers];
		for (int i = 0; i < fingers; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = 100 + 80 * i;
			coords[i].y = y;
		}
		// The trailing arguments are metaState 0, buttonState 0, x and y precision 1, deviceId 0,
		// edgeFlags 0, source 0 and flags 0.
		scroll.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, fingers, properties,
				coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	@Test
	public void cardDrawnFromItsTemplateAndItsMenuOpensTheScreens() throws Exception {
		assertTrue(home instanceof MyCardActivity);
		assertEquals("陈晨", text(R.id.peng_api_template_user_name));
		assertEquals("设计师", text(R.id.peng_api_template_user_job));
		// Only the suffix is checked, since other text may precede the company name.
		assertTrue(text(R.id.peng_api_template_user_company).endsWith("星河设计"));
		assertNotNull(((ImageView) home.findViewById(R.id.peng_api_template_img_bg)).getDrawable());

		// Clicking the card background shows the menu. The menu is checked as visible once, and
		// the six items are then clicked while it stays open.
		home.findViewById(R.id.peng_api_template_img_bg).performClick();
		assertEquals(View.VISIBLE, home.findViewById(R.id.my_card_menu).getVisibility());
		assertEquals(MyCardDetailActivity.class, menu(R.id.myCardDetail));
		assertEquals(PengDoubleExchangeCardActivity.class, menu(R.id.myCardExchange));
		assertEquals(PengTemplateActivity.class, menu(R.id.myCardTemplate));
		assertEquals(CardSearchActivity.class, menu(R.id.myCardSearch));
		assertEquals(PengSettingActivity.class, menu(R.id.myCardSetting));
		assertEquals(MyJobActivity.class, menu(R.id.myCardOnlineSearch));
	}

	@Test
	public void pullsTwoFingersAndAShakeOpenSearchAndTheExchangesAShortPullNothing() throws Exception {
		// A 60 px pull down opens nothing, while a 200 px pull down opens search. A 200 px pull up
		// opens the shake exchange with one finger and the double exchange with two.
		assertNull(drag(100, 160, 1));
		assertEquals(CardSearchActivity.class, drag(100, 300, 1));
		assertEquals(PengExchangeCardActivity.class, drag(300, 100, 1));
		assertEquals(PengDoubleExchangeCardActivity.class, drag(300, 100, 2));

		SensorManager sensors = (SensorManager) home.getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// A resting reading, gravity only on z, is sent first and then a strong reading on all
		// three axes. The test expects the pair to count as a shake.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { 0, 0, 9.8f }).build());
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { 12, 9, 20 }).build());
		assertEquals(PengExchangeCardActivity.class, opened());
	}

	@Test
	public void eachPullIsJudgedFromItsOwnStartAndFingers() throws Exception {
		// two fingers pulled up a little spring back; one finger then opens the shake exchange
		assertNull(drag(300, 200, 2));
		// The one-finger pull must not inherit the finger count of the spring-back before it.
		assertEquals(PengExchangeCardActivity.class, drag(300, 100, 1));
		// a touch that barely moves, then a pull down opens search
		assertNull(drag(300, 320, 1));
		assertEquals(CardSearchActivity.class, drag(100, 300, 1));
	}

	@Test
	@Config(qualifiers = "xxhdpi")
	public void aScreenOfDensityThreeDrawsTheCardWithTheSizesOfTheDensestSet() {
		// At density 3, 144 px is 48 dp and 330 px is 110 dp.
		assertEquals(144, home.findViewById(R.id.peng_api_template_user_icon).getLayoutParams().width);
		assertEquals(330, ((ViewGroup.MarginLayoutParams) home.findViewById(R.id.peng_api_template_user_name).getLayoutParams()).topMargin);
		// templates are asked for in the size of the densest set too
		assertEquals("xlarge", PengSettings.TEMPLATE_SIZE);
	}
}
