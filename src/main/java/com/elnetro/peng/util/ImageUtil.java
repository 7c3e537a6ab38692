/*
 * Bitmap helpers: decode an image file at reduced size, load a drawable resource as a Bitmap,
 * write a Bitmap to a timestamp-named JPEG, and rescale a Bitmap with a Matrix either to exact
 * dimensions or keeping its aspect ratio. The methods are independent and share no state.
 */
package com.elnetro.peng.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtil {

	/**
	 * 根据给定的宽度和高度进行拉伸,构造缩略图
	 * 
	 * @param path
	 *            the target image path
	 * @param maxWidth
	 * @param maxHeight
	 * @return
	 */
	public static Bitmap compressedImage(String path, int maxWidth,
			int maxHeight) {
		Bitmap bitmap = null;
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// 开始读入图片，此时把options.inJustDecodeBounds 设为true，只读取尺寸
			opts.inJustDecodeBounds = true;
			// With inJustDecodeBounds true the decode only fills outWidth and outHeight, so the
			// size is known before any pixels are loaded.
			BitmapFactory.decodeFile(path, opts);
			opts.inJustDecodeBounds = false;
			int w = opts.outWidth;
			int h = opts.outHeight;
			// 缩放比（整数相除）
			double ratio;
			int desWidth;
			int desHeight;
			// 如果宽度是偏长的,则先按宽度进行压缩
			if (w > h) {
				ratio = w / maxWidth;
				desWidth = maxWidth;
				desHeight = (int) (h / ratio);
			} else {// 如果宽度是偏短的,则先按高度进行压缩
				ratio = h / maxHeight;
				desHeight = maxHeight;
				desWidth = (int) (w / ratio);
			}
			BitmapFactory.Options newOpts = new BitmapFactory.Options();
			// inSampleSize is ratio + 1, so the decoder reduces one step beyond the truncated
			// ratio.
			newOpts.inSampleSize = (int) ratio + 1;
			newOpts.inJustDecodeBounds = false;
			newOpts.outWidth = desWidth;
			newOpts.outHeight = desHeight;
			bitmap = BitmapFactory.decodeFile(path, newOpts);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return  bitmap;
	}

	public static Bitmap getImage(Context context, int id) {
		Resources res = context.getResources();
		// The cast requires the resource to load as a BitmapDrawable; any other drawable type
		// throws ClassCastException.
		Drawable draw = res.getDrawable(id);
		return ((BitmapDrawable) draw).getBitmap();
	}

	public static String saveBitmap(Bitmap bm, String dirPath) throws IOException {
		FileOutputStream fOut = null;
		// The file name is the current time in milliseconds plus .jpg, and this path is what the
		// method returns.
		File file = new File(dirPath + "/" + System.currentTimeMillis() + ".jpg");
		try {
			File dir = new File(dirPath);
			// Missing parent directories are created first so createNewFile can succeed.
			if (!dir.exists()) {
				dir.mkdirs();
			}
			file.createNewFile();
			fOut = new FileOutputStream(file);

			// Quality 100 is the highest JPEG quality; a failed write throws, so a returned path
			// is always a saved file.
			if (!bm.compress(Bitmap.CompressFormat.JPEG, 100, fOut)) {
				throw new IOException("JPEG not written: " + file);
			}
			fOut.flush();
			fOut.close();
		} catch (IOException e) {
			e.printStackTrace();
			// The exception is logged and rethrown, so callers get it instead of a path.
			throw e;
		} finally {
			if (fOut != null) 
				
				fOut.close();
		}

		return file.toString();
	}

	/**
	 * 缩放bitmap
	 * 
	 * @param w
	 *            int（宽度）
	 * @param h
	 *            int（高度）
	 */
	public static Bitmap zoomBitmap(Bitmap bitmap, int w, int h) {

		if (bitmap == null) {
			return null;
		}

		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		Matrix matrix = new Matrix();
		// Each axis gets its own factor, so the aspect ratio is not kept: 200x100 scaled to w 100,
		// h 100 uses factors 0.5 and 1.0.
		float scaleWidth = ((float) w / width);
		float scaleHeight = ((float) h / height);

		matrix.postScale(scaleWidth, scaleHeight);// 产生缩放后的Bitmap对象
		// createBitmap applies the matrix to the whole source with filtering on and returns a new
		// Bitmap; the source is not recycled here.
		Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height,
				matrix, true);
		return newBitmap;
	}

	/**
	 * 按原宽高比缩放bitmap(较长的一边缩放到给定尺寸)
	 * 
	 * @param w
	 *            int（宽度）
	 * @param h
	 *            int（高度）
	 */
	public static Bitmap zoomBitmap2(Bitmap bitmap, int w, int h) {

		if (bitmap == null) {
			return null;
		}

		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		Matrix matrix = new Matrix();
		int scaleWidth = 0;
		int scaleHeight = 0;
		// The longer side is scaled to its target and the other follows by integer arithmetic:
		// 800x600 with w 400 gives 400x300; square images take the else branch and use h.
		if (width > height) {
			scaleWidth = w;
			scaleHeight = (height * w) / width;
		} else {
			scaleWidth = (width * h) / height;
			scaleHeight = h;
		}
		System.out.println("scaleWidth=" + scaleWidth + "  scaleHeight="
				+ scaleHeight);
		matrix.postScale((float) scaleWidth / width,
				(float) scaleHeight / height);// 产生缩放后的Bitmap对象
		Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height,
				matrix, true);
		return newBitmap;
	}

	/**
	 * 缩放bitmap(与zoomBitmap相同)
	 * 
	 * @param w
	 *            int（宽度）
	 * @param h
	 *            int（高度）
	 */
	public static Bitmap scaleBitmap(Bitmap bitmap, int w, int h) {

		if (bitmap == null) {
			return null;
		}

		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		Matrix matrix = new Matrix();
		// Same exact-size scaling as zoomBitmap: per-axis factors, aspect ratio not kept, null in
		// gives null out.
		float scaleWidth = ((float) w / width);
		float scaleHeight = ((float) h / height);

		matrix.postScale(scaleWidth, scaleHeight);// 产生缩放后的Bitmap对象
		Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height,
				matrix, true);
		return newBitmap;
	}
}
