/*
 * Searches groups on the server on a background thread and passes the result to a Handler. The
 * first SearchGroupsRecord is posted under the key "SearchGroupsRecord". A reply with data sends
 * what 3001. A false checkHttpPost, a null reply or missing data, and any exception all send an
 * empty -1.
 */
package com.elnetro.peng.task;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.elnetro.peng.LogUtil;
import com.elnetro.peng.data.SearchGroupsRecord;
import com.elnetro.peng.data.SearchGroupsRecordResponse;
import com.elnetro.peng.http.CardPostUtils;
import com.elnetro.peng.http.HttpHelper;

import java.util.HashMap;
import java.util.Map;

public class SearchGroupsAsyncTask extends AsyncTask<SearchGroupsRecord, Void, Void> {
	
	private Gson gson;
	private Handler handler;
	
	public SearchGroupsAsyncTask(Gson gson, Handler handler) {
		this.gson = gson;
		this.handler = handler;
	}

	@Override
	protected Void doInBackground(SearchGroupsRecord... params) {

		try {
			if (CardPostUtils.checkHttpPost()) {
				Map<String, Object> paramsMap = new HashMap<String, Object>();
				paramsMap.put("SearchGroupsRecord", params[0]);
				String receiveJson = HttpHelper.getInstance().httpPostJson("/ws/contact/searchgroups", gson.toJson(paramsMap));
				
				LogUtil.logD("PengAsyncTask", "----doSearchGroups----" + gson.toJson(paramsMap));
				LogUtil.logD("PengAsyncTask", "----doSearchGroups requestJson----" + receiveJson);
				
				SearchGroupsRecordResponse response = gson.fromJson(receiveJson, SearchGroupsRecordResponse.class);
				if (response != null && response.getData() != null) {
					
					Message msg = new Message();
					msg.what = 3001;
					// msg.obj carries the whole data object rather than a list taken from it, so
					// the handler must cast to the data type.
					msg.obj = response.getData();
					handler.sendMessage(msg);
				}else{
					handler.sendEmptyMessage(-1);
				}
				
			}else{
				handler.sendEmptyMessage(-1);
			}
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(-1);
		}
		return null;
	}


}
