/*
 * Checks MyMapActivity, started the way MyFriendCardDetailActivity starts it, against a Geocoder
 * shadow that knows a single address. open() builds the activity with the address as both key and
 * title. It then idles the main looper so the geocode answer and the map updates run. The first
 * test reads the map centre and taps the mark; the second uses an unknown address and expects the
 * map unmarked and a failure toast.
 */
package com.elnetro.peng.android.activity.hunt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapView;
import com.elnetro.peng.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.Locale;

/**
 * The map MyFriendCardDetailActivity opens for a card's address: the address geocoded, marked and
 * centred; a tap on the mark shows the title.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MyMapActivityTest.ShadowPlaceGeocoder.class)
public class MyMapActivityTest {

	private static final String ADDRESS = "北京市东城区东长安街";

	/** The host's address book: one address, at 39.9075 N 116.3972 E. */
	@Implements(Geocoder.class)
	public static class ShadowPlaceGeocoder {
		/**
		 * Reports a geocoder as available, so the activity takes the geocoding path.
		 */
		@Implementation
		protected static boolean isPresent() {
			return true;
		}

		@Implementation
		protected void getFromLocationName(String name, int maxResults, Geocoder.GeocodeListener listener) {
			Address address = new Address(Locale.CHINA);
			address.setLatitude(39.9075);
			address.setLongitude(116.3972);
			listener.onGeocode(ADDRESS.equals(name) ? Collections.singletonList(address)
					: Collections.<Address>emptyList());
		}
	}

	/** As MyFriendCardDetailActivity's message 2000 starts it: the address as key and title. */
	private static MyMapActivity open(String address) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), MyMapActivity.class);
		i.putExtra("key", address);
		i.putExtra("title", address);
		MyMapActivity activity = Robolectric.buildActivity(MyMapActivity.class, i).setup().get();
		// Lets work posted from the geocode answer run before the test reads the map.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	@Test
	public void theGeocodedAddressIsMarkedAndCentredAndItsMarkShowsTheTitle() {
		MyMapActivity activity = open(ADDRESS);
		MapView map = (MapView) activity.findViewById(R.id.bmapView);
		// The newest overlay is the address mark, an OverItemT.
		assertTrue(map.getOverlays().get(map.getOverlays().size() - 1) instanceof OverItemT);
		// The centre pixel converted back gives microdegrees. 39.9075 × 1,000,000 = 39907500 and
		// 116.3972 × 1,000,000 = 116397200, so the map is centred exactly on the geocoded point.
		GeoPoint centre = map.fromPixels(map.getWidth() / 2, map.getHeight() / 2);
		assertEquals(39907500, centre.getLatitudeE6());
		assertEquals(116397200, centre.getLongitudeE6());

		long now = SystemClock.uptimeMillis();
		// An ACTION_UP two pixels above the centre hits the mark. The hit makes the pop-up holding
		// map_shop_name visible with the title passed in the intent.
		map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, map.getWidth() / 2,
				map.getHeight() / 2 - 2, 0));
		View pop = activity.findViewById(R.id.map_shop_name);
		assertEquals(View.VISIBLE, ((View) pop.getParent()).getVisibility());
		assertEquals(ADDRESS, ((TextView) pop).getText().toString());
	}

	@Test
	public void anAddressNotFoundLeavesTheMapUnmarked() {
		MapView map = (MapView) open("火星").findViewById(R.id.bmapView);
		// After a failed lookup only one overlay is on the map, and no mark has been added.
		assertEquals(1, map.getOverlays().size());
		assertEquals("解析地理位置失败", ShadowToast.getTextOfLatestToast());
	}
}
