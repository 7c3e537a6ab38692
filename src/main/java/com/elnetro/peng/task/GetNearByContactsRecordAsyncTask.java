/*
 * Posts a nearby-contacts request record to the server in the background and sends the returned
 * contact list to the Handler as what 150. The record goes under a single key in a map serialized
 * with the shared Gson.
 */
package com.elnetro.peng.task;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.elnetro.peng.LogUtil;
import com.elnetro.peng.data.Contact;
import com.elnetro.peng.data.GetNearByContactsRecord;
import com.elnetro.peng.data.GetNearByContactsRecordResponse;
import com.elnetro.peng.http.CardPostUtils;
import com.elnetro.peng.http.HttpHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GetNearByContactsRecordAsyncTask extends
		AsyncTask<GetNearByContactsRecord, Void, Void> {

	@SuppressWarnings("unused")
	private static final String TAG = "PengAsyncTask";
	private Gson gson;
	private Handler handler;

	public GetNearByContactsRecordAsyncTask(Gson gson, Handler handler) {
		this.gson = gson;
		this.handler = handler;
	}

	@Override
	protected Void doInBackground(GetNearByContactsRecord... params) {
		try {
			// If this check fails no message is sent.
			if (CardPostUtils.checkHttpPost()) {
				Map<String, Object> paramsMap = new HashMap<String, Object>();
				paramsMap.put("GetNearByContactsRecord", params[0]);
				String receiveJson = HttpHelper.getInstance().httpPostJson(
						"/ws/contact/getnearbycontacts",
						gson.toJson(paramsMap));

				LogUtil.logD(
						TAG,
						"----GetNearByContactsRecord----"
								+ gson.toJson(paramsMap));
				LogUtil.logD(TAG,
						"---GetNearByContactsRecord receiveJson---"
								+ receiveJson);

				GetNearByContactsRecordResponse response = gson.fromJson(
						receiveJson, GetNearByContactsRecordResponse.class);
				// A null response makes this call throw, so that case reaches the catch block and
				// the handler gets -1 instead of 150.
				List<Contact> results = response.getData();
				Message msg = new Message();
				msg.what = 150;
				// obj is null when the response carries no data list.
				msg.obj = results;
				handler.sendMessage(msg);

			}

		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(-1);
		}
		return null;
	}

}
