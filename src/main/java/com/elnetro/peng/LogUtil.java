/*
 * Thin wrappers that send debug text to logcat or to standard output.
 */
package com.elnetro.peng;

import android.util.Log;

/**
 * 调试日志.
 */
public class LogUtil {

	public static void logD(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void print(String msg) {
		System.out.println(msg);
	}
}
