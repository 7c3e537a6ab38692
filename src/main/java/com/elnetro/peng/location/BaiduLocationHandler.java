/*
 * Drives a LocationClient and turns its raw JSON replies into a LocationInfo. The constructor
 * applies the default configuration, registers this object as the receive listener, starts the
 * client and asks for a location, so results can arrive in onReceive as soon as construction ends.
 * A null or "InternetException" reply schedules up to four retries, each five seconds apart on a
 * new thread, and then stops the client and closes GPS. A reply whose result.error is "161" stops
 * the client and stores a new LocationInfo in a static field, which getLocationInfo returns. The
 * mIsStart and mOpenGPS flags keep start, stop and the GPS calls from repeating. Service mode,
 * time span and GPS can be changed only while the client is stopped.
 */
package com.elnetro.peng.location;

import com.baidu.location.LocServiceMode;
import com.baidu.location.LocationChangedListener;
import com.baidu.location.LocationClient;
import com.baidu.location.ReceiveListener;
import com.elnetro.peng.PengApplication;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 百度定位服务处理类
 * 
 * 百度定位SDK 使用说明： 1.调用setProdName()方法设置产品名称
 * 
 * 2.调用openGPS()开启GPS
 * 
 * 3.设置坐标类型，setCoorType()
 * 
 * 4.设置地点类型，setAddrType()
 * 
 * 6.设置定位服务类型，setServiceMode()
 * 
 * 7.不间断定位，isNotified()
 * 
 * 8.获取定位，locating()
 * 
 * 9.开启定位，start()
 * 
 * 10.关闭定位，stop()
 * 
 * 11.获得定位信息，getLocationInfo()
 * 
 */
