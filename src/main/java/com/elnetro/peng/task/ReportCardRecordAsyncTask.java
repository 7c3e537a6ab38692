/*
 * Reports a card to the server in the background without reporting back. It posts the first
 * ReportCardRecord under the JSON key "ReportCardRecord", logs the reply and swallows any
 * exception. It builds its own Gson on each run instead of taking one in a constructor.
 */
package com.elnetro.peng.task;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.elnetro.peng.LogUtil;
import com.elnetro.peng.data.ReportCardRecord;
import com.elnetro.peng.http.HttpHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * 举报名片
 */
public class ReportCardRecordAsyncTask extends AsyncTask<ReportCardRecord, Void, Void> {
	
	@Override
	protected Void doInBackground(ReportCardRecord... params) {
		try {
			Map<String, Object> paramsMap = new HashMap<String, Object>();
			paramsMap.put( "ReportCardRecord", params[0] );
			Gson gson = new Gson();
			String requestJson = gson.toJson( paramsMap );
			String receiveJson = HttpHelper.getInstance().httpPostJson( "/ws/contact/reportcard", requestJson );
			LogUtil.logD("PengAsyncTask", "---ReportCardRecord---" + gson.toJson( paramsMap ) );
			LogUtil.logD("PengAsyncTask", "---ReportCardRecord receiveJson---" + receiveJson );
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
