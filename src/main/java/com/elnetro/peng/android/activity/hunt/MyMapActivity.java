/*
 * Shows on a map the place found by geocoding the "key" extra within the "city" extra, and labels
 * it with the "title" extra. onCreate sets up the map manager, the own-location overlay and a
 * hidden popup, then starts the geocode. The result comes back in onGetAddrResult, which adds a
 * marker overlay and animates the map to it. The manager and location updates are started in
 * onResume, stopped in onPause and released in onDestroy.
 */
package com.elnetro.peng.android.activity.hunt;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.LocationListener;
import com.baidu.mapapi.MKAddrInfo;
import com.baidu.mapapi.MKBusLineResult;
import com.baidu.mapapi.MKDrivingRouteResult;
import com.baidu.mapapi.MKPoiResult;
import com.baidu.mapapi.MKSearch;
import com.baidu.mapapi.MKSearchListener;
import com.baidu.mapapi.MKSuggestionResult;
import com.baidu.mapapi.MKTransitRouteResult;
import com.baidu.mapapi.MKWalkingRouteResult;
import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MapController;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.MyLocationOverlay;
import com.baidu.mapapi.Overlay;
import com.elnetro.peng.R;

import java.util.List;

public class MyMapActivity extends MapActivity {
	/**
	 * These static fields are set in onCreate and are held by the class, not by each instance, so
	 * they keep the last activity's views.
	 */
	static View mPopView = null;
	static MapView mMapView = null;
	private String key;
	private String city;
	private String title;
	private MKSearch mSearch;
	private List<Overlay> overlays;
	private LocationListener locationListener;
	private MyLocationOverlay myLocationOverlay;
	MapController mapController;
	static TextView textView;
	OverItemT overitem = null;
	BMapManager mBMapMan = null;
	String mStrKey = "YOUR_BAIDU_MAP_KEY";// 百度key
	boolean m_bKeyRight = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The extras are read before super.onCreate; key is the address text sent to geocode, and
		// title is used for both the title bar and the marker.
		Intent intent = getIntent();
		key = intent.getStringExtra("key");
		city = intent.getStringExtra("city");
		title = intent.getStringExtra("title");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mapviewdemo);

		TextView titleTextView = (TextView) findViewById(R.id.titleText);
		titleTextView.setText(title);
		Button backButton = (Button) findViewById(R.id.btn_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The manager must be initialised with the key before initMapActivity and before the map
		// view or MKSearch use it.
		mBMapMan = new BMapManager(this);
		mBMapMan.init(mStrKey, new MyGeneralListener());
		 mBMapMan.getLocationManager().setNotifyInternal(10, 5);
		 super.initMapActivity(mBMapMan);
		mMapView = (MapView) findViewById(R.id.bmapView);
		mMapView.setBuiltInZoomControls(true);
		mMapView.setDrawOverlayWhenZooming(true);

		myLocationOverlay = new MyLocationOverlay(this, mMapView);
		myLocationOverlay.enableMyLocation();
		overlays = mMapView.getOverlays();
		// The overlay list is cleared first so the own-location overlay is the only one until the
		// geocoded marker is added.
		overlays.clear();
		overlays.add(myLocationOverlay);

		// The popup is attached to the map with a null geo point and top-left gravity and starts
		// hidden; textView keeps its name label for later use.
		mPopView = super.getLayoutInflater().inflate(R.layout.map_popview, null);
		mMapView.addView(mPopView, new MapView.LayoutParams(
				MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT, null,
				Gravity.TOP | Gravity.LEFT));
		mPopView.setVisibility(View.GONE);
		textView = (TextView) mPopView.findViewById(R.id.map_shop_name);

		mapController = mMapView.getController();
		mapController.setZoom(16);
		mMapView.setSatellite(false);

		mSearch = new MKSearch();
		mSearch.init(mBMapMan, new MKSearchListener() {

			@Override
			public void onGetWalkingRouteResult(MKWalkingRouteResult res,
												int error) {
			}

			@Override
			public void onGetTransitRouteResult(MKTransitRouteResult res,
												int error) {
			}

			@Override
			public void onGetSuggestionResult(MKSuggestionResult res, int error) {
			}

			@Override
			public void onGetPoiResult(MKPoiResult res, int type, int error) {
				// Only failure is reported here (non-zero error or null result), and a successful
				// POI result is ignored; the geocode call in this file delivers to onGetAddrResult
				// instead.
				if (error != 0 || res == null) {
					Toast.makeText(MyMapActivity.this, "解析失败",
							Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onGetDrivingRouteResult(MKDrivingRouteResult res,
												int error) {
			}

			@Override
			public void onGetBusDetailResult(MKBusLineResult res, int error) {
			}

			@Override
			public void onGetAddrResult(MKAddrInfo res, int error) {
				if (error != 0) {
					Toast.makeText(MyMapActivity.this,
							"解析地理位置失败", Toast.LENGTH_LONG).show();
				} else {
					// The drawable needs bounds before an overlay can draw it, so they are set to
					// its intrinsic size.
					Drawable marker = getResources().getDrawable(
							R.drawable.map_pic);
					marker.setBounds(0, 0, marker.getIntrinsicWidth(),
							marker.getIntrinsicHeight());
					mMapView.getOverlays().add(
							new OverItemT(marker, MyMapActivity.this, res.geoPt,
									title, key));
					mapController.animateTo(res.geoPt);
				}
			}
		});

		// The listener ignores updates, but it gives onResume and onPause a listener object to
		// register and remove.
		locationListener = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {

			}
		};

		// geocode is asynchronous, so the marker appears only when onGetAddrResult runs with error
		// 0.
		mSearch.geocode(key, city);
	}

	@Override
	protected void onPause() {
		// The null check covers the case where onDestroy has already cleared the manager.
		if (mBMapMan != null) {
			mBMapMan.getLocationManager().removeUpdates(locationListener);
			mBMapMan.stop();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		// This relies on onCreate having set mBMapMan, and it registers the listener that onPause
		// removes.
		mBMapMan.getLocationManager().requestLocationUpdates(locationListener);
		mBMapMan.start();
		super.onResume();
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	@Override
	protected void onDestroy() {
		if (mBMapMan != null) {
			mBMapMan.destroy();
			mBMapMan = null;
		}
		super.onDestroy();
	}
}
