// Stand-in for Umeng analytics (com.mobclick.android, not served here): records, sends and checks nothing.
package com.mobclick.android;

import android.content.Context;

/**
 * 友盟统计：什么都不记录
 */
public class MobclickAgent {

	public static void onError(Context context) {
	}

	public static void setAutoLocation(boolean autoLocation) {
	}

	public static void setDebugMode(boolean debugMode) {
	}

	public static void setDefaultReportPolicy(Context context, int policy) {
	}

	public static void setUpdateOnlyWifi(boolean updateOnlyWifi) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	/** 检查新版本：不检查 */
	public static void update(Context context) {
	}
}
