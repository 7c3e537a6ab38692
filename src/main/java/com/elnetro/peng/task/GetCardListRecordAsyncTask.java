/*
 * Fetches the card list by posting the record under "GetCardsListRecord" to
 * /ws/contact/getcardslist and sends the cards from the response data to the Handler as what 153.
 * No connection, or any exception, sends an empty -1.
 */
package com.elnetro.peng.task;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.elnetro.peng.LogUtil;
import com.elnetro.peng.data.GetCardsListRecord;
import com.elnetro.peng.data.GetCardsListRecordResponse;
import com.elnetro.peng.http.CardPostUtils;
import com.elnetro.peng.http.HttpHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Get the card list from the server
 * 
 */
public class GetCardListRecordAsyncTask extends
		AsyncTask<GetCardsListRecord, Void, Void> {
	private Gson gson;
	private Handler handler;

	public GetCardListRecordAsyncTask(Gson gson, Handler handler) {
		this.gson = gson;
		this.handler = handler;
	}

	@Override
	protected Void doInBackground(GetCardsListRecord... params) {
		try {
			if (CardPostUtils.checkHttpPost()) {
				Map<String, Object> maps = new HashMap<String, Object>();
				maps.put("GetCardsListRecord", params[0]);
				String receiveJson = HttpHelper.getInstance().httpPostJson(
						"/ws/contact/getcardslist", gson.toJson(maps));
				LogUtil.logD("PengAsyncTask", "---GetCardListRecord---"
						+ gson.toJson(maps));
				LogUtil.logD("PengAsyncTask",
						"---GetCardListRecord receiveJson---" + receiveJson);
				GetCardsListRecordResponse getCardsListRecordResponse = gson
						.fromJson(receiveJson, GetCardsListRecordResponse.class);
				// A null response, as from an empty reply, sends nothing at all. A response
				// without a data object throws on getData().getCards(), reaches the catch and
				// sends -1.
				if (getCardsListRecordResponse != null) {
					Message msg = new Message();
					msg.what = 153;
					msg.obj = getCardsListRecordResponse.getData().getCards();
					handler.sendMessage(msg);
				}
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
