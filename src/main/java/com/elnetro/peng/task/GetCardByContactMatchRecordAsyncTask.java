/*
 * Asks the server which cards match the user's contacts by posting the record under
 * "GetCardsByContactMatchRecord" to /ws/contact/getcardsbycontactmatch. The returned Contact list
 * goes to the Handler with what MessageHandlerWhat.WHAT_MATCH_CONTACT.
 */
package com.elnetro.peng.task;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.elnetro.peng.LogUtil;
import com.elnetro.peng.data.Contact;
import com.elnetro.peng.data.GetCardsByContactMatchRecord;
import com.elnetro.peng.data.GetCardsByContactMatchRecordResponse;
import com.elnetro.peng.http.CardPostUtils;
import com.elnetro.peng.http.HttpHelper;
import com.elnetro.peng.http.MessageHandlerWhat;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GetCardByContactMatchRecordAsyncTask extends
		AsyncTask<GetCardsByContactMatchRecord, Void, Void> {
	private Gson gson;
	private Handler handler;

	public GetCardByContactMatchRecordAsyncTask(Gson gson, Handler handler) {
		this.gson = gson;
		this.handler = handler;
	}

	@Override
	protected Void doInBackground(GetCardsByContactMatchRecord... params) {
		try {
			// Without network -1, as on the exception path.
			if (CardPostUtils.checkHttpPost()) {
				Map<String, Object> maps = new HashMap<String, Object>();
				maps.put("GetCardsByContactMatchRecord", params[0]);
				String receiveJson = HttpHelper
						.getInstance()
						.httpPostJson("/ws/contact/getcardsbycontactmatch",
								gson.toJson(maps));
				LogUtil.logD("PengAsyncTask", "---GetCardsByContactMatchRecord---"
						+ gson.toJson(maps));
				LogUtil.logD("PengAsyncTask",
						"---GetCardsByContactMatchRecord receiveJson---"
								+ receiveJson);
				GetCardsByContactMatchRecordResponse response = gson
						.fromJson(receiveJson,
								GetCardsByContactMatchRecordResponse.class);
				// A null parsed response, as from an empty reply, throws here and ends in the
				// catch, so the handler gets -1 rather than a match message. The list itself is
				// passed on without a null or size check, so an empty or null list still arrives
				// as WHAT_MATCH_CONTACT.
				List<Contact> contactList = response
						.getData();
				Message msg = new Message();
				msg.what = MessageHandlerWhat.WHAT_MATCH_CONTACT;
				msg.obj = contactList;
				handler.sendMessage(msg);
			} else {
				handler.sendEmptyMessage(-1);
			}
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(-1);
		}
		return null;
	}
}
