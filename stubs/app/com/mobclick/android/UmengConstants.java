// Stand-in for Umeng analytics (com.mobclick.android, not served here): its settings; nothing reads them.
package com.mobclick.android;

/**
 * 友盟设置
 */
public class UmengConstants {

	/** 检查更新时是否用缓存 */
	public static boolean enableCacheInUpdate = true;
}
