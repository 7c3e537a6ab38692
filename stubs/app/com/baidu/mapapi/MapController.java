// Stand-in for the Baidu map SDK (not served here): moves and zooms the MapView (no animation).
package com.baidu.mapapi;

/**
 * 地图控制
 */
public class MapController {

	private final MapView mMapView;

	MapController(MapView mapView) {
		mMapView = mapView;
	}

	/**
	 * @param zoomLevel 缩放级别，每级放大一倍
	 */
	public void setZoom(int zoomLevel) {
		mMapView.mZoom = zoomLevel;
		mMapView.refresh();
	}

	/** 以该点为地图中心（直接移过去） */
	public void animateTo(GeoPoint point) {
		mMapView.mCenter = point;
		mMapView.refresh();
	}
}
