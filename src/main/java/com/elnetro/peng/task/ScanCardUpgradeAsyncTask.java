/*
 * Sends a scan-card upgrade request to the server on a background thread and hands the parsed
 * reply to a Handler. The first ScanCardUpgradeRecord is posted under the key
 * "ScanCardUpgradeRecord", and the parsed response goes out unchecked as msg.obj with what 5000.
 */
package com.elnetro.peng.task;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.elnetro.peng.LogUtil;
import com.elnetro.peng.data.ScanCardUpgradeRecord;
import com.elnetro.peng.data.ScanCardUpgradeRecordResponse;
import com.elnetro.peng.http.CardPostUtils;
import com.elnetro.peng.http.HttpHelper;

import java.util.HashMap;
import java.util.Map;

public class ScanCardUpgradeAsyncTask extends AsyncTask<ScanCardUpgradeRecord, Void, Void> {

	private Gson gson;
	private Handler handler;

	public ScanCardUpgradeAsyncTask(Gson gson, Handler handler) {
		this.gson = gson;
		this.handler = handler;
	}

	@Override
	protected Void doInBackground(ScanCardUpgradeRecord... params) {
		try {
			// If this check fails, the handler receives no message at all.
			if (CardPostUtils.checkHttpPost()) {
				Map<String, Object> paramsMap = new HashMap<String, Object>();
				paramsMap.put("ScanCardUpgradeRecord", params[0]);
				String receiveJson = HttpHelper.getInstance().httpPostJson("/ws/contact42/scancardupgrade", gson.toJson(paramsMap));
				
				LogUtil.logD("PengAsyncTask", "---doScanCardUpgradeRecord---" + gson.toJson(paramsMap));
				LogUtil.logD("PengAsyncTask", "---doScanCardUpgradeRecord receiveJson---" + receiveJson);
				
				ScanCardUpgradeRecordResponse response = gson.fromJson(receiveJson, ScanCardUpgradeRecordResponse.class);
				
				// The response is not checked, so a null reply still arrives as 5000 with a null
				// obj, and the handler must allow for that.
				Message msg = new Message();
				msg.what = 5000;
				msg.obj = response;
				handler.sendMessage(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();

			handler.sendEmptyMessage(-5000);

		}
		return null;
	}
}
