// Stand-in for the Baidu map SDK (not served here): the Activity that holds a MapView.
package com.baidu.mapapi;

import android.app.Activity;

/**
 * 显示地图的 Activity
 */
public abstract class MapActivity extends Activity {

	/** 地图引擎：占位地图不需要它 */
	public void initMapActivity(BMapManager manager) {
	}

	protected abstract boolean isRouteDisplayed();
}
