/*
 * Loads template sample bitmaps by integer style, starting a new thread for each miss, and keeps
 * results as soft references keyed by style. Every result, including cache hits and failures,
 * reaches the DataCallback through a Handler made in loadData. The callback therefore always runs
 * later, on the caller's thread. recycled() recycles every cached bitmap and drops the map, and
 * the next loadData starts a new one.
 */
package com.elnetro.peng.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.elnetro.peng.style.TemplateUtils;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class TemplateAsyncImageLoader {

	/**
	 * The garbage collector may clear a soft reference, and a cleared entry is treated like a
	 * miss.
	 */
	private HashMap<Integer, SoftReference<Bitmap>> imageCache = new HashMap<Integer, SoftReference<Bitmap>>();
	private Context context;

	public static interface DataCallback {
		public void callback(Bitmap bitmap);
	}

	public TemplateAsyncImageLoader(Context context) {
		this.context = context;
	}

	public synchronized void loadData(final int style,final DataCallback dataCallback) {
		if (imageCache == null) {
			imageCache = new HashMap<Integer, SoftReference<Bitmap>>();
		}

		// The no-argument Handler binds to the calling thread's Looper, so loadData needs a thread
		// that has one, such as the main thread.
		final Handler handler = new Handler() {
			public void handleMessage(Message message) {
				dataCallback.callback((Bitmap) message.obj);
			}
		};

		if (imageCache.containsKey(style)) {
			SoftReference<Bitmap> softReference = imageCache.get(style);
			Bitmap bitmap = softReference.get();
			if (bitmap != null) {
				Message message = handler.obtainMessage(0, bitmap);
				handler.sendMessage(message);
			} else {
				// Each miss starts its own thread, even while another thread is loading the same
				// style.
				startNewThread(handler, style);
			}
		} else { 
			startNewThread(handler, style);
		}
	}

	private void startNewThread(final Handler handler,final Integer style) {
		new Thread() {
			public void run() {
				Bitmap bitmap = null;
				try {
					bitmap = getBitmap(style);
					// The map is written under the loader's lock, which loadData and recycled hold
					// too, and not at all once recycled() has dropped it.
					synchronized (TemplateAsyncImageLoader.this) {
						if (bitmap != null && imageCache != null)
							imageCache.put(style, new SoftReference<Bitmap>(bitmap));
					}
				} catch (Exception e) {
					// 图像无法加载
				}
				// Sent even when loading threw, in which case the callback gets null.
				Message message = handler.obtainMessage(0, bitmap);
				handler.sendMessage(message);
			}
		}.start();
	}

	private Bitmap getBitmap(Integer style) {
		Bitmap bitmap = null;
		// Styles that LocalCardData reports as local come from app resources; the rest are read
		// from the template image path for that style.
		boolean isLocal = LocalCardData.checkLocalIsHas(style);
		if(isLocal){
			bitmap = TemplateUtils.getBitmapFromResource(context.getResources(), style);
		}else{
			bitmap = TemplateUtils.getBitmapFromImagePath(TemplateUtils.getTemplateSimagePathByStyle(style), 1);
		}
		return bitmap;
	}
	
	public synchronized void recycled(){
		if(imageCache!=null){
			Iterator<Map.Entry<Integer, SoftReference<Bitmap>>> iterator = imageCache.entrySet().iterator();
			while(iterator.hasNext()){
				Map.Entry<Integer, SoftReference<Bitmap>> entry = iterator.next();
				SoftReference<Bitmap> softReference = entry.getValue();
				Bitmap bitmap = softReference.get();
				if(bitmap!=null && !bitmap.isRecycled()){
					bitmap.recycle();
				}
				
			}
			imageCache.clear();
		}
		imageCache = null;
		// Only requests a collection after the bitmaps are recycled.
		System.gc();
	}
}
