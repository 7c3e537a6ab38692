package com.elnetro.peng.task;

import android.os.AsyncTask;
import android.os.Handler;

import com.google.gson.Gson;
import com.elnetro.peng.LogUtil;
import com.elnetro.peng.data.PostCommentRecord;
import com.elnetro.peng.http.HttpHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends a comment and ignores the reply; the handler is never messaged.
 */
public class PostCommentRecordAsyncTask extends AsyncTask<PostCommentRecord, Void, Void> {

	@SuppressWarnings("unused")
	private static final String TAG = "PengAsyncTask";
	private Gson gson;
	@SuppressWarnings("unused")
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
		} catch (Exception e) {
			// Failures are only printed, so the caller is never told whether the comment was
			// stored.
			e.printStackTrace();
		}
		return null;
	}


}
