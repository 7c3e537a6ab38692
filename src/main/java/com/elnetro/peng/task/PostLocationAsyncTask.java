/*
 * Posts one location record to the server in the background without consulting checkHttpPost()
 * first, unlike the other post tasks here. The reply is only logged and nothing is reported back
 * to the caller. Every exception, including a missing argument, is printed and swallowed.
 */
package com.elnetro.peng.task;

import android.os.AsyncTask;
import android.os.Handler;

import com.google.gson.Gson;
import com.elnetro.peng.LogUtil;
import com.elnetro.peng.data.PostLocationRecord;
import com.elnetro.peng.http.HttpHelper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;

public class PostLocationAsyncTask extends AsyncTask<PostLocationRecord, Void, Void> {
	private Gson gson;
	private Handler handler;
	
	public PostLocationAsyncTask(Gson gson, Handler handler) {
		this.gson = gson;
		this.handler = handler;
	}

	@Override
	protected Void doInBackground(PostLocationRecord... params) {
		// ClientProtocolException is an IOException and both are Exceptions, so the three catch
		// blocks behave the same. The narrower type has to come first for the code to compile.
		try {
			Map<String, Object> paramsMap = new HashMap<String, Object>();
			paramsMap.put("PostLocationRecord", params[0]);
			String receiveJson = HttpHelper.getInstance().httpPostJson("/ws/contact/postlocation", gson.toJson(paramsMap));
			LogUtil.logD("PengAsyncTask", "---PostLocation requestJson---" + receiveJson);
			LogUtil.logD("PengAsyncTask", "---PostLocation---" + gson.toJson(paramsMap));
			LogUtil.logD("PengAsyncTask", "----finish PostLocationRecord----");
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
