package com.elnetro.peng.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.elnetro.peng.PengApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * PengApplication's location handler, through the Baidu location stand-in: the host's Android fix
 * becomes the LocationInfo the app reads; without a fix nothing is reported and the request is
 * retried 5 s later.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BaiduLocationHandlerTest.ShadowPlaceGeocoder.class)
public class BaiduLocationHandlerTest {

	/** The host's address book: one address, at 39.9075 N 116.3972 E. */
	@Implements(Geocoder.class)
	public static class ShadowPlaceGeocoder {
		@Implementation
		protected static boolean isPresent() {
			// Without this the stub's LocationClient skips the geocoder and replies with an empty
			// address.
			return true;
		}

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			// Exact double comparison holds because the test's fix uses these same literals; any
			// other point has no address.
			if (latitude != 39.9075 || longitude != 116.3972) {
				return Collections.emptyList();
			}
			Address address = new Address(Locale.CHINA);
			address.setAddressLine(0, "北京市东城区东长安街");
			return Collections.singletonList(address);
		}
	}

	@Test
	public void noFixReportsNothingAndTheRetryReportsTheHostFix() throws Exception {
		// The last fix is static: it outlives the application of an earlier test in this sandbox.
		java.lang.reflect.Field last = BaiduLocationHandler.class.getDeclaredField("locationInfo");
		last.setAccessible(true);
		last.set(null, null);
		PengApplication app = PengApplication.getInstance();
		// onCreate's request: the host has no fix yet
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(app.getLastKnownSysLocation());
		// No fix leaves the info as an empty string, not null.
		assertEquals("", app.getLocationInfo());

		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(39.9075);
		fix.setLongitude(116.3972);
		// The stub picks the newest fix by time among the enabled providers, so this one gets a
		// current time.
		fix.setTime(System.currentTimeMillis());
		shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
		// Polls for up to 100 × 100 ms = 10 s, twice the 5 s retry, running due main-looper tasks
		// after each sleep.
		for (int i = 0; i < 100 && app.getLastKnownSysLocation() == null; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		Location location = app.getLastKnownSysLocation();
		assertEquals(39.9075, location.getLatitude(), 0);
		assertEquals(116.3972, location.getLongitude(), 0);
		assertEquals("北京市东城区东长安街", app.getLocationInfo());
	}
}