public class BaiduLocationHandler implements BaiduLocation,
		LocationChangedListener, ReceiveListener {

	private static final String TAG = "BaiduLocationHandler";

	private static final String PROD = "PENG";
	private static final String COOR_TYPE = "bd09ll"; // 经度和纬度两个参数，可以是 gcj02
														// (国测局加密经纬度坐标)
														// bd09(bd-09坐标)
														// bd09ll(bd-09经纬度坐标)
	private static final String ADDR_TYPE = "detail";
	/**
	 * Error code that onReceive treats as success; any other code leaves locationInfo as it was.
	 */
	private static final String SUCCESS_CODE = "161";

	/**
	 * Static, so all instances share the last successful fix; it is null until the first success.
	 */
	private static LocationInfo locationInfo = null;
	/**
	 * Counts consecutive failed replies; any non-empty reply resets it to 0.
	 */
	private int getLocationCount = 0;

	private LocServiceMode mServiceMode = LocServiceMode.Immediat; // 立刻返回定位信息
	private LocationClient mLocClient;
	private String locationStr = null;

	private boolean mIsStart = false;
	private boolean mOpenGPS = false;
	private boolean isGetLocationInfo = true;

	/**
	 * By the time this returns, the client has been configured, started and asked for a location.
	 */
	public BaiduLocationHandler(LocationClient locClient) {
		mLocClient = locClient;
		setDefaultConfig();
	}

	@Override
	public void setProdName(String Prod) {
		mLocClient.setProdName(Prod);
	}

	@Override
	public void openGPS() {
		// GPS opens at most once and only before start.
		if (!mOpenGPS && !mIsStart) {
			mLocClient.openGPS();
			mOpenGPS = true;
		}
	}

	@Override
	public void closeGPS() {
		// Ignored while started, which is why onReceive calls stop before closeGPS.
		if (mOpenGPS && !mIsStart) {
			mLocClient.closeGPS();
			mOpenGPS = false;
		}
	}

	@Override
	public void setCoorType(String coorType) {
		mLocClient.setCoorType(coorType);
	}

	@Override
	public void setAddrType(String addrType) {
		mLocClient.setAddrType(addrType);
	}

	@Override
	public void setServiceMode(LocServiceMode serviceMode) {
		if (!mIsStart) {
			mLocClient.setServiceMode(serviceMode);
		}
	}

	@Override
	public void setTimeSpan(int timeSpan) {
		if (!mIsStart) {
			// The interval is given in seconds and converted to milliseconds, so 3 becomes 3000.
			mLocClient.setTimeSpan(timeSpan * 1000);
		}
	}

	@Override
	public void start() {
		if (!mIsStart) {
			mLocClient.start();
			mIsStart = true;
		}
	}

	@Override
	public void stop() {
		// Exceptions from the client are swallowed; if stop throws, mIsStart stays true.
		try {
			if (mIsStart) {
				mLocClient.stop();
				mIsStart = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public LocationInfo getLocationInfo() {
		return locationInfo;
	}

	/**
	 * 定位数据返回处理方法：
	 * 
	 * 101： 计算中
	 * 
	 * 161：百度定位
	 * 
	 * 162：离线定位
	 * 
	 * 指标错误，如下：
	 * 
	 * 501：prod参数不存在或值错误
	 * 
	 * 502：ver参数不存在或值错误
	 * 
	 * 503：qt参数不存在或值错误
	 * 
	 * 504：cuid参数不存在或值错误
	 * 
	 * 505：db中没有对应cuid或dpn或
	 * 
	 * 601：产品线授权异常
	 * 
	 * 602：请求数达到当日最大量
	 * 
	 * 603：请求的服务内容未在合法服务时间内提供
	 * 
	 * 801：数据操作回滚失败
	 * 
	 * 802：数据库操作异常
	 * 
	 * 902：WIFI定位失败，未找到基站信息
	 * 
	 * 904：WIFI定位未找到WIFI
	 * 
	 * 905：缺省基站信息（LAC-小区号）或WIFI信息
	 * 
	 * 906：GPS定位失败，无GPS信息
	 * 
	 * 907：IP定位失败，原因：3G或WIFI下无IP
	 * 
	 * 908：IP定位失败，原因：未找到数据
	 * 
	 * 909：IP定位失败，原因：请求IP非国内IP
	 * 
	 * 910：定位未知原因失败
	 */
	@Override
	public void onReceive(String receStr) {
		if (receStr == null || "InternetException".equals(receStr)) {
			// Failures one to four raise the count from 0 to 4 and each schedules a retry; the
			// fifth failure finds 4 and gives up.
			if (getLocationCount < 4) {
				getLocationCount++;
				// The five-second wait runs on its own thread so the callback thread is not
				// blocked.
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Thread.sleep(5000);
							locating();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}).start();
			} else {
				// Stop comes first so that closeGPS's not-started guard passes.
				stop();
				closeGPS();
			}
		} else {
			locationStr = receStr;

			try {
				JSONObject allJson;

				if (locationStr != null && !"".equals(locationStr)) {

					// Reset for any non-empty reply, even one that later fails to parse or is not
					// a success.
					getLocationCount = 0;
					allJson = new JSONObject(locationStr);
					if (allJson != null) {
						// org.json's getJSONObject and getString throw JSONException when a key is
						// missing; that ends parsing and is caught below.
						JSONObject result = allJson.getJSONObject("result");

						if (result != null && SUCCESS_CODE.equals(result.getString("error"))) {
							stop();
							// Replaces the previous fix before content is read, so a missing
							// content, point or addr key leaves it holding only the error and
							// time.
							locationInfo = new LocationInfo();
							locationInfo.setError(SUCCESS_CODE);
							locationInfo.setTime(result.getString("time"));

							JSONObject content = allJson
									.getJSONObject("content");
							if (content != null) {
								locationInfo.setRadius(content
										.getString("radius"));
								JSONObject point = content
										.getJSONObject("point");
								if (point != null) {
									locationInfo.setX(point.getString("x"));
									locationInfo.setY(point.getString("y"));

								}
								JSONObject addr = content.getJSONObject("addr");
								if (addr != null) {
									locationInfo.setDetail(addr
											.getString("detail"));
								}
								// Recorded only after radius, point and address have all been read
								// without an exception.
								PengApplication.getInstance().locateTime = System.currentTimeMillis();
							}
						}
					}
				}
			} catch (JSONException e) {
				// malformed location data is ignored
			}
		}
	}

	@Override
	public void onLocationChanged() {

	}

	@Override
	public void isNotified(Boolean isNotified) {
		if (isNotified) {
			// Registers this object for change callbacks; onLocationChanged does nothing.
			mLocClient.addLocationChangedlistener(this);
		} else {
			mLocClient.removeLocationChangedLiteners();
		}
	}

	@Override
	public void isGetLocationInfo(Boolean isGetLocationInfo) {
		if (isGetLocationInfo) {
			mLocClient.addRecerveListener(this);
		} else {
			mLocClient.removeReceiveListeners();
		}
	}

	@Override
	public void setDefaultConfig() {
		// GPS is opened and the service mode set before start, because both are refused once the
		// client is started.
		this.setProdName(PROD);
		this.setCoorType(COOR_TYPE);
		this.setAddrType(ADDR_TYPE);
		this.openGPS();
		this.setServiceMode(mServiceMode);
		// The field defaults to true, so this registers the handler as the receive listener.
		this.isGetLocationInfo(isGetLocationInfo);
		this.start();
		this.locating();
	}

	@Override
	public void locating() {
		// the returned status code is not used; results arrive via onReceive
		mLocClient.getLocation();
	}
}
