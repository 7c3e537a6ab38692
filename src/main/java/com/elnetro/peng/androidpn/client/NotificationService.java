package com.elnetro.peng.androidpn.client;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

/**
 * 推送服务：保持与推送服务器的连接，并注册 NotificationReceiver 接收推送广播.
 */
public class NotificationService extends Service {

	private NotificationReceiver notificationReceiver = new NotificationReceiver();

	private XmppManager xmppManager;

	@Override
	public void onCreate() {
		super.onCreate();
		registerReceiver(notificationReceiver,
				new IntentFilter("org.androidpn.client.SHOW_NOTIFICATION"));
		xmppManager = new XmppManager(this);
		xmppManager.connect();
	}

	@Override
	public void onDestroy() {
		xmppManager.disconnect();
		unregisterReceiver(notificationReceiver);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
