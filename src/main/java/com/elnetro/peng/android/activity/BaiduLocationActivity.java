/*
 * Gives activities a Baidu-backed last-known position: onCreate builds the location handler,
 * onDestroy stops it, and the getters turn its latest LocationInfo into an Android Location or a
 * detail string.
 */
package com.elnetro.peng.android.activity;

import android.location.Location;
import android.os.Bundle;

import com.baidu.location.LocationClient;
import com.elnetro.peng.location.BaiduLocation;
import com.elnetro.peng.location.BaiduLocationHandler;
import com.elnetro.peng.location.LocationInfo;

public class BaiduLocationActivity extends BaseActivity {
	/**
	 * Static, so every instance shares one handler; each onCreate replaces it, and any instance's
	 * onDestroy stops whichever one is current.
	 */
	private static BaiduLocation baiduLocation = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baiduLocation = new BaiduLocationHandler(new LocationClient(this));
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (baiduLocation != null) {
			baiduLocation.stop();
		}
		super.onDestroy();
	}

	public Location getLastKnownSysLocation() {
		return getBaiduLocation();
	}

	/**
	 * Requires onCreate to have run, since baiduLocation is dereferenced without a null check;
	 * returns null until a LocationInfo exists, with Y used as latitude and X as longitude.
	 */
	private Location getBaiduLocation() {
		Location location = null;
		LocationInfo locationInfo = baiduLocation.getLocationInfo();
		if (locationInfo != null) {
			location = new Location("");
			location.setLatitude(Double.valueOf(locationInfo.getY()));
			location.setLongitude(Double.valueOf(locationInfo.getX()));
		}
		return location;
	}

	public String getLocationInfo() {
		return baiduLocation != null && baiduLocation.getLocationInfo() != null ? baiduLocation.getLocationInfo()
				.getDetail() : "";
	}
}
