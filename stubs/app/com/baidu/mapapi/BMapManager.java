// Stand-in for the Baidu map SDK (not served here): the map engine. It asks no map server, so the key is not
// sent; start() and stop() turn the host's location updates to MKLocationManager on and off.
package com.baidu.mapapi;

import android.content.Context;

/**
 * 地图引擎
 */
public class BMapManager {

	final Context mContext;
	private final MKLocationManager mLocationManager;

	public BMapManager(Context context) {
		mContext = context;
		mLocationManager = new MKLocationManager(context);
	}

	/**
	 * @param strKey 百度key：没有地图服务器，不发送
	 */
	public void init(String strKey, MKGeneralListener listener) {
	}

	public MKLocationManager getLocationManager() {
		return mLocationManager;
	}

	public void start() {
		mLocationManager.start();
	}

	public void stop() {
		mLocationManager.stop();
	}

	public void destroy() {
		mLocationManager.stop();
	}
}
