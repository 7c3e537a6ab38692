// Stand-in for the Baidu map SDK (not served here): a layer drawn over the map.
package com.baidu.mapapi;

import android.graphics.Canvas;

/**
 * 地图图层
 */
public abstract class Overlay {

	/** 画出本层；地图按 getOverlays() 的顺序画各层 */
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	/**
	 * 点击地图时由最上层往下问各层
	 * @return true 已处理，不再往下问
	 */
	public boolean onTap(GeoPoint p, MapView mapView) {
		return false;
	}
}
