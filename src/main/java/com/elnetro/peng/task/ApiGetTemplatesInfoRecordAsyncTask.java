/*
 * Requests card template information from the server and reports the parsed reply through the
 * Handler. The record is posted as JSON under "GetTemplatesInfoRecord" to the path in
 * PengConstants.host.get_templates_info. A parsed response goes out as what 1 with the response
 * object. No connection, or any exception, sends an empty -1.
 */
package com.elnetro.peng.task;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.elnetro.peng.LogUtil;
import com.elnetro.peng.data.GetTemplatesInfoRecord;
import com.elnetro.peng.data.GetTemplatesInfoRecordResponse;
import com.elnetro.peng.http.CardPostUtils;
import com.elnetro.peng.http.HttpHelper;
import com.elnetro.peng.util.PengConstants;

import java.util.HashMap;
import java.util.Map;

/**
 * 向服务器请求名片模板信息
 * 
 */
public class ApiGetTemplatesInfoRecordAsyncTask extends
		AsyncTask<GetTemplatesInfoRecord, Void, Void> {
	private Handler handler;
	private Gson gson;

	public ApiGetTemplatesInfoRecordAsyncTask(Handler handler) {
		this.handler = handler;
		gson = new Gson();
	}

	@Override
	protected Void doInBackground(GetTemplatesInfoRecord... params) {
		try {
			if (CardPostUtils.checkHttpPost()) {
				Map<String, Object> maps = new HashMap<String, Object>();
				maps.put("GetTemplatesInfoRecord", params[0]);
				String receiveJson = HttpHelper
						.getInstance()
						.httpPostJson(PengConstants.host.get_templates_info,
								gson.toJson(maps));
				LogUtil.logD("PengAsyncTask", "---ApiGetTemplatesInfoRecord---"
						+ gson.toJson(maps));
				LogUtil.logD("PengAsyncTask",
						"---ApiGetTemplatesInfoRecord receiveJson---"
								+ receiveJson);
				GetTemplatesInfoRecordResponse r = gson.fromJson(receiveJson,
						GetTemplatesInfoRecordResponse.class);
				Message msg = new Message();
				msg.what = 1;
				// msg.obj can be null when the reply body is empty, because Gson returns null for
				// empty input, so the handler must check it.
				msg.obj = r;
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
