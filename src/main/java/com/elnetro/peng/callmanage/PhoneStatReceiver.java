/*
 * Shows caller information while an incoming call rings, and again after hang-up. onReceive
 * handles only non-outgoing broadcasts that carry the caller number, and only while the
 * "isCallFlag" preference is true. On RINGING it starts a worker thread that runs init: init tries
 * the local database first and then, if the network check passes, an HTTP lookup. Each hit reaches
 * the handler as message 2, which opens GalaxyNoteReceiverViewActivity and schedules a 30-second
 * dismissal. On IDLE it sets GalaxyNoteConstant.isCancel and posts message 0 or -1. The static
 * fields here and the GalaxyNoteConstant statics carry state between these steps.
 */
package com.elnetro.peng.callmanage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.elnetro.peng.LogUtil;
import com.elnetro.peng.data.Contact;
import com.elnetro.peng.data.GetCardByPhoneNoRecord;
import com.elnetro.peng.data.GetCardByPhoneNoRecordResponse;
import com.elnetro.peng.data.GetCardByPhoneNoRecordResponseData;
import com.elnetro.peng.db.DBHelper;
import com.elnetro.peng.http.HttpHelper;
import com.elnetro.peng.task.GetCardByPhoneNoAsyncTask;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class PhoneStatReceiver extends BroadcastReceiver {

	/**
	 * True from RINGING until the next outgoing-call broadcast; IDLE acts only when it is true, so
	 * ending an outgoing call posts nothing to the handler.
	 */
	private static boolean incomingFlag = false;
	/**
	 * Captured at RINGING; init reads it for the lookup, and handler case 0 passes it to the
	 * activity.
	 */
	private static String incoming_number = null;
	/**
	 * Re-read from the preferences on every non-outgoing broadcast, default true; false skips all
	 * call handling.
	 */
	private boolean isCallFlag = true;
	/**
	 * Static, so removePengWindowView cancels the 30-second dismissal that case 2 scheduled,
	 * whichever receiver instance runs it.
	 */
	private static Timer timer;
	/**
	 * Assigned before run() is called, because init and the network thread read uuid and token
	 * from it.
	 */
	private SharedPreferences settings;
	private DBHelper dbHelper;
	private Context context;
	/**
	 * The broadcast intent itself; handler cases 0 and 2 retarget this same object to the activity
	 * and add extras to it, rather than building a new intent.
	 */
	private Intent intent;
	private GetCardByPhoneNoAsyncTask task = null;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)) {// 如果是去电
			incomingFlag = false;
		} else if (intent.hasExtra(TelephonyManager.EXTRA_INCOMING_NUMBER)) {// 非去电即来电
			// Since Android 9 an app holding READ_CALL_LOG gets each phone state twice, the second
			// copy without the number; only the copy with the number is handled.
			// Reset on every non-outgoing broadcast so a lookup started for this call can still
			// post its result; IDLE sets it back to true.
			GalaxyNoteConstant.isCancel = false;
			// The "pengParamsSave" preferences supply isCallFlag here, and uuid and token to the
			// worker threads.
			settings = context.getSharedPreferences("pengParamsSave", Context.MODE_PRIVATE);
			isCallFlag = settings.getBoolean("isCallFlag", true);
			if (isCallFlag) {
				TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				this.context = context;
				this.intent = intent;
				// Uses the current state from TelephonyManager, not the state extra; OFFHOOK and
				// any other state fall to default and do nothing.
				switch (tm.getCallState()) {
				case TelephonyManager.CALL_STATE_RINGING: //电话状态：响铃
					// Clears any overlay and timer left from an earlier call before the new lookup
					// can post message 2.
					removePengWindowView();
					CallLinearLayout.pressX = 0;
					incomingFlag = true;//标识当前是来电
					// This literal is the key that TelephonyManager.EXTRA_INCOMING_NUMBER holds,
					// which the enclosing branch has already checked for.
					incoming_number = intent.getStringExtra("incoming_number");
					// This class's private run(), which moves the database and network work off
					// the receiving thread.
					run();
					break;
				case TelephonyManager.CALL_STATE_IDLE://电话状态：空闲
					if (incomingFlag) {//判断：挂断电话
						// From here on, case 2 and the network thread drop any lookup result that
						// arrives after the call has ended.
						GalaxyNoteConstant.isCancel = true;
						// Message 0 happens only after a network hit (isNeedChangeCard true) whose
						// server data set ucallflag to 1; a local-database hit sets ucallflag to 0
						// and isNeedChangeCard to false, so it takes -1.
						if(GalaxyNoteConstant.isNeedChangeCard && GalaxyNoteConstant.ucallflag == 1) {
							handler.sendEmptyMessage(0);
						} else {
							handler.sendEmptyMessage(-1);
						}
					}
					 break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Created with no Looper argument, so it runs on the looper of the thread that builds the
	 * receiver; the worker threads and the Timer post here. Cases: -1 clears state, 0 shows the
	 * after-call screen, 1 dismisses, 2 shows the ringing-time screen.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -1:
				GalaxyNoteConstant.friendName = "";
				GalaxyNoteConstant.isNeedChangeCard = false;
				removePengWindowView();
				break;
			case 0 : 
				removePengWindowView();
				// With an empty friendName nothing is launched, and isNeedChangeCard keeps its
				// value.
				if(!TextUtils.isEmpty(GalaxyNoteConstant.friendName)) {
					intent.setClass(context, GalaxyNoteReceiverViewActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_USER_ACTION | Intent.FLAG_FROM_BACKGROUND);
					// Flag 2 marks the after-call launch, while case 2 puts flag 1.
					intent.putExtra("flag", 2);
					intent.putExtra("incoming_number", incoming_number);
					context.startActivity(intent);
					GalaxyNoteConstant.isNeedChangeCard = false;
				}
				break;
			case 1:
				removePengWindowView();
				break;
			case 2 :
				// A result that is still queued when IDLE sets isCancel is dropped here.
				if(!GalaxyNoteConstant.isCancel) {
					GetCardByPhoneNoRecordResponse getCardByPhoneNoRecordResponse = (GetCardByPhoneNoRecordResponse) msg.obj;
					if(getCardByPhoneNoRecordResponse != null && getCardByPhoneNoRecordResponse.getData() != null) {
						intent.setClass(context, GalaxyNoteReceiverViewActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_USER_ACTION | Intent.FLAG_FROM_BACKGROUND);
						Bundle bundle = new Bundle();
						GalaxyNoteConstant.currentContact = getCardByPhoneNoRecordResponse.getData().getContact();
						// Stored statically because the IDLE branch in onReceive reads ucallflag
						// to choose between message 0 and -1.
						GalaxyNoteConstant.ucallflag = getCardByPhoneNoRecordResponse.getData().getUcallflag();
						bundle.putSerializable("contact", GalaxyNoteConstant.currentContact);
						intent.putExtras(bundle);
						intent.putExtra("flag", 1);
						context.startActivity(intent);
						// A new Timer per shown result, replacing the static reference; after
						// 30000 ms it posts message 1 to remove the overlay.
						timer = new Timer();  
						timer.schedule(new TimerTask() {
							public void run() {
								handler.sendEmptyMessage(1);
							}
						}, 30000);
					} else {
						// No data, so IDLE will take the -1 path.
						GalaxyNoteConstant.isNeedChangeCard = false;
					}
				}
				break;
			}
		}
	};

	/**
	 * Cancels the pending dismissal, then removes the overlay. Both window fields are nulled after
	 * removal, so a second call finds wm null and does nothing.
	 */
	private void removePengWindowView() {
		if(timer != null) {
			timer.cancel();
		}
		if (GalaxyNoteConstant.wm != null) {
			GalaxyNoteConstant.wm.removeView(GalaxyNoteConstant.overlay);
			GalaxyNoteConstant.overlay.setVisibility(View.INVISIBLE);
			GalaxyNoteConstant.wm = null;
			GalaxyNoteConstant.overlay = null;
		}
	}

	/**
	 * Gives the worker thread a Looper because init may run code that needs one; the looper is
	 * quit once init has run, so Looper.loop() returns and the thread ends after each call.
	 */
	private void run() {
		new Thread() {
			@Override
			public void run() {
				//为该线程准备Looper
				Looper.prepare();
				init(context);
				Looper.myLooper().quit();
				Looper.loop();
			}
		}.start();
	}

	/**
	 * Runs on the worker thread. It does nothing unless a non-empty uuid is saved. A local contact
	 * with a display name is wrapped in a response with ucallflag 0 and posted as message 2, with
	 * no network use; otherwise the server is queried. Any exception is swallowed, so a failure
	 * shows nothing.
	 */
	private void init(Context context) {
		try {
			dbHelper = DBHelper.getInstance();
			String uuid = settings.getString("uuid", null);
			if (!TextUtils.isEmpty(uuid)) {
				Contact callerContact = dbHelper.getContactByPhoneNo(incoming_number);
				if (callerContact != null && !TextUtils.isEmpty(callerContact.getDisplayName())) {
					Message msg = new Message();
					msg.what = 2;
					GetCardByPhoneNoRecordResponse response = new GetCardByPhoneNoRecordResponse();
					GetCardByPhoneNoRecordResponseData byPhoneNoRecordResponseData = new GetCardByPhoneNoRecordResponseData();
					byPhoneNoRecordResponseData.setUcallflag(0);
					byPhoneNoRecordResponseData.setContact(callerContact);
					response.setData(byPhoneNoRecordResponseData);
					msg.obj = response;
					handler.sendMessage(msg);
					// Cleared after a local hit so that a true value left by an earlier call
					// cannot send IDLE to message 0.
					GalaxyNoteConstant.isNeedChangeCard = false;
				} else {
					if (isConnectInternet()) {
						// Starts yet another thread, so init and its looper thread finish without
						// waiting for the HTTP reply.
						doGetCardByPhoneNo(incoming_number);
					}
				}
			}
		} catch (Exception e) {}
	}
	
	/**
	 * The request is wrapped under the key "GetCardByPhoneNoRecord", so the posted JSON is
	 * {"GetCardByPhoneNoRecord": {imei, device, os, version, uuid, token, mobile}}. The call to
	 * httpPostJson blocks this thread until the reply arrives.
	 */
	private void doGetCardByPhoneNo(final String mobile) {
		new Thread() {
			public void run() {
				try {
					GetCardByPhoneNoRecord params = new GetCardByPhoneNoRecord();
					params.setImei(GalaxyNoteConstant.getIMEI(context));
					params.setDevice(android.os.Build.MODEL);
					params.setOs("android");
					params.setVersion("4.3.0");
					params.setUuid(settings.getString("uuid", null));
					params.setToken(settings.getString("token", null));
					params.setMobile(mobile);
					Map<String, Object> paramsMap = new HashMap<String, Object>();
					paramsMap.put("GetCardByPhoneNoRecord", params);
					Gson gson = new Gson();
					String receiveJson = HttpHelper.getInstance().httpPostJson("/ws/contact/getcardbyphoneno", gson.toJson(paramsMap));
					LogUtil.logD("PengAsyncTask", "---GetCardByPhoneNoRecord---");
					LogUtil.logD("PengAsyncTask", "---GetCardByPhoneNoRecord receiveJson---"+receiveJson);
					LogUtil.logD("PengAsyncTask", "isCancel = " + GalaxyNoteConstant.isCancel);
					// Gson returns null for a null input string, and the null check below then
					// drops it.
					GetCardByPhoneNoRecordResponse response = gson.fromJson(receiveJson, GetCardByPhoneNoRecordResponse.class);
					
					// isCancel is checked after the blocking request, so a reply that arrives
					// after hang-up is not posted at all.
					if(response != null && response.getData() != null && ! GalaxyNoteConstant.isCancel) {
						Contact contact = response.getData().getContact();
						if (  contact!= null && contact.getDisplayName() != null) {
							// Set before posting so that, at IDLE, the after-call screen can
							// appear when ucallflag is 1.
							GalaxyNoteConstant.isNeedChangeCard = true;
							Message msg   = new Message(); 
							msg.what = 2;
							msg.obj  = response; 
							handler.sendMessage(msg);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	/**
	 * Returns true only for a connected Wi-Fi network, or for a connected mobile network of
	 * subtype UMTS, HSDPA, EVDO_0 or EVDO_A that is not roaming. For example, LTE gives false, so
	 * init skips the server lookup.
	 */
	protected boolean isConnectInternet() {
		boolean result = false;
		ConnectivityManager mConnectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		TelephonyManager mTelephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		NetworkInfo info = mConnectivity.getActiveNetworkInfo();
		if (info != null) {
			int netType = info.getType();
			int netSubType = info.getSubtype();
			if (netType == ConnectivityManager.TYPE_WIFI) {
				result = info.isConnected();
			} else if (netType == ConnectivityManager.TYPE_MOBILE && netSubType == TelephonyManager.NETWORK_TYPE_UMTS && !mTelephony.isNetworkRoaming()) {
				result = info.isConnected();
			} else if (netType == ConnectivityManager.TYPE_MOBILE && netSubType == TelephonyManager.NETWORK_TYPE_HSDPA && !mTelephony.isNetworkRoaming()) {
				result = info.isConnected();
			} else if (netType == ConnectivityManager.TYPE_MOBILE && netSubType == TelephonyManager.NETWORK_TYPE_EVDO_0 && !mTelephony.isNetworkRoaming()) {
				result = info.isConnected();
			} else if (netType == ConnectivityManager.TYPE_MOBILE && netSubType == TelephonyManager.NETWORK_TYPE_EVDO_A && !mTelephony.isNetworkRoaming()) {
				result = info.isConnected();
			}
		}
		return result;
	}
	
}
