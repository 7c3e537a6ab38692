/*
 * Lets app code start the push service and store a notification icon in the same preferences file
 * that XmppManager uses.
 */
package com.elnetro.peng.androidpn.client;

import android.content.Context;
import android.content.Intent;

/**
 * Starts the push service (NotificationService).
 */
public final class ServiceManager {

	private Context context;

	public ServiceManager(Context context) {
		this.context = context;
	}

	/** 通知图标，保存在推送设置中 */
	public void setNotificationIcon(int iconId) {
		// The icon id goes under the key NOTIFICATION_ICON, and commit writes it synchronously.
		context.getSharedPreferences(XmppManager.SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE)
				.edit().putInt("NOTIFICATION_ICON", iconId).commit();
	}

	public void startService() {
		context.startService(new Intent(context, NotificationService.class));
	}
}
