// Stand-in for the Baidu map SDK (not served here): search. Only geocoding is used; it asks the host's
// android.location.Geocoder (which looks up off the UI thread) and answers on the main looper.
package com.baidu.mapapi;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.List;

/**
 * 搜索
 */
public class MKSearch {

	/** 地址解析服务不可用 */
	private static final int ERROR_SERVICE = 2;
	/** 找不到该地址 */
	private static final int ERROR_RESULT_NOT_FOUND = 100;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private Context mContext;
	private MKSearchListener mListener;

	public void init(BMapManager manager, MKSearchListener listener) {
		mContext = manager.mContext;
		mListener = listener;
	}

	/**
	 * 地址解析：主机的 Geocoder 在后台查，结果在主线程由 onGetAddrResult 送出
	 * @param address 地址
	 * @param city 城市，可为 null
	 */
	public void geocode(String address, String city) {
		if (!Geocoder.isPresent()) {
			answer(null, ERROR_SERVICE);
		} else if (TextUtils.isEmpty(address)) {
			answer(null, ERROR_RESULT_NOT_FOUND);
		} else {
			// Baidu's SDK asks its own geocoding service; this asks the host's Geocoder, so
			// results follow that service instead.
			new Geocoder(mContext).getFromLocationName(TextUtils.isEmpty(city) ? address : city + " " + address, 1,
					new Geocoder.GeocodeListener() {
						@Override
						public void onGeocode(List<Address> addresses) {
							if (addresses.isEmpty()) {
								answer(null, ERROR_RESULT_NOT_FOUND);
							} else {
								MKAddrInfo info = new MKAddrInfo();
								info.geoPt = new GeoPoint((int) (addresses.get(0).getLatitude() * 1E6),
										(int) (addresses.get(0).getLongitude() * 1E6));
								answer(info, 0);
							}
						}

						@Override
						public void onError(String errorMessage) {
							answer(null, ERROR_SERVICE);
						}
					});
		}
	}

	private void answer(final MKAddrInfo res, final int error) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mListener.onGetAddrResult(res, error);
			}
		});
	}
}
