// Stand-in for the Baidu map SDK (not served here): receives the host's location updates from MKLocationManager.
package com.baidu.mapapi;

import android.location.Location;

/**
 * 位置更新监听
 */
public interface LocationListener {

	public void onLocationChanged(Location location);
}
