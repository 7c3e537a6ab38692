/*
 * Sends a recommendation request off the UI thread and reports through the Handler only. After a
 * connectivity check it posts the record wrapped under the key RecommendRequest, parses the reply,
 * and picks the message from the reply's status; a missing reply or data, no network, or any
 * exception all give -1. The Gson instance is made in the constructor, one per task.
 */
package com.elnetro.peng.task.hunt;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.elnetro.peng.LogUtil;
import com.elnetro.peng.data.hunt.RecommendRequest;
import com.elnetro.peng.data.hunt.RecommendResponse;
import com.elnetro.peng.http.CardPostUtils;
import com.elnetro.peng.http.HttpHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * 推荐职位: 0 成功; 1 失败, obj 为提示文字; -1 网络异常.
 */
public class RecommendAsyncTask extends AsyncTask<RecommendRequest, Void, Void> {

	private static final String TAG = "PengAsyncTask";
	private Handler handler;
	private Gson gson;

	public RecommendAsyncTask(Handler handler) {
		this.handler = handler;
		gson = new Gson();
	}

	@Override
	protected Void doInBackground(RecommendRequest... params) {
		try {
			if (CardPostUtils.checkHttpPost()) {
				Map<String, Object> paramsMap = new HashMap<String, Object>();
				paramsMap.put("RecommendRequest", params[0]);
				String receiveJson = HttpHelper.getInstance().httpPostJson("/ws/contact42/recommend", gson.toJson(paramsMap));
				LogUtil.logD(TAG, "----doRecommend----" + gson.toJson(paramsMap));
				LogUtil.logD(TAG, "----doRecommend receiveJson----" + receiveJson);

				RecommendResponse response = gson.fromJson(receiveJson, RecommendResponse.class);
				if (response == null || response.getData() == null) {
					handler.sendEmptyMessage(-1);
				} else if ("OK".equals(response.getData().getStatus())) {
					handler.sendEmptyMessage(0);
				} else {
					// 服务器给出的提示，没有时用默认文字
					Message msg = new Message();
					msg.what = 1;
					// isEmpty treats null and "" alike, so both give the default text.
					msg.obj = TextUtils.isEmpty(response.getData().getMsg()) ? "推荐失败" : response.getData().getMsg();
					handler.sendMessage(msg);
				}
			} else {
				handler.sendEmptyMessage(-1);
			}
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(-1);
		}
		return null;
	}
}
