package com.elnetro.peng.android.activity.hunt;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.Overlay;

/**
 * 标出找到的地址。The marker stands with its bottom centre on the point; a tap on it shows
 * MyMapActivity's pop view above the marker with the title (the key when there is no title), a tap
 * elsewhere hides it.
 */
public class OverItemT extends Overlay {

	private Drawable marker;
	private GeoPoint point;
	private String title;
	private String key;

	/**
	 * @param marker bounds already set by the caller (0, 0, width, height)
	 */
	public OverItemT(Drawable marker, Context context, GeoPoint point, String title, String key) {
		this.marker = marker;
		this.point = point;
		this.title = title;
		this.key = key;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		Point p = mapView.toPixels(point, null);
		Rect bounds = marker.getBounds();
		canvas.save();
		// Moves the origin so the marker's bottom centre sits on the point. For example, a 40x60
		// marker at pixel (200, 300) is drawn from (180, 240).
		canvas.translate(p.x - bounds.width() / 2, p.y - bounds.height());
		marker.draw(canvas);
		canvas.restore();
	}

	@Override
	public boolean onTap(GeoPoint p, MapView mapView) {
		Point tap = mapView.toPixels(p, null);
		Point at = mapView.toPixels(point, null);
		Rect bounds = marker.getBounds();
		// The hit box matches the drawn marker: half its width to each side, and from the point up
		// by its height. Screen y grows downward.
		if (Math.abs(tap.x - at.x) <= bounds.width() / 2 && tap.y <= at.y && tap.y >= at.y - bounds.height()) {
			// 弹出框的底边中点落在标记的顶上
			GeoPoint top = mapView.fromPixels(at.x, at.y - bounds.height());
			// These are MyMapActivity's static views, and that screen must set them before any tap
			// arrives.
			MyMapActivity.mMapView.updateViewLayout(MyMapActivity.mPopView, new MapView.LayoutParams(
					MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT, top,
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
			MyMapActivity.textView.setText(TextUtils.isEmpty(title) ? key : title);
			MyMapActivity.mPopView.setVisibility(View.VISIBLE);
			return true;
		}
		// A miss hides the pop view and returns false, which leaves the tap unhandled by this
		// overlay.
		MyMapActivity.mPopView.setVisibility(View.GONE);
		return false;
	}
}
