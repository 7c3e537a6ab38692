/*
 * Posts a scanned contact record to the server in the background when checkHttpPost() allows it.
 * No result reaches a caller, and failures are only printed.
 */
package com.elnetro.peng.task;

import android.os.AsyncTask;
import android.os.Handler;

import com.google.gson.Gson;
import com.elnetro.peng.LogUtil;
import com.elnetro.peng.data.PostScanContactRecord;
import com.elnetro.peng.data.PostScanContactRecordResponse;
import com.elnetro.peng.http.CardPostUtils;
import com.elnetro.peng.http.HttpHelper;

import java.util.HashMap;
import java.util.Map;

public class PostScanContactRecordAsyncTask extends AsyncTask<PostScanContactRecord, Void, Void> {
	
	private Gson gson; 
	private Handler handler;
	
	public PostScanContactRecordAsyncTask( Gson gson, Handler handler ) {
		this.gson = gson;
		this.handler = handler;
	}

	@Override
	protected Void doInBackground(PostScanContactRecord... params) {
		try {
			if( CardPostUtils.checkHttpPost() ){	
				Map<String, Object> paramsMap = new HashMap<String, Object>();
				// The record is wrapped under "PostPrivateCardRecord" and sent to the
				// postprivatecard endpoint.
				paramsMap.put( "PostPrivateCardRecord", params[0] );
				
				String receiveJson = HttpHelper.getInstance().httpPostJson( "/ws/contact/postprivatecard", gson.toJson( paramsMap ) );
				LogUtil.logD("PengAsyncTask", "---doPostPrivateCardRecord---" + gson.toJson( paramsMap ) );
				LogUtil.logD("PengAsyncTask", "---doPostPrivateCardRecord receiveJson---" + receiveJson );
				
				// Parsing still throws on malformed JSON, and the catch below absorbs it.
				gson.fromJson( receiveJson, PostScanContactRecordResponse.class );

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
