/*
 * Runs the job-list request off the UI thread and reports only through the Handler: what 0 with
 * the list, or -1 for no network, an unusable reply or any exception. It checks connectivity
 * first, wraps the record in a one-key map so the JSON body is {"GetJobsRecord": {...}}, posts it
 * with HttpHelper and parses the reply with Gson.
 */
package com.elnetro.peng.task.hunt;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.elnetro.peng.LogUtil;
import com.elnetro.peng.data.hunt.GetJobsRecord;
import com.elnetro.peng.data.hunt.GetJobsRecordResponse;
import com.elnetro.peng.http.CardPostUtils;
import com.elnetro.peng.http.HttpHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * 获取职位列表: 0 成功, obj 为 List<JobSearchData>; -1 网络异常.
 */
public class GetJobsAsyncTask extends AsyncTask<GetJobsRecord, Void, Void> {

	private static final String TAG = "PengAsyncTask";
	private Gson gson;
	private Handler handler;

	public GetJobsAsyncTask(Gson gson, Handler handler) {
		this.gson = gson;
		this.handler = handler;
	}

	@Override
	protected Void doInBackground(GetJobsRecord... params) {
		try {
			if (CardPostUtils.checkHttpPost()) {
				Map<String, Object> paramsMap = new HashMap<String, Object>();
				// Only the first record is sent; extra ones are ignored, and passing none throws
				// ArrayIndexOutOfBoundsException, which the catch turns into -1.
				paramsMap.put("GetJobsRecord", params[0]);
				String receiveJson = HttpHelper.getInstance().httpPostJson("/ws/contact42/getjobs", gson.toJson(paramsMap));
				LogUtil.logD(TAG, "----doGetJobs----" + gson.toJson(paramsMap));
				LogUtil.logD(TAG, "----doGetJobs receiveJson----" + receiveJson);

				GetJobsRecordResponse response = gson.fromJson(receiveJson, GetJobsRecordResponse.class);
				// A non-null but empty list still counts as success and is sent with what 0.
				if (response != null && response.getData() != null) {
					Message msg = new Message();
					msg.what = 0;
					msg.obj = response.getData();
					handler.sendMessage(msg);
				} else {
					handler.sendEmptyMessage(-1);
				}
			} else {
				handler.sendEmptyMessage(-1);
			}
		} catch (Exception e) {
			// A JsonSyntaxException from a malformed reply lands here too.
			e.printStackTrace();
			handler.sendEmptyMessage(-1);
		}
		return null;
	}
}
