// Stand-in for the Baidu map SDK (not served here): a point on the map, in millionths of a degree.
package com.baidu.mapapi;

/**
 * 经纬度点（微度，即度 × 1E6）
 */
public class GeoPoint {

	private final int mLatitudeE6;
	private final int mLongitudeE6;

	public GeoPoint(int latitudeE6, int longitudeE6) {
		mLatitudeE6 = latitudeE6;
		mLongitudeE6 = longitudeE6;
	}

	public int getLatitudeE6() {
		return mLatitudeE6;
	}

	public int getLongitudeE6() {
		return mLongitudeE6;
	}
}
