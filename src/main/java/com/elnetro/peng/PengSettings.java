/*
 * Process-wide mutable state held in static fields: device and account identity, screen metrics,
 * load-progress flags and dirty flags that screens set and clear to tell each other to reload.
 * Nothing here is synchronized, and only isLoadDBOver is volatile. The one method turns a bitmap
 * into the Base64 text form used for avatars.
 */
package com.elnetro.peng;

import java.io.ByteArrayOutputStream;

import org.jivesoftware.smack.util.Base64;

import android.graphics.Bitmap;
import android.os.Handler;

/**
 * 全局设置, 启动时由 PengApplication 和 WelcomeActivity 填写.
 */
public class PengSettings {

	/**
	 * 激活(碰一碰)后等待对方激活的时间, 毫秒.
	 */
	public static final long ACTIVE_RECORD_WAIT_TIME = 2000;

	/**
	 * Identity sent with server requests; MyJobActivity copies imei, model, token and uuid into
	 * its job request.
	 */
	public static String imei;
	public static String model;
	public static String token;
	public static String uuid;
	public static String displayName;

	public static float density;
	public static int SCREEN_WIDTH;
	public static int SCREEN_HEIGHT;
	public static int ZOOM_MAXWIDTH;
	public static int ZOOM_MAXHEIGHT;
	public static int CARD_HEIGHT_DIFFER;
	public static int TEMPLATE_WIDTH;
	/**
	 * "xlarge", "large" 或 "small", 按屏幕密度.
	 */
	public static String TEMPLATE_SIZE;

	/**
	 * 数据库中的名片已载入 ContactManager; 多个线程轮询.
	 */
	public static volatile boolean isLoadDBOver;
	/**
	 * Plain booleans, not volatile, so a write on one thread may not be seen at once by another
	 * thread that polls them.
	 */
	public static boolean isLoadLoaclOver;
	public static boolean isRegistOver;
	public static Handler baseHandler;
	public static boolean isMenuGone;
	public static boolean isSysSetGone;

	/**
	 * Dirty flags: a screen sets one after changing data, and the screen that shows that data
	 * checks it in onResume, clears it and reloads. For example, GroupCardActivity clears
	 * backCustomGroup, fixCustomGroup, fixScanGroup and fixCompanyGroup, and it sets fixSearch
	 * after disbanding, passing or deleting cards.
	 */
	public static boolean fixSearch;
	public static boolean fixCustomSearch;
	public static boolean backCustomGroup;
	public static boolean fixCompanyGroup;
	public static boolean fixScanGroup;
	public static boolean fixCustomGroup;
	public static boolean fixMyCard;
	public static boolean needRefreshGallery;
	public static String delUUID;
	public static String groupName;
	public static String companyUUID;

	/**
	 * 刚裁剪好、尚未保存的头像.
	 */
	public static Bitmap avatar;

	/**
	 * 把头像转为 Base64 文本, 即 Contact 的 avatar.
	 */
	public static String bitmaptoString(Bitmap bitmap) {
		// The bitmap must not be null. It is compressed as JPEG at quality 100 and the bytes are
		// Base64-encoded without line breaks, so the avatar text stays on one line.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		return Base64.encodeBytes(out.toByteArray(), Base64.DONT_BREAK_LINES);
	}
}
