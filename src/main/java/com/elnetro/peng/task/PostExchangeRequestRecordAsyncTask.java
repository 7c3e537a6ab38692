/*
 * Sends one exchange request record to the server on a background thread and reports the outcome
 * through the Handler given at construction. The record is wrapped under a single JSON key and
 * posted with the shared HttpHelper. The reply is parsed only to check that one came back. On
 * success the handler receives the original record under WHAT_DO_EXCHANGE_CARD_BACK, not the
 * parsed reply. A disabled post or any exception sends what -1 instead.
 */
package com.elnetro.peng.task;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.elnetro.peng.LogUtil;
import com.elnetro.peng.data.PostExchangeRequestRecord;
import com.elnetro.peng.data.PostExchangeRequestRecordResponse;
import com.elnetro.peng.http.CardPostUtils;
import com.elnetro.peng.http.HttpHelper;
import com.elnetro.peng.http.MessageHandlerWhat;

import java.util.HashMap;
import java.util.Map;

public class PostExchangeRequestRecordAsyncTask extends AsyncTask<PostExchangeRequestRecord, Void, Void> {
	
	private Gson gson; 
	private Handler handler;
	
	public PostExchangeRequestRecordAsyncTask( Gson gson, Handler handler ) {
		this.gson = gson;
		this.handler = handler;
	}

	@Override
	protected Void doInBackground(PostExchangeRequestRecord... params) {
		try {
			// When checkHttpPost() is false nothing is sent and the handler gets -1.
			if( CardPostUtils.checkHttpPost() ){	
				Map<String, Object> paramsMap = new HashMap<String, Object>();
				// Only the first record passed to execute is sent. If execute gets no record, the
				// index error is caught below and reported as -1.
				paramsMap.put( "PostExchangeRequestRecord", params[0] );
				
				String receiveJson = HttpHelper.getInstance().httpPostJson( "/ws/contact/postexchangerequest", gson.toJson( paramsMap ));
				LogUtil.logD("PengAsyncTask", "---PostExchangeRequest---" + gson.toJson( paramsMap ) );
				LogUtil.logD("PengAsyncTask", "---PostExchangeRequest receiveJson---" + receiveJson );
				
				PostExchangeRequestRecordResponse response = gson.fromJson( receiveJson, PostExchangeRequestRecordResponse.class );
				// Gson returns null for a null or empty body, and in that case no message reaches
				// the handler at all.
				if( response != null ){
					Message msg = new Message();
					msg.what = MessageHandlerWhat.WHAT_DO_EXCHANGE_CARD_BACK;
					msg.obj = params[0];
					handler.sendMessage( msg );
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
