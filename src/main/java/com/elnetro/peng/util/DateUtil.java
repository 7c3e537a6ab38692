/*
 * Formats a millisecond epoch Long in the device's default time zone, with a new formatter on
 * every call so none is shared between threads.
 */
package com.elnetro.peng.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

	/**
	 * 名片的创建时间, 如 "2013-05-20 14:30"; 没有时为空串.
	 */
	public static String getCreatedTimeStr(Long created) {
		if (created == null) {
			return "";
		}
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(created));
	}
}
