/*
 * Looks up a locally stored contact by uuid on a background thread and returns it, with a card
 * template, through a callback that has two methods. The lookup first narrows by group and
 * company, then searches by uuid alone; if nothing is found, the no-argument callback fires. The
 * template follows the contact's style, or style 1 when that style has no template in either
 * place, and its background bitmap is loaded only when missing. Results reach the callback through
 * a Handler built on the thread that calls loadData.
 */
package com.elnetro.peng.android.newactivity;

import android.content.ContentResolver;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.elnetro.peng.adapter.LocalCardData;
import com.elnetro.peng.data.Contact;
import com.elnetro.peng.db.DBHelper;
import com.elnetro.peng.style.TemplateCard;
import com.elnetro.peng.style.TemplateUtils;

/**
 * 
 * 异步加载
 * 
 */
public class AsyncFriendContactDataLoader {
	private Resources res;

	private ContentResolver contentResolver;

	public AsyncFriendContactDataLoader(Resources res,
			ContentResolver contentResolver) {
		this.res = res;
		this.contentResolver = contentResolver;
	}

	// 回调函数
	public interface DataCallback {
		public void callback(TemplateCard templeCard,
				Contact contact);
		public void callback();
	}

	/**
	 * 获取本地的侵信数据
	 * 
	 * @param uuid
	 *            服务器上用来标识名片的
	 * @param contactId
	 * @param parentGroupId
	 * @param companyUUID
	 * @param callback
	 */
	public ContactImageData loadData(final String uuid,
			final String contactId, final int parentGroupId,
			final String companyUUID, final DataCallback callback) {
		
		// Created on the calling thread, so both callback methods run on its looper and the worker
		// thread never calls them directly.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// 0 means no card was found and calls the no-argument callback; 1 carries the
				// template and the contact of this call in obj.
				switch (msg.what) {
				case 0:
					callback.callback();
					break;
				case 1:
					Object[] result = (Object[]) msg.obj;
					callback.callback((TemplateCard) result[0], (Contact) result[1]);
					break;
				default:
					break;
				}
			}
		};

		new Thread() {
			@Override
			public void run() {
				TemplateCard templeCard = null;
				Contact contact = null;

				// An empty uuid skips both lookups and finds no card.
				if (!TextUtils.isEmpty(uuid)) {
					// 先在指定分组和公司下查找
					contact = DBHelper.getInstance().getContactByUuid(uuid,
							parentGroupId, companyUUID);
					if (contact == null)
						// 找不到时按uuid在全部企信中查找
						contact = DBHelper.getInstance().getContactByUuid(uuid,
								false);
				}
				if (contact == null) {
					// 本地没有找到名片
					handler.sendEmptyMessage(0);
				} else {
					// u有模板么？
					if (!TemplateUtils.hasTemplate(contact.getStyle()) && !LocalCardData.checkLocalIsHas(contact.getStyle())) {
						// A style with no template in either place is replaced by style 1, and
						// needDownload marks the card.
						templeCard = LocalCardData.getTemplateCardByStyle(1);
						templeCard.setNeedDownload(true);
					} else
						// 有模板，根据style获取样式
						templeCard = LocalCardData.getTemplateCardByStyle(contact
								.getStyle());

					// Covers a style lookup that returned nothing.
					if (templeCard == null) {
						// 不知道是神马风格，给默认值
						templeCard = LocalCardData.getTemplateCardByStyle(1);
					}
					// 获取背景图
					try {
						// A background is built from the card's resource id only when none is set.
						if (templeCard.getBackgroud() == null) {
							Bitmap bgImage = TemplateUtils
									.createBitmapFromResource(res,
											templeCard.getResourceBgId(),
											1);
							templeCard.setBackgroud(bgImage);
						}
					} catch (Exception e) {
						e.printStackTrace();
						templeCard.setIcon(null);
					}
					// The array order, template first and contact second, must match the casts in
					// case 1.
					Message msg = handler.obtainMessage(1, new Object[] { templeCard, contact });
					handler.sendMessage(msg);
				}
			}
		}.start();
		return null;
	}

	private Drawable getDrawableByBitmap(String localImagePath) {
		Bitmap bmp = BitmapFactory.decodeFile(localImagePath);
		if (bmp == null) {
			return null;
		} else {
			return new BitmapDrawable(bmp);
		}
	}

	/**
	 * Returns whatever decodeFile gives, which is null when the file cannot be decoded.
	 */
	private Bitmap getBitmapByLocalPath(String imagePath) {
		return BitmapFactory.decodeFile(imagePath);
	}
}
