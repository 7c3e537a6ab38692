/*
 * Picks a card template for a contact on a background thread and hands it to a callback through a
 * Handler created on the calling thread. The template follows the contact's style and falls back
 * to style 1. When the template has no background bitmap, one is loaded from resources.
 */
package com.elnetro.peng.android.newactivity;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import com.elnetro.peng.adapter.LocalCardData;
import com.elnetro.peng.data.Contact;
import com.elnetro.peng.style.TemplateCard;
import com.elnetro.peng.style.TemplateUtils;

/**
 * 
 * 异步加载
 * 
 */
public class AsyncContactDataLoader {
	private Resources res;

	public AsyncContactDataLoader(Resources res) {
		this.res = res;
	}

	// 回调函数
	public interface DataCallback {
		public void callback(TemplateCard templeCard);
	}

	/**
	 * 加载侵信数据的详细名片
	 * 
	 * @param contact
	 * @param callback
	 * @return
	 */
	public ContactImageData loadData(final Contact contact,
			final DataCallback callback) {
		// A Handler built this way binds to the looper of the thread that calls loadData, so the
		// callback runs on that thread, and that thread must have a looper.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				TemplateCard templeCard = (TemplateCard) msg.obj;
				callback.callback(templeCard);
			}
		};
		new Thread() {
			@Override
			public void run() {
				TemplateCard templeCard = null;
				// A null contact delivers a null template to the callback.
				if (contact == null) {
					Message msg = handler.obtainMessage(0, templeCard);
					handler.sendMessage(msg);
					return;
				}
				// u有模板么？
				if (!TemplateUtils.hasTemplate(contact.getStyle())
						&& !LocalCardData.checkLocalIsHas(contact.getStyle())) {
					// Neither source knows this style, so style 1 stands in and is flagged with
					// needDownload.
					templeCard = LocalCardData.getTemplateCardByStyle(1);
					templeCard.setNeedDownload(true);
				} else
					// 有模板，根据style获取样式
					templeCard = LocalCardData.getTemplateCardByStyle(contact
							.getStyle());

				if (templeCard == null) {
					// 不知道是神马风格，给默认值
					templeCard = LocalCardData.getTemplateCardByStyle(1);
				}
				// 获取背景图
				try {
					// Only a card without a background gets one, so a bitmap that is already set
					// is kept.
					if (templeCard.getBackgroud() == null) {
						Bitmap bgImage = TemplateUtils.createBitmapFromResource(
								res, templeCard.getResourceBgId(),
								1);
						templeCard.setBackgroud(bgImage);
					}
				} catch (Exception e) {
					e.printStackTrace();
					templeCard.setIcon(null);
				}
				Message msg = handler.obtainMessage(0, templeCard);
				handler.sendMessage(msg);
			}
		}.start();
		return null;
	}

	/**
	 * Returns null when decodeFile cannot read the path; otherwise it wraps the bitmap.
	 */
	private Drawable getDrawableByBitmap(String localImagePath) {
		Bitmap bmp = BitmapFactory.decodeFile(localImagePath);
		if (bmp == null) {
			return null;
		} else {
			return new BitmapDrawable(bmp);
		}
	}

	private Bitmap getBitmapByLocalPath(String imagePath) {
		return BitmapFactory.decodeFile(imagePath);
	}
}
