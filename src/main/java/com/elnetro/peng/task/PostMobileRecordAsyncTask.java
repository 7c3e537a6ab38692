/*
 * Uploads a mobile record and passes the parsed reply to the caller's Handler under what 105.
 * Success and failure share that code, because a disabled post or an exception sends an empty 105
 * message. The receiver can only tell the cases apart by whether msg.obj holds a response.
 */
package com.elnetro.peng.task;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.elnetro.peng.LogUtil;
import com.elnetro.peng.data.PostMobileRecord;
import com.elnetro.peng.data.PostMobileRecordResponse;
import com.elnetro.peng.http.CardPostUtils;
import com.elnetro.peng.http.HttpHelper;

import java.util.HashMap;
import java.util.Map;

public class PostMobileRecordAsyncTask extends AsyncTask<PostMobileRecord, Void, Void> {
	private Gson gson;
	private Handler handler;
	
	public PostMobileRecordAsyncTask(Gson gson, Handler handler) {
		this.gson = gson;
		this.handler = handler;
	}

	@Override
	protected Void doInBackground(PostMobileRecord... params) {
		try {
			if (CardPostUtils.checkHttpPost()){
				Map<String, Object> paramsMap = new HashMap<String, Object>();
				paramsMap.put( "PostMobileRecord", params[0] );
				String receiveJson = HttpHelper.getInstance().httpPostJson("/ws/contact/postmobile", gson.toJson(paramsMap));
				LogUtil.logD("PengAsyncTask", "----doPostMobileRecord----" + gson.toJson(paramsMap));
				LogUtil.logD("PengAsyncTask", "----doPostMobileRecord requestJson----" + receiveJson);
				// This is null when the body is null or empty, and it is still sent, so msg.obj
				// can be null even after a completed post.
				PostMobileRecordResponse response = gson.fromJson(receiveJson, PostMobileRecordResponse.class);
				
				Message msg = new Message();
				msg.what = 105;
				msg.obj = response;
				handler.sendMessage(msg);
			}else{
				// This is an empty message, so msg.obj is null here, the same as on the exception
				// path.
				handler.sendEmptyMessage(105);
			}
		}catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(105);
		}
		return null;
	}
}
