/*
 * Posts a phone number record under the key "PostMobileRecord" to /ws/contact/postmobile and
 * passes the parsed PostMobileRecordResponse to the Handler as what 3. When no connection is
 * found, the handler gets an empty -1 instead.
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

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;

public class CallPostMobileRecordAsyncTask extends
		AsyncTask<PostMobileRecord, Void, Void> {
	private Handler handler;
	private Gson gson;

	public CallPostMobileRecordAsyncTask(Gson gson, Handler handler) {
		this.gson = gson;
		this.handler = handler;
	}

	@Override
	protected Void doInBackground(PostMobileRecord... params) {
		try {
			{
				if (CardPostUtils.checkHttpPost()) {
					Map<String, Object> maps = new HashMap<String, Object>();
					maps.put("PostMobileRecord", params[0]);
					String receiveJson = HttpHelper.getInstance().httpPostJson(
							"/ws/contact/postmobile", gson.toJson(maps));
					LogUtil.logD("PengAsyncTask", "----doPostMobileRecord----"
							+ gson.toJson(maps));
					LogUtil.logD("PengAsyncTask",
							"----doPostMobileRecord requestJson----"
									+ receiveJson);
					PostMobileRecordResponse response = gson.fromJson(
							receiveJson, PostMobileRecordResponse.class);
					// The response is forwarded without any check of its content, and it can be
					// null for an empty body.
					Message msg = new Message();
					msg.what = 3;
					msg.obj = response;
					handler.sendMessage(msg);
				} else {
					handler.sendEmptyMessage(-1);
				}
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
