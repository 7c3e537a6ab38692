/*
 * Posts a card download record under the key "DownloadCardRecod" to the same
 * /ws/contact/postmobile path used for phone numbers. The reply, parsed as a
 * PostMobileRecordResponse, goes to the Handler as what 105.
 */
package com.elnetro.peng.task;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.elnetro.peng.LogUtil;
import com.elnetro.peng.data.DownloadCardRecord;
import com.elnetro.peng.data.PostMobileRecordResponse;
import com.elnetro.peng.http.HttpHelper;

import java.util.HashMap;
import java.util.Map;

public class DownloadCardRecordAsyncTask extends
		AsyncTask<DownloadCardRecord, Void, Void> {
	private Gson gson;
	private Handler handler;

	public DownloadCardRecordAsyncTask(Gson gson, Handler handler) {
		this.gson = gson;
		this.handler = handler;
	}

	@Override
	protected Void doInBackground(DownloadCardRecord... params) {
		try {
			// No connection check is made before this request, so it is tried even without a
			// network. The resulting exception is only printed and the handler gets no message.
			Map<String, Object> maps = new HashMap<String, Object>();
			maps.put("DownloadCardRecod", params[0]);
			String receiveJson = HttpHelper.getInstance().httpPostJson(
					"/ws/contact/postmobile", gson.toJson(maps));
			LogUtil.logD("PengAsyncTask", "----DownloadCardRecod----"
					+ gson.toJson(maps));
			LogUtil.logD("PengAsyncTask", "----DownloadCardRecod requestJson----"
					+ receiveJson);
			PostMobileRecordResponse response = gson.fromJson(receiveJson,
					PostMobileRecordResponse.class);
			Message msg = new Message();
			msg.what = 105;
			msg.obj = response;
			handler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
