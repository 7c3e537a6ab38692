/*
 * Sends each friend's uuid and updated time to the server and saves the contacts the server
 * returns into the local database. The request comes from the friend list held by ContactManager:
 * each friend becomes one entry in an updates list. That list replaces the updates of the record
 * passed in. The handler gets WHAT_UPDATE_CARDS_SUCCESS only after every returned contact is
 * saved. No path sends a failure message.
 */
package com.elnetro.peng.task;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.elnetro.peng.LogUtil;
import com.elnetro.peng.data.BasicContact;
import com.elnetro.peng.data.Contact;
import com.elnetro.peng.data.GetUpdatedCardsRecord;
import com.elnetro.peng.data.GetUpdatedCardsRecordData;
import com.elnetro.peng.data.GetUpdatedCardsResponse;
import com.elnetro.peng.db.DBHelper;
import com.elnetro.peng.http.HttpHelper;
import com.elnetro.peng.http.MessageHandlerWhat;
import com.elnetro.peng.model.ContactManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GetUpdateCardsRecordAsyncTask extends
		AsyncTask<GetUpdatedCardsRecord, Void, Void> {
	@SuppressWarnings("unused")
	private static final String TAG = "PengAsyncTask";

	private Gson gson;
	private Handler handler;
	private DBHelper dbHelper;

	public GetUpdateCardsRecordAsyncTask(Gson gson, Handler handler,
			DBHelper dbHelper) {
		this.gson = gson;
		this.handler = handler;
		this.dbHelper = dbHelper;
	}

	@Override
	protected Void doInBackground(GetUpdatedCardsRecord... params) {
		try {
			List<GetUpdatedCardsRecordData> updatesList = new ArrayList<GetUpdatedCardsRecordData>();
			// 好友名片的 uuid 与更新时间
			List<BasicContact> list = ContactManager.getInstance()
					.getFriendList();
			for (BasicContact con : list) {
				GetUpdatedCardsRecordData record = new GetUpdatedCardsRecordData();
				record.setUuid(con.getUuid());
				record.setUpdatedtime(con.getUpdatedtime());
				updatesList.add(record);
			}
			// With no friends no request is made and no message is sent.
			if (!updatesList.isEmpty()) {
				GetUpdatedCardsRecord getUpdatedCardsRecord = params[0];
				// This changes the caller's record in place, so the caller's object holds the
				// updates list afterwards.
				getUpdatedCardsRecord.setUpdates(updatesList);
				Map<String, Object> paramsMap = new HashMap<String, Object>();
				paramsMap.put("GetUpdatedCardsRecord", getUpdatedCardsRecord);
				String receiveJson = HttpHelper.getInstance().httpPostJson(
						"/ws/contact/getupdatedcards",
						gson.toJson(paramsMap));
				LogUtil.logD(TAG,
						"---GetUpdatedCardsRecord---" + gson.toJson(paramsMap));
				LogUtil.logD(TAG,
						"---GetUpdatedCardsRecord receiveJson---" + receiveJson);
				GetUpdatedCardsResponse response = gson.fromJson(receiveJson,
						GetUpdatedCardsResponse.class);
				if (null != response && null != response.getData()) {
					List<Contact> contacts = response.getData();
					if (contacts.size() > 0) {
						// Contacts are saved one at a time in the order the server returned them,
						// all before the success message goes out.
						for (int i = 0; i < contacts.size(); i++) {
							dbHelper.saveContact2(contacts.get(i), false);
						}
					}
					Message msg = new Message();
					msg.what = MessageHandlerWhat.WHAT_UPDATE_CARDS_SUCCESS;
					handler.sendMessage(msg);

				}

			}
		} catch (Exception e) {
			// Errors are only printed, so the caller gets no message in this case.
			e.printStackTrace();
		}
		return null;
	}

}
