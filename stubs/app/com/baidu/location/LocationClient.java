// Stand-in for the Baidu location SDK's LocationClient (not served here). It asks no location server: it reports the
// host's last known Android location (the newest fix of the enabled providers, GPS only once openGPS() is called) and
// its address (android.location.Geocoder) in the SDK's JSON reply, or "InternetException" when there is no fix.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 定位客户端：start() 之后，每次 getLocation() 回复一次；设了定位间隔则按间隔回复。回复在主线程送给 ReceiveListener。
 */
public class LocationClient {

	/** 定位成功 */
	private static final String SUCCESS_CODE = "161";
	/** 没有位置时的回复 */
	private static final String NO_FIX = "InternetException";

	private final Context mContext;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final List<ReceiveListener> mReceiveListeners = new CopyOnWriteArrayList<ReceiveListener>();
	private final List<LocationChangedListener> mChangedListeners = new CopyOnWriteArrayList<LocationChangedListener>();

	private volatile boolean mStarted = false;
	private volatile boolean mOpenGPS = false;
	private int mTimeSpan = 0;
	/** 上一次回复的位置，只在主线程读写 */
	private Location mLastFix = null;

	/** 按定位间隔回复 */
	private final Runnable mTimer = new Runnable() {
		@Override
		public void run() {
			getLocation();
			mHandler.postDelayed(this, mTimeSpan);
		}
	};

	public LocationClient(Context context) {
		mContext = context;
	}

	/** 产品线名称：没有定位服务器，不发送 */
	public void setProdName(String prod) {
	}

	/** 坐标类型：按主机给的经纬度回复 */
	public void setCoorType(String coorType) {
	}

	/** 地址类型：总是回复详细地址 */
	public void setAddrType(String addrType) {
	}

	/** 服务模式：总是立刻回复 */
	public void setServiceMode(LocServiceMode serviceMode) {
	}

	public void openGPS() {
		mOpenGPS = true;
	}

	public void closeGPS() {
		mOpenGPS = false;
	}

	/**
	 * @param timeSpan 定位间隔（毫秒），0 为不按间隔回复
	 */
	public void setTimeSpan(int timeSpan) {
		mTimeSpan = timeSpan;
	}

	public void start() {
		if (!mStarted) {
			mStarted = true;
			if (mTimeSpan > 0) {
				mHandler.postDelayed(mTimer, mTimeSpan);
			}
		}
	}

	public void stop() {
		mStarted = false;
		mHandler.removeCallbacks(mTimer);
	}

	/**
	 * 请求一次定位；位置在主线程读取并送出（回复排在主线程的消息队列里）。
	 * @return 0 已请求，1 未 start()
	 */
	public int getLocation() {
		if (!mStarted) {
			return 1;
		}
		final boolean openGPS = mOpenGPS;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				Location fix = lastKnownLocation(openGPS);
				report(fix, fix == null ? NO_FIX : toJson(fix));
			}
		});
		return 0;
	}

	public void addRecerveListener(ReceiveListener listener) {
		mReceiveListeners.add(listener);
	}

	public void removeReceiveListeners() {
		mReceiveListeners.clear();
	}

	public void addLocationChangedlistener(LocationChangedListener listener) {
		mChangedListeners.add(listener);
	}

	public void removeLocationChangedLiteners() {
		mChangedListeners.clear();
	}

	/** 送出回复；位置变了再通知 LocationChangedListener。stop() 之后到达的回复丢弃。 */
	private void report(Location fix, String reply) {
		if (!mStarted) {
			return;
		}
		for (ReceiveListener listener : mReceiveListeners) {
			listener.onReceive(reply);
		}
		if (fix != null && (mLastFix == null || mLastFix.getLatitude() != fix.getLatitude()
				|| mLastFix.getLongitude() != fix.getLongitude())) {
			mLastFix = fix;
			for (LocationChangedListener listener : mChangedListeners) {
				listener.onLocationChanged();
			}
		}
	}

	/** 各个可用定位源中最新的位置；没有则为 null */
	private Location lastKnownLocation(boolean openGPS) {
		LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		for (String provider : manager.getProviders(true)) {
			if (!openGPS && LocationManager.GPS_PROVIDER.equals(provider)) {
				continue;
			}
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

	/** 该位置的详细地址；查不到则为空串 */
	private String addressOf(Location fix) {
		if (Geocoder.isPresent()) {
			try {
				List<Address> list = new Geocoder(mContext).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
				if (list != null && !list.isEmpty() && list.get(0).getMaxAddressLineIndex() >= 0) {
					return list.get(0).getAddressLine(0);
				}
			} catch (IOException e) {
				// 地址服务不可用
			}
		}
		return "";
	}

	/**
	 * {"result":{"error":"161","time":…},"content":{"radius":…,"point":{"x":经度,"y":纬度},"addr":{"detail":…}}}
	 */
	private String toJson(Location fix) {
		try {
			JSONObject result = new JSONObject();
			result.put("error", SUCCESS_CODE);
			result.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(fix.getTime())));
			JSONObject point = new JSONObject();
			point.put("x", String.valueOf(fix.getLongitude()));
			point.put("y", String.valueOf(fix.getLatitude()));
			JSONObject addr = new JSONObject();
			addr.put("detail", addressOf(fix));
			JSONObject content = new JSONObject();
			content.put("radius", String.valueOf(fix.getAccuracy()));
			content.put("point", point);
			content.put("addr", addr);
			JSONObject reply = new JSONObject();
			reply.put("result", result);
			reply.put("content", content);
			return reply.toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
