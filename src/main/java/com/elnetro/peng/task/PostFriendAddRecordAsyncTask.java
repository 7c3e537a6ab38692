/*
 * Posts a friend-add record to the server in the background without reporting back, because there
 * is no handler and the reply is only logged. When checkHttpPost() is false nothing is sent, and
 * any exception is printed and dropped.
 */
package com.elnetro.peng.task;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.elnetro.peng.LogUtil;
import com.elnetro.peng.data.FriendAddRecord;
import com.elnetro.peng.http.CardPostUtils;
import com.elnetro.peng.http.HttpHelper;

import java.util.HashMap;
import java.util.Map;

public class PostFriendAddRecordAsyncTask extends AsyncTask<FriendAddRecord, Void, Void> {
	
	private Gson gson; 
	
	public PostFriendAddRecordAsyncTask( Gson gson) {
		this.gson = gson;
	}

	@Override
	protected Void doInBackground(FriendAddRecord... params) {
		try {
			if( CardPostUtils.checkHttpPost() ){	
				Map<String, Object> paramsMap = new HashMap<String, Object>();
				// The record goes under the JSON key "FriendAddRecord", and only the first
				// argument to execute is used.
				paramsMap.put( "FriendAddRecord", params[0] );
				
				String receiveJson = HttpHelper.getInstance().httpPostJson( "/ws/contact/friendadd", gson.toJson( paramsMap ) );
				LogUtil.logD("PengAsyncTask", "---PostExchangeRequest---" + gson.toJson( paramsMap ) );
				LogUtil.logD("PengAsyncTask", "---PostExchangeRequest receiveJson---" + receiveJson );
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
