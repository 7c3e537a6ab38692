/*
 * Fetches all push notifications by posting the record under "GetAllPushsRecord" to
 * /ws/contact/getallpushs. The response's data object is passed to the Handler with what
 * MessageHandlerWhat.WHAT_PUSH_ALL_NOTIFICATION.
 */
package com.elnetro.peng.task;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.elnetro.peng.LogUtil;
import com.elnetro.peng.data.GetAllPushsRecord;
import com.elnetro.peng.data.GetAllPushsRecordResponse;
import com.elnetro.peng.http.CardPostUtils;
import com.elnetro.peng.http.HttpHelper;
import com.elnetro.peng.http.MessageHandlerWhat;

import java.util.HashMap;
import java.util.Map;

public class GetAllPushsRecordAsyncTask extends
		AsyncTask<GetAllPushsRecord, Void, Void> {
	private Gson gson;
	private Handler handler;

	public GetAllPushsRecordAsyncTask(Gson gson, Handler handler) {
		this.gson = gson;
		this.handler = handler;
	}

	@Override
	protected Void doInBackground(GetAllPushsRecord... params) {
		try {
			if (CardPostUtils.checkHttpPost()) {
				Map<String, Object> maps = new HashMap<String, Object>();
				maps.put("GetAllPushsRecord", params[0]);
				String receiveJson = HttpHelper.getInstance().httpPostJson(
						"/ws/contact/getallpushs", gson.toJson(maps));
				LogUtil.logD("PengAsyncTask", "---GetAllPushsRecord---"
						+ gson.toJson(maps));
				LogUtil.logD("PengAsyncTask",
						"---GetAllPushsRecord receiveJson---" + receiveJson);
				GetAllPushsRecordResponse response = gson.fromJson(receiveJson,
						GetAllPushsRecordResponse.class);
				// Only a non-null parsed response is reported. An empty reply, no connection or an
				// exception sends nothing, so the handler sees either the notification message or
				// silence. msg.obj can still be null when the response has no data.
				if (response != null) {
					Message msg = new Message();
					msg.what = MessageHandlerWhat.WHAT_PUSH_ALL_NOTIFICATION;
					msg.obj = response.getData();
					handler.sendMessage(msg);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

}
