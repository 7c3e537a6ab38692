/*
 * Thin wrappers: a short Toast with the given text, and a resource image loaded through
 * ImageUtil.getImage.
 */
package com.elnetro.peng.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.Toast;

/**
 * 提示与资源图片.
 */
public class PengUtils {

	public static void show(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static Bitmap getBitmapByResource(Context context, int resId) {
		return ImageUtil.getImage(context, resId);
	}
}
