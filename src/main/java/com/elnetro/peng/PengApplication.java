/*
 * Sets up the process-wide application state once on create. It records the device id, model, and
 * stored token and uuid into PengSettings static fields. It then sets caching and timeout limits
 * for image loading and analytics, and starts the push ServiceManager last. It also offers a
 * static instance and context, a five-thread pool, a static key-value map and location lookup
 * through a Baidu-backed BaiduLocation. A shake detector is included: RegisteAcceSensor starts
 * accelerometer events, RegisteShakeListener sets the single callback, and a qualifying shake
 * calls fire() at most once every five seconds. Any message sent to the handler posts the current
 * location with device identity.
 */
package com.elnetro.peng;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.BitmapAjaxCallback;
import com.baidu.location.LocationClient;
import com.google.gson.Gson;
import com.elnetro.peng.androidpn.client.ServiceManager;
import com.elnetro.peng.data.PostLocationRecord;
import com.elnetro.peng.db.DBHelper;
import com.elnetro.peng.location.BaiduLocation;
import com.elnetro.peng.location.BaiduLocationHandler;
import com.elnetro.peng.location.LocationInfo;
import com.elnetro.peng.task.PostLocationAsyncTask;
import com.mobclick.android.MobclickAgent;
import com.mobclick.android.UmengConstants;

