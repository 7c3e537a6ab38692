/*
 * Asks the server to send an SMS verification code and tells the caller through the Handler
 * whether it worked. The endpoint comes from PengConstants. The handler gets 2000 only when the
 * reply reports status OK. Every other outcome, whether posting is disabled, the reply is empty or
 * malformed, or any exception occurs, becomes 2001, so the receiver cannot tell the failures
 * apart.
 */
package com.elnetro.peng.task;

import android.os.AsyncTask;
import android.os.Handler;

import com.google.gson.Gson;
import com.elnetro.peng.LogUtil;
import com.elnetro.peng.data.PostSMSVerifyRecord;
import com.elnetro.peng.data.PostSMSVerifyRecordResponse;
import com.elnetro.peng.http.CardPostUtils;
import com.elnetro.peng.http.HttpHelper;
import com.elnetro.peng.util.PengConstants;

import java.util.HashMap;
import java.util.Map;

/**
 * Send SMS verification code
 */
public class PostSMSVerifyRecordAsyncTask extends AsyncTask<PostSMSVerifyRecord, Void, Void> {
	
	private Gson gson; 
	private Handler handler;
	
	public PostSMSVerifyRecordAsyncTask( Gson gson, Handler handler ) {
		this.gson = gson;
		this.handler = handler;
	}

	@Override
	protected Void doInBackground(PostSMSVerifyRecord... params) {
		try {
			if( CardPostUtils.checkHttpPost() ){	
				Map<String, Object> paramsMap = new HashMap<String, Object>();
				paramsMap.put( "PostSMSVerifyRecord", params[0] );
				
				String receiveJson = HttpHelper.getInstance().httpPostJson( PengConstants.host.post_sms_verify, gson.toJson( paramsMap ));
				LogUtil.logD("PengAsyncTask", "----PostSMSVerifyRecord----" + gson.toJson( paramsMap ) );
				LogUtil.logD("PengAsyncTask", "----PostSMSVerifyRecord requestJson----" + receiveJson );
				
				PostSMSVerifyRecordResponse response = gson.fromJson( receiveJson, PostSMSVerifyRecordResponse.class );
				
				// The status check ignores case, so "ok" or "Ok" also count as success. A null
				// status simply fails the check, because the literal is the receiver of
				// equalsIgnoreCase.
				if( response != null && response.getData() != null &&
						"OK".equalsIgnoreCase( response.getData().getStatus() ) ){
					handler.sendEmptyMessage( 2000 );
				}else{
					handler.sendEmptyMessage( 2001 );
				}
			}else{
				handler.sendEmptyMessage( 2001 );
			}
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage( 2001 );
		}
		return null;
	}
}
