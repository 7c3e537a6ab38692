/*
 * Uploads the first PostPrivateCards argument in the background and logs the status in the
 * server's reply. Nothing is reported back to the caller. When checkHttpPost() is false the task
 * does nothing, and exceptions are printed and dropped.
 */
package com.elnetro.peng.task;

import android.os.AsyncTask;
import android.os.Handler;

import com.google.gson.Gson;
import com.elnetro.peng.LogUtil;
import com.elnetro.peng.data.PostPrivateCards;
import com.elnetro.peng.data.PostPrivateCardsResponse;
import com.elnetro.peng.http.CardPostUtils;
import com.elnetro.peng.http.HttpHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Uploads private cards to the server.
 */
public class PostPrivateCardsAsyncTask extends AsyncTask<PostPrivateCards, Void, Void> {
	private Gson gson;
	private Handler handler;
	
	public PostPrivateCardsAsyncTask( Gson gson, Handler handler ){
		this.gson = gson;
		this.handler = handler;
	}

	@Override
	protected Void doInBackground(PostPrivateCards... params) {
		try {
			if (CardPostUtils.checkHttpPost()){
				Map<String, Object> paramsMap = new HashMap<String, Object>();
				// The JSON wrapper key is "PostPrivateCardsRecord", not the class name, and that
				// key is what the server receives.
				paramsMap.put("PostPrivateCardsRecord", params[0]);
				
				String receiveJson = HttpHelper.getInstance().httpPostJson("/ws/contact/postprivatecards", gson.toJson(paramsMap));
				LogUtil.logD("PengAsyncTask", "---doPostPrivateCards---" + gson.toJson(paramsMap));
				LogUtil.logD("PengAsyncTask", "---doPostPrivateCards receiveJson---" + receiveJson);
				
				PostPrivateCardsResponse response = gson.fromJson(receiveJson, PostPrivateCardsResponse.class);
				// Both null checks guard the status log, against an empty body (for which Gson
				// yields null) and against a reply that has no data block.
				if( response != null && response.getData() != null ){
					LogUtil.logD("PengAsyncTask", "return status:" + response.getData().getStatus() );
				}else{
					LogUtil.logD("PengAsyncTask", "return null" );
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