import dalvik.system.VMRuntime;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PengApplication extends Application {

	/**
	 * Static, so stored values live for the whole process and are shared across activities.
	 * putKeyValue recreates the map if it is null.
	 */
	private static Map<String, Object> shareMap = new HashMap<String, Object>();
	private static PengApplication instance;

	/**
	 * Assigned in onCreate and null before it runs. The same holds for instance returned by
	 * getInstance.
	 */
	public static Context context;
	
	/**
	 * Runs at most five tasks at once. Further tasks passed to run wait in the pool's queue.
	 */
	private ExecutorService executorService = Executors.newFixedThreadPool(5);
	private BaiduLocation baiduLocation = null;
	public long locateTime = 0;

	/** 上传当前位置 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The message content is ignored. Any message builds a record, but nothing is posted
			// unless a location is available.
			PostLocationRecord record = new PostLocationRecord();
			record.setDevice(Build.MODEL);
			record.setImei(PengSettings.imei);
			record.setOs("android");
			record.setToken(PengSettings.token);
			record.setUuid(PengSettings.uuid);
			record.setVersion("4.3.0");
			Location location = getLastKnownSysLocation();
			if (null != location) {
				record.setLatitude(String.valueOf(location.getLatitude()));
				record.setLongitue(String.valueOf(location.getLongitude()));
				// Falls back to an empty string when Baidu has no location info.
				record.setAddress(getLocationInfo());
				// Only the first array element carries the record; the other two are null.
				new PostLocationAsyncTask(new Gson(), null).execute(new PostLocationRecord[]{record, null, null});
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		context 		= getApplicationContext();
		instance 		= this;
		// Done before anything else so that later database access has a context.
		DBHelper.initContext(context);
		
		// Asks the Dalvik runtime for a minimum heap of 6 * 1024 * 1024 = 6291456 bytes and a
		// target utilization of 0.75.
		VMRuntime.getRuntime().setMinimumHeapSize(CWJ_HEAP_SIZE);
		VMRuntime.getRuntime().setTargetHeapUtilization(TARGET_HEAP_UTILIZATION);
		
		// We need this to get the location
		baiduLocation = new BaiduLocationHandler(new LocationClient(this));
		// Device identity is resolved before stored preferences are read and before the service
		// starts.
		PengSettings.imei = getIMEI();
		PengSettings.model = getDeviceModel();
		SharedPreferences pref 	= getSharedPreferences("pengParamsSave", Context.MODE_PRIVATE);

		/** token */
		PengSettings.token = pref.getString("token", null);
		// Both stay null when they were never saved.
		PengSettings.uuid = pref.getString("uuid", null);
		setGlobalConfig();
		
		// Started last, after every PengSettings field above has been filled in.
		ServiceManager serviceManager = new ServiceManager(this);
		serviceManager.setNotificationIcon(R.drawable.notification);
		serviceManager.startService();
	}
	
	/**
	 * Run a task on the thread pool.
	 */
	public void run(Runnable task) {
		executorService.execute(task);
	}
	
	/**
	 * 初始化友盟
	 */
	private void initUMENG() {
		/** 关闭update缓存 */
		UmengConstants.enableCacheInUpdate = false;
		/** 友盟自定义错误报告 */
		MobclickAgent.onError(this);
		/** 友盟自动地址解析 */
		MobclickAgent.setAutoLocation(true);
		/** 开发模式 */
		MobclickAgent.setDebugMode(false);
		/** 友盟数据发送策略 */
		MobclickAgent.setDefaultReportPolicy(this, 2);
		/** 设置只有在WiFi情况下更新时才检测 */
		MobclickAgent.setUpdateOnlyWifi(true);
	}

	/**
	 * Sets a 2000000-pixel decode cap, which is roughly a 1600x1250 image, and a 16000 ms, or 16
	 * second, connection timeout.
	 */
	private void setGlobalConfig() {
		/** 友盟 */
		initUMENG();
		
		/** BitmapAjaxCallback */
		/** limit the number of concurrent network requests */
		AjaxCallback.setNetworkLimit(6);
		/** the maximum number of small images (icons) the memory cache should hold */
		BitmapAjaxCallback.setIconCacheLimit(10);
		/** the maximum number of images the memory cache should hold */
		BitmapAjaxCallback.setCacheLimit(30);
		/** Sets the max pixels the source bitmap will be decoded into */
		BitmapAjaxCallback.setMaxPixelLimit(2000000);
		/** set connection timeout */
		BitmapAjaxCallback.setTimeout(16000);
		
	}
	
	@Override
	public void onLowMemory() {
		// Frees the in-memory bitmap cache when the system reports low memory.
		BitmapAjaxCallback.clearCache();
	}
	
	/**
	 * 获得百度地图数据
	 */
	public BaiduLocation getBaiduLocationClient() {
		return baiduLocation;
	}
	
	/**
	 * 用百度地图数据为系统赋新值
	 */
	public Location getLastKnownSysLocation() {
		return getBaiduLocation();
	}
	
	/**
	 * Builds a Location with an empty provider name. Latitude comes from the info's Y string and
	 * longitude from its X string. An empty field leaves that coordinate at 0.0, so Y "39.9" with
	 * an empty X gives (39.9, 0.0). A non-numeric string throws NumberFormatException.
	 */
	private Location getBaiduLocation(){
		Location _location 		= null;
		// Relies on onCreate having set baiduLocation; returns null when there is no location info
		// yet.
		LocationInfo info		= baiduLocation.getLocationInfo();
		if (null != info) {
			_location 			= new Location("");
			if (!TextUtils.isEmpty(info.getY())) {
				_location.setLatitude(Double.valueOf(info.getY()));
			} 
			if(!TextUtils.isEmpty(info.getX())) {
				_location.setLongitude(Double.valueOf(info.getX()));
			}
		}
		return _location;
	}
	
	/**
	 * 根据经纬度获得文字信息
	 */
	public String getLocationInfo() {
		// The info is fetched twice, once for the check and once to read the detail text.
		if (null  != baiduLocation && null != baiduLocation.getLocationInfo()) {
			return baiduLocation.getLocationInfo().getDetail();
		}
		return "";
	}
	
	/**
	 * Tries three sources in order. First the telephony device id, if it has a character other
	 * than '0'. Then the Wi-Fi MAC address with its colons removed. Finally a random UUID.
	 */
	private String getIMEI() {
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String imei = telephonyManager.getDeviceId();
		// Also false when the id is null or empty, so both fallback conditions below hold in that
		// case.
		boolean isImei = check(imei);
		
		if(!TextUtils.isEmpty(imei)){
			isImei = check(imei);
			if(isImei)
				return imei;
		}
		
		if(TextUtils.isEmpty(imei) || isImei == false){
			WifiManager wifiMan = (WifiManager) getSystemService(Context.WIFI_SERVICE);
			if(null != wifiMan){
				WifiInfo wifiInf = wifiMan.getConnectionInfo();
				if(null != wifiInf && null != wifiInf.getMacAddress()){
					imei = wifiInf.getMacAddress().replaceAll(":", "");
					return imei;
				}
			}
		}
		
		// Any path reaching here had no usable device id and no MAC address. A new random UUID is
		// therefore used, which is 32 hex digits once its dashes are removed. This method does not
		// save it.
		if(TextUtils.isEmpty(imei) || isImei == false){
			imei = UUID.randomUUID().toString().replaceAll("-", "");
		}
		
		return imei;
	}
	
	/**
	 * Returns true only for a non-empty string with at least one character other than '0'. For
	 * example "000" gives false, "0001" gives true, and null gives false.
	 */
	private boolean check(String str) {
		if(!TextUtils.isEmpty(str)){
			for(int i = 0 ; i < str.length() ; i++){
				if(str.charAt(i) != '0'){
					return true;
				}
			}
		}
		return false;
	}
	
	private String getDeviceModel(){
		return Build.MODEL;
	}

	public static PengApplication getInstance() {
		return instance;
	}

	public void putKeyValue(String key, Object value) {
		if (shareMap == null) {
			shareMap = new HashMap<String, Object>();
		}
		shareMap.put(key, value);
	}

	public Object getValueByKey(String key) {
		if (shareMap != null) {
			return shareMap.get(key);
		} else {
			return null;
		}
	}

	public Vibrator getVibrator() {
		return (Vibrator) getSystemService(VIBRATOR_SERVICE);
	}

	public SensorManager getSensorManager() {
		return (SensorManager) getSystemService(SENSOR_SERVICE);
	}

	private SensorEventListener sensorEventListener = new SensorEventListener() {
		private float lx;
		private float ly;
		private float lz;
		private long lastfiretime = 0;

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
			return;
		}

		@Override
		public void onSensorChanged(SensorEvent event) {
			// All-zero last values mean no baseline yet, so the first reading only sets it.
			if ((lx == 0) && (ly == 0) && (lz == 0)) {
				lx = Math.abs(event.values[0]);
				ly = Math.abs(event.values[1]);
				lz = Math.abs(event.values[2]);
			} else {
				float x = Math.abs(event.values[0]);
				float y = Math.abs(event.values[1]);
				float z = Math.abs(event.values[2]);

				// Sums the per-axis change in absolute acceleration against a threshold of 22. For
				// example, last (0.5, 9.8, 0.3) and now (12, 15, 6) give 11.5 + 5.2 + 5.7 = 22.4,
				// which fires.
				float change = Math.abs(lx - x) + Math.abs(ly - y) + Math.abs(lz - z);
				if (change > getShakeSensiveValue()) {
					// Debounces to at most one fire every 5000 ms.
					if (lastfiretime == 0 || (System.currentTimeMillis() - lastfiretime > 5 * 1000)) {
						LogUtil.logD("BanditTest", "fireOnShake..............");
						lastfiretime = System.currentTimeMillis();
						fireOnShake();
					}
				}
				// The baseline moves on every event, so the change is measured between consecutive
				// samples, not from rest.
				lx = x;
				ly = y;
				lz = z;
			}

		}

	};

	private AndroidAcceloListener acceloListener;

	/**
	 * Holds a single listener; a new registration replaces the previous one.
	 */
	public void RegisteShakeListener(AndroidAcceloListener acceloListener) {
		this.acceloListener = acceloListener;
	}

	public void UnRegisteShakeListener() {
		this.acceloListener = null;
	}

	public void RegisteAcceSensor() {
		SensorManager sensorManager = getSensorManager();
		Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

		// Events keep arriving at game rate until UnRegisteAcceSensor. A shake fires only if a
		// listener is also registered.
		sensorManager.registerListener(sensorEventListener, sensor, SensorManager.SENSOR_DELAY_GAME);
	}

	public void UnRegisteAcceSensor() {
		SensorManager sensorManager = getSensorManager();
		Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// Removes this listener from every sensor it was registered for.
		sensorManager.unregisterListener(sensorEventListener);
	}

	/**
	 * Reads the listener at fire time, so a shake after UnRegisteShakeListener does nothing.
	 */
	private synchronized void fireOnShake() {
		if (acceloListener != null)
			acceloListener.fire();
	}

	private int getShakeSensiveValue() {
		int maxV = 30;

		// Always yields 30 - 8 = 22.
		return maxV - 8;
	}

	private static final int CWJ_HEAP_SIZE = 6 * 1024 * 1024 ;
	private static final float TARGET_HEAP_UTILIZATION = 0.75f;
}
