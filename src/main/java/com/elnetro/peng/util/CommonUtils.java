/*
 * Static helpers with no shared state. They build a lowercase pinyin search key for a name with
 * pinyin4j, convert between dip and pixels using the display density, and measure text width with
 * a fresh Paint. They also read a whole file or PNG-encode a bitmap into a byte array, and pass
 * bitmap scaling on to ImageUtil. None of the methods calls another.
 */
package com.elnetro.peng.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;

public class CommonUtils {

	/**
	 * 姓名的全拼加各汉字的首字母, 小写无声调, 如 "张三" 得 "zhangsanzs"; 非汉字的字母和数字原样小写保留.
	 * 名片搜索按它匹配, 名片列表按它排序.
	 */
	public static String getPinyinSearchKey(String name) {
		// A null name gives an empty key, so callers can sort and match without null checks.
		if (name == null) {
			return "";
		}
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
		StringBuilder full = new StringBuilder();
		StringBuilder initials = new StringBuilder();
		// Each char is looked up on its own, and pinyin4j returns null for characters outside its
		// table; those fall to the letter-or-digit branch, so spaces and punctuation are dropped.
		// For example, "Li雷" gives "li" then "lei" in full and "l" in initials, so the key is
		// "lileil".
		for (char c : name.toCharArray()) {
			String[] pinyins = null;
			try {
				pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				e.printStackTrace();
			}
			if (pinyins != null && pinyins.length > 0) {
				// Only the first reading of a character with several readings is used, and WITH_V
				// writes ü as v.
				full.append(pinyins[0]);
				initials.append(pinyins[0].charAt(0));
			} else if (Character.isLetterOrDigit(c)) {
				full.append(Character.toLowerCase(c));
			}
		}
		// Initials exist only for characters that had a pinyin reading, so letters and digits
		// appear once, in the full part only.
		return full.append(initials).toString();
	}

	public static int dip2px(Context context, int dipValue) {
		// Adding 0.5 before the int cast rounds to nearest for non-negative values: 11 dip at
		// density 1.5 is 16.5, plus 0.5 gives 17 px.
		return (int) (dipValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int px2dip(Context context, int pxValue) {
		return (int) (pxValue / context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * 文字按给定字号绘制时的宽度.
	 */
	public static int getStrWidth(String str, int textSize) {
		if (str == null) {
			return 0;
		}
		// A new Paint with the default typeface is made on every call; the size is in pixels and
		// the measured width is truncated to int.
		Paint paint = new Paint();
		paint.setTextSize(textSize);
		return (int) paint.measureText(str);
	}

	/**
	 * 读出整个文件; 出错时返回 null.
	 */
	public static byte[] File2Bytes(File file) {
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Reads in 4 KB chunks until read returns -1. A missing file raises
			// FileNotFoundException, which is an IOException, so it also yields null.
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return out.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			// A failure to close is ignored, so it never replaces the array or null already
			// chosen.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	public static Bitmap zoomBitmap(Bitmap bitmap, int width, int height) {
		return ImageUtil.zoomBitmap(bitmap, width, height);
	}

	public static byte[] Bitmap2Bytes(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument of 100 has no effect on the bytes.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}
}
