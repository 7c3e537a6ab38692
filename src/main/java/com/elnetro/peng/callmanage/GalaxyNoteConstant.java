/*
 * Static fields shared process-wide by the incoming-call overlay code; getIMEI ignores its context
 * and returns PengSettings.imei.
 */
package com.elnetro.peng.callmanage;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;

import com.elnetro.peng.PengSettings;
import com.elnetro.peng.data.Contact;

/**
 * 来电时显示对方名片的浮窗所共用的状态.
 */
public class GalaxyNoteConstant {

	/**
	 * 浮窗所在的 WindowManager 和浮窗本身, 挂断时移除.
	 */
	public static WindowManager wm;
	/**
	 * Nothing in this class resets any field, so each value persists until some code reassigns it.
	 */
	public static View overlay;

	/**
	 * 来电对方的名片和名字.
	 */
	public static Contact currentContact;
	public static String friendName;

	public static boolean isCancel;
	/**
	 * 名片是从服务器取到的, 需要保存.
	 */
	public static boolean isNeedChangeCard;
	public static int ucallflag;

	/**
	 * 与 PengApplication 启动时取得并用来注册的设备号相同.
	 */
	public static String getIMEI(Context context) {
		return PengSettings.imei;
	}
}
