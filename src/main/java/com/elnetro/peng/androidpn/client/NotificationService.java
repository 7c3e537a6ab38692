/*
 * Android service that opens the push connection when it is created and closes it when it is
 * destroyed; it is started, not bound.
 */
package com.elnetro.peng.androidpn.client;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 推送服务：保持与推送服务器的连接 (NotificationReceiver 在 manifest 中注册).
 */
public class NotificationService extends Service {

	private XmppManager xmppManager;

	@Override
	public void onCreate() {
		super.onCreate();
		xmppManager = new XmppManager(this);
		xmppManager.connect();
	}

	@Override
	public void onDestroy() {
		xmppManager.disconnect();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind to this service.
		return null;
	}
}
