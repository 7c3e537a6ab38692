// Stand-in for the Baidu map SDK (not served here): passes the host's Android location updates (LocationManager,
// every enabled provider) to its listeners on the main looper while BMapManager is started.
package com.baidu.mapapi;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * 定位管理
 */
public class MKLocationManager {

	private final Context mContext;
	private final List<LocationListener> mListeners = new ArrayList<LocationListener>();
	/** 两次通知的最短间隔（毫秒） */
	private long mMinTime = 0;
	private boolean mStarted = false;

	/** 主机的位置更新转给各监听 */
	private final android.location.LocationListener mHostListener = new android.location.LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			for (LocationListener listener : new ArrayList<LocationListener>(mListeners)) {
				listener.onLocationChanged(location);
			}
		}
	};

	MKLocationManager(Context context) {
		mContext = context;
	}

	/**
	 * 设置通知间隔（秒）；主机只取最短间隔，最长间隔不用
	 */
	public void setNotifyInternal(int maxInternal, int minInternal) {
		mMinTime = minInternal * 1000L;
	}

	public void requestLocationUpdates(LocationListener listener) {
		mListeners.add(listener);
	}

	public void removeUpdates(LocationListener listener) {
		mListeners.remove(listener);
	}

	void start() {
		if (mStarted) {
			return;
		}
		mStarted = true;
		LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		for (String provider : manager.getProviders(true)) {
			// passive 只重复其他定位源的位置
			if (!LocationManager.PASSIVE_PROVIDER.equals(provider)) {
				try {
					manager.requestLocationUpdates(provider, mMinTime, 0, mHostListener, Looper.getMainLooper());
				} catch (SecurityException e) {
					// 没有定位权限：该定位源没有更新
				}
			}
		}
	}

	void stop() {
		if (mStarted) {
			mStarted = false;
			((LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(mHostListener);
		}
	}

	/** 各个可用定位源中最新的位置；没有则为 null */
	static Location lastKnownLocation(Context context) {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		for (String provider : manager.getProviders(true)) {
			try {
				Location location = manager.getLastKnownLocation(provider);
				if (location != null && (best == null || location.getTime() > best.getTime())) {
					best = location;
				}
			} catch (SecurityException e) {
				// 没有定位权限：该定位源没有位置
			}
		}
		return best;
	}
}
