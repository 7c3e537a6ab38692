/*
 * Posts one request record to the server in the background and hands the result to the caller's
 * Handler. The record is wrapped in a map under a single key, serialized with the shared Gson and
 * posted. The reply is decoded into a response object whose data becomes the message object.
 */
package com.elnetro.peng.task;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.elnetro.peng.LogUtil;
import com.elnetro.peng.data.GetCardsHasMyCardRecord;
import com.elnetro.peng.data.GetCardsHasMyCardRecordResponse;
import com.elnetro.peng.http.CardPostUtils;
import com.elnetro.peng.http.HttpHelper;
import com.elnetro.peng.http.MessageHandlerWhat;

import java.util.HashMap;
import java.util.Map;

public class GetCardsHasMyCardRecordAsyncTask extends
		AsyncTask<GetCardsHasMyCardRecord, Void, Void> {

	@SuppressWarnings("unused")
	private static final String TAG = "PengAsyncTask";
	private Gson gson;
	private Handler handler;

	public GetCardsHasMyCardRecordAsyncTask(Gson gson, Handler handler) {
		this.gson = gson;
		this.handler = handler;
	}

	@Override
	protected Void doInBackground(GetCardsHasMyCardRecord... params) {
		try {
			// When this check fails nothing is sent to the handler, so the caller gets no message
			// at all.
			if (CardPostUtils.checkHttpPost()) {
				Map<String, Object> paramsMap = new HashMap<String, Object>();
				paramsMap.put("GetCardsHasMyCardRecord", params[0]);
				String receiveJson = HttpHelper.getInstance().httpPostJson(
						"/ws/contact/getcardshasmycard",
						gson.toJson(paramsMap));

				LogUtil.logD(TAG, "---GetCardsHasMyCardRecord---"
						+ gson.toJson(paramsMap));
				LogUtil.logD(TAG, "---GetCardsHasMyCardRecord receiveJson---"
						+ receiveJson);
				GetCardsHasMyCardRecordResponse response = gson.fromJson(
						receiveJson, GetCardsHasMyCardRecordResponse.class);
				// A null response, as Gson returns for an empty reply body, also sends nothing.
				if (response != null) {
					Message msg = new Message();
					msg.what = MessageHandlerWhat.WHAT_HAS_MY_CARD;
					msg.obj = response.getData();
					handler.sendMessage(msg);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception during the post or the parsing reaches the handler as what -1 with no
			// object.
			handler.sendEmptyMessage(-1);
		}
		return null;
	}

}
