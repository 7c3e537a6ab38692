/*
 * Posts a phone number record to the server and returns the cards it gets back. The record goes as
 * JSON under "PostMobileRecord". If the reply carries a returncontact, that contact is saved
 * through DBHelper.saveContact2 with true. Each contact in the returned list is marked with group
 * 1, parent group 0 and not the user's own card, and the list is then sent as what 0. Every
 * failure path sends an empty -1: no connection, no data, an empty list or an exception.
 */
package com.elnetro.peng.task;

import android.content.ContentResolver;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.elnetro.peng.LogUtil;
import com.elnetro.peng.data.ApiPostMobileRecord;
import com.elnetro.peng.data.ApiPostMobileRecordResponse;
import com.elnetro.peng.data.Contact;
import com.elnetro.peng.db.DBHelper;
import com.elnetro.peng.http.CardPostUtils;
import com.elnetro.peng.http.HttpHelper;
import com.elnetro.peng.util.PengConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 上传手机号并获取服务器返回的名片
 * 
 */
public class ApiPostMobileRecordAsyncTask extends
		AsyncTask<ApiPostMobileRecord, Void, Void> {
	private Handler handler;
	private String name;
	private ContentResolver resolver;
	private String defaultPhone;

	public ApiPostMobileRecordAsyncTask(ContentResolver resolver,
			Handler handler) {
		this.resolver = resolver;
		this.handler = handler;
	}

	@Override
	protected Void doInBackground(ApiPostMobileRecord... params) {
		try {
			if (CardPostUtils.checkHttpPost()) {
				Gson gson = new Gson();
				ApiPostMobileRecord record = params[0];
				Map<String, Object> maps = new HashMap<String, Object>();
				maps.put("PostMobileRecord", record);
				name = record.getName();
				defaultPhone = record.getMobile();
				String receiveJson = HttpHelper.getInstance().httpPostJson(
						PengConstants.host.post_mobile, gson.toJson(maps));
				LogUtil.logD("PengAsyncTask", "----doPostMobileRecord----"
						+ gson.toJson(maps));
				LogUtil.logD("PengAsyncTask",
						"----doPostMobileRecord requestJson----" + receiveJson);
				ApiPostMobileRecordResponse response = gson.fromJson(
						receiveJson, ApiPostMobileRecordResponse.class);
				// 从服务器获取的名片用setGroupId和setParentGroupId特别标记
				if (response != null && response.getData() != null) {
					List<Contact> data = response.getData().getContacts();
					// The returned contact is stored even when the contact list is empty, so the
					// database write can happen while the handler still receives -1.
					if (response.getData().getReturncontact() != null) {
						Contact returncontact = response.getData()
								.getReturncontact().getContact();
						DBHelper.getInstance().saveContact2(returncontact,
								true);
					}
					// 从服务器返回的名片列表
					List<Contact> sCards = new ArrayList<Contact>();
					// A null list and a list of size zero are handled the same way.
					if (data != null && data.size() > 0) {
						for (Contact contact : data) {
							contact.setGroupId(1);
							contact.setParentGroupId(0);
							contact.setMyBusinessCard(false);
							sCards.add(contact);
						}
						Message msg = new Message();
						msg.obj = sCards;
						msg.what = 0;
						handler.sendMessage(msg);
					} else {
						handler.sendEmptyMessage(-1);
					}
				} else {
					handler.sendEmptyMessage(-1);
				}
			} else {
				handler.sendEmptyMessage(-1);
			}
		} catch (Exception e) {
			// An exception from the database save also lands here, so the card list is then not
			// delivered and the handler gets -1.
			handler.sendEmptyMessage(-1);
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
	}
}
