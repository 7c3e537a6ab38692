// Stand-in for the Baidu map SDK (not served here): marks the host's last known Android location as a blue dot.
package com.baidu.mapapi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;

/**
 * 我的位置图层
 */
public class MyLocationOverlay extends Overlay {

	private final Context mContext;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean mEnabled = false;

	public MyLocationOverlay(Context context, MapView mapView) {
		mContext = context;
		mPaint.setColor(0xFF1E6FD9);
	}

	public void enableMyLocation() {
		// Requests no location updates, unlike Baidu's overlay.
		mEnabled = true;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		Location location = mEnabled ? MKLocationManager.lastKnownLocation(mContext) : null;
		if (location != null) {
			Point p = mapView.toPixels(new GeoPoint((int) (location.getLatitude() * 1E6),
					(int) (location.getLongitude() * 1E6)), null);
			canvas.drawCircle(p.x, p.y, 8 * mapView.getResources().getDisplayMetrics().density, mPaint);
		}
	}
}
