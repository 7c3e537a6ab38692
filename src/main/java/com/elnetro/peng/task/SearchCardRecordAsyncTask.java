/*
 * Searches for cards on the server on a background thread and passes the found contacts to a
 * Handler. The first SearchCardRecord is posted under the key "SearchCardRecord". A reply with
 * data sends what 0 with the contacts list as msg.obj. The failure paths all send an empty -104,
 * so the handler cannot tell them apart.
 */
package com.elnetro.peng.task;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.elnetro.peng.LogUtil;
import com.elnetro.peng.data.SearchCardRecord;
import com.elnetro.peng.data.SearchCardRecordResponse;
import com.elnetro.peng.http.CardPostUtils;
import com.elnetro.peng.http.HttpHelper;

import java.util.HashMap;
import java.util.Map;

public class SearchCardRecordAsyncTask extends AsyncTask<SearchCardRecord, Void, Void> {
	
	private Gson gson;
	private Handler handler;

	public SearchCardRecordAsyncTask(Gson gson, Handler handler) {
		this.gson = gson;
		this.handler = handler;
	}

	@Override
	protected Void doInBackground(SearchCardRecord... params) {

		try {
			if (CardPostUtils.checkHttpPost()) {
				Map<String, Object> paramsMap = new HashMap<String, Object>();
				paramsMap.put("SearchCardRecord", params[0]);
				String receiveJson = HttpHelper.getInstance().httpPostJson("/ws/contact42/searchcard", gson.toJson(paramsMap));
				
				LogUtil.logD("PengAsyncTask", "---doSearchCardRecord---" + gson.toJson(paramsMap));
				LogUtil.logD("PengAsyncTask", "---doSearchCardRecord receiveJson---" + receiveJson);
				
				SearchCardRecordResponse response = gson.fromJson(receiveJson, SearchCardRecordResponse.class);
				// Only the response and its data are checked, so msg.obj can still be null if
				// getContacts returns null.
				if (response != null && response.getData() != null) {
					
					Message msg = new Message();
					msg.what = 0;
					msg.obj = response.getData().getContacts();
					
					handler.sendMessage(msg);
				}else{
					handler.sendEmptyMessage(-104);
				}
				
			}else{
				handler.sendEmptyMessage(-104);
			}
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(-104);
		}
		return null;
	}


}
