/*
 * Posts a comment record to the server on a background thread. The reply is only logged and never
 * parsed, so any reply that arrives without an exception counts as success.
 */
package com.elnetro.peng.task;

import android.os.AsyncTask;
import android.os.Handler;

import com.google.gson.Gson;
import com.elnetro.peng.LogUtil;
import com.elnetro.peng.data.PostCommentRecord;
import com.elnetro.peng.http.HttpHelper;
import com.elnetro.peng.http.MessageHandlerWhat;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends a comment; the handler gets 250 once the server replies, or -2 when the post fails.
 */
public class PostCommentRecordAsyncTask extends AsyncTask<PostCommentRecord, Void, Void> {

	@SuppressWarnings("unused")
	private static final String TAG = "PengAsyncTask";
	private Gson gson;
	private Handler handler;

	public PostCommentRecordAsyncTask(Gson gson, Handler handler) {
		this.gson = gson;
		this.handler = handler;
	}

	@Override
	protected Void doInBackground(PostCommentRecord... params) {
		try {
			Map<String, Object> paramsMap = new HashMap<String, Object>();
			paramsMap.put("PostCommentRecord", params[0]);
			String receiveJson = HttpHelper.getInstance().httpPostJson("/ws/contact/postcomment",
					gson.toJson(paramsMap));

			LogUtil.logD(TAG, "---PostCommentRecord---" + gson.toJson(paramsMap));
			LogUtil.logD(TAG, "---PostCommentRecord receiveJson---" + receiveJson);
			// The reply body is not checked, so what the server sent back does not change this
			// message.
			handler.sendEmptyMessage(MessageHandlerWhat.WHAT_FEED_BACK_SUCCESS);
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception while building the request, posting or logging ends here.
			handler.sendEmptyMessage(MessageHandlerWhat.WHAT_SEND_FAIL);
		}
		return null;
	}


}
