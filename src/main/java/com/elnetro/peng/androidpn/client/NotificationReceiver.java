/*
 * Receives the SHOW_NOTIFICATION broadcast, reads its message extra as a JSON object, and posts a
 * status-bar notification for push types 5 and 9. onReceive stores its Context in a field before
 * anything else, because sendNotify reads that field to reach the NotificationManager. Each getter
 * parses the message string again with JSONObject and returns a default if parsing fails or the
 * key is missing: "0" for pushtype and null for the others. Tapping the notification opens
 * WelcomeActivity, and a type 9 notification also adds a startJob extra.
 */
package com.elnetro.peng.androidpn.client;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.elnetro.peng.PengSettings;
import com.elnetro.peng.R;
import com.elnetro.peng.android.activity.WelcomeActivity;
import com.elnetro.peng.data.CardsFromPushRecord;
import com.elnetro.peng.data.CardsFromPushRecordResponse;
import com.elnetro.peng.http.HttpHelper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is to notify user of messages received from the server via XMPP.
 */
public final class NotificationReceiver extends BroadcastReceiver {

    private static final String LOGTAG = "NotificationReceiver";

    private Context context;

    public NotificationReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Log.d(LOGTAG, "NotificationReceiver.onReceive()...");
            String action = intent.getAction();
            // This must run before sendNotify, which takes no Context parameter and reads this
            // field instead.
            this.context = context;
            if ("org.androidpn.client.SHOW_NOTIFICATION".equals(action)) {
                String message = intent
                        .getStringExtra("NOTIFICATION_MESSAGE");
                if (!TextUtils.isEmpty(message)) {
                    Log.d(LOGTAG, "message = " + message);
                    // {"pushtype":"9","title":"x"} gives 9. A missing pushtype yields "0", which
                    // matches neither branch. A non-numeric value makes parseInt throw, and the
                    // surrounding try ends the method.
                    int pushtype = Integer.parseInt(getPushtype(message));
                    // The JSON title becomes the notification's body text, and the fixed app name
                    // is passed as its title. The value is null when the key is absent.
                    String title = getTitle(message);
                    // The push type is passed as the notification id, and that id selects the tap
                    // target, the PendingIntent request code and the notification slot.
                    if (pushtype == 5) {
                        sendNotify(pushtype, "名片碰碰", title);
                    } else if (pushtype == 9) {
                        sendNotify(pushtype, "名片碰碰", title);
                    }
                }
            } else if ("org.androidpn.client.NOTIFICATION_CLICKED".equals(action)) {
            }
            
        } catch (Exception e) {
        	
        }
    }

    
    //调用接口，获取联系人
    private void getContactFromPush(final String message){
    	new Thread(){
    		@Override
    		public void run() {
    			String pushtype = getPushtype(message);
    			String paramid = getParamid(message);
    			String paramid2 = getParamid2(message);
    			String title = getTitle(message);

    			CardsFromPushRecord params = new CardsFromPushRecord();
    			params.setImei(PengSettings.imei);
    			params.setDevice(Build.MODEL);
    			params.setOs("android");
    			params.setVersion("4.3.0");
    			params.setUuid(PengSettings.uuid);
    			params.setToken(PengSettings.token);
    			params.setPushtype(pushtype);
    			params.setParamid(paramid);
    			params.setParamid2(paramid2);
    			
    			Gson gson = new Gson();
    			Map<String, Object> paramsMap = new HashMap<String, Object>();
    			paramsMap.put("CardsFromPushRecord", params);
    			
    			try {
    				HttpHelper httpHelper = HttpHelper.getInstance();
    				String receiveJson = httpHelper.httpPostJson("/ws/contact/getcardsfrompush", gson.toJson(paramsMap));
    				com.elnetro.peng.LogUtil.print("---CardsFromPushRecord---"+gson.toJson(paramsMap));
    				com.elnetro.peng.LogUtil.print("---CardsFromPushRecord receiveJson---"+receiveJson);
    				CardsFromPushRecordResponse response = gson.fromJson(receiveJson, CardsFromPushRecordResponse.class);
    				if (response != null) {
    					 if ("5".equals(pushtype)) {
    						sendNotify(5,"名片碰碰",title);
    					} else if("9".equals(pushtype)){
    						sendNotify(9,"名片碰碰",title);
    					} 
    				}
    			} catch (ClientProtocolException e) {
    				e.printStackTrace();
    			} catch (IOException e) {
    				e.printStackTrace();
    			}
    		}
    	}.start();
    }

    

    //消息栏显示
    private void sendNotify(int notifyId ,String title ,String message) {
    	try {
			// context is the one stored by the most recent onReceive.
			NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(
					           Context.NOTIFICATION_SERVICE);

			Notification notification = new Notification(R.drawable.notification, "名片碰碰",
			                   System.currentTimeMillis());
			// AUTO_CANCEL removes the notification once it is tapped.
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			notification.defaults = Notification.DEFAULT_LIGHTS;
			// The |= adds the default sound to the default lights instead of replacing them.
			notification.defaults |= Notification.DEFAULT_SOUND;


			Intent notificationIntent = null;
			if (notifyId == 5) {
				notificationIntent = new Intent(context, WelcomeActivity.class);
				// NEW_TASK is needed to start an activity from a receiver's non-activity Context.
				// CLEAR_TOP brings back an existing WelcomeActivity by clearing the activities
				// above it.
				notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			} else if (notifyId == 9) {
				notificationIntent = new Intent(context, WelcomeActivity.class);
				// This extra is the only thing WelcomeActivity receives that separates a type 9
				// tap from a type 5 tap.
				notificationIntent.putExtra("startJob", true);
				notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			}

			// The id is the request code: each type keeps its own PendingIntent and its extras,
			// such as "startJob", not the one an earlier push of the other type left. For
			// any id other than 5 or 9 the intent is null.
			PendingIntent contentIntent = PendingIntent.getActivity(context, notifyId, notificationIntent, 0);

			// Fills the expanded view with the app name as the title and the JSON title as the
			// text, and sets the intent fired on a tap.
			notification.setLatestEventInfo(context, title, message, contentIntent);

			// Because the id is the push type, a new push of the same type replaces the earlier
			// notification rather than adding a second one.
			mNotificationManager.notify(notifyId, notification);
    	} catch (Exception e) {
    	
    	}
	}
    
    //从消息JSON中取出标题
    private String getTitle(String message){
    	// Null stays as the result when the message is not JSON or lacks "title", because
    	// JSONObject.getString throws on a missing key.
    	String title = null;
    	try {
			JSONObject jsonObj = new JSONObject(message);
			title = jsonObj.getString("title");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return title;
    }
    
    private String getPushtype(String message){
    	// "0" matches no handled type, so onReceive shows nothing when the pushtype can't be read.
    	String pushtype = "0";
    	try {
			JSONObject jsonObj = new JSONObject(message);
			// getString also accepts a JSON number, so {"pushtype":5} yields "5".
			pushtype = jsonObj.getString("pushtype");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return pushtype;
    }
    
    private String getParamid(String message){
    	// Stays null when the key is missing or the message does not parse.
    	String paramid = null;
    	try {
			JSONObject jsonObj = new JSONObject(message);
			paramid = jsonObj.getString("paramid");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return paramid;
    }
    
    private String getParamid2(String message){
    	// Stays null when the key is missing or the message does not parse.
    	String paramid2 = null;
    	try {
			JSONObject jsonObj = new JSONObject(message);
			paramid2 = jsonObj.getString("paramid2");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return paramid2;
    }
}
