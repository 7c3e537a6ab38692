/*
 * Fetches group comments from the server off the main thread and reports them to the caller's
 * Handler with codes that tell a fresh load from a load of more. The request record is kept in a
 * field so every outcome branch, including the catch block, can check its comment field. A null
 * comment means a pull-to-refresh load and a non-null one means a "more" load. Success sends 2 or
 * 3 with the comment list, and every failure sends -2 or -3 to match.
 */
package com.elnetro.peng.task;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.elnetro.peng.LogUtil;
import com.elnetro.peng.data.GetGroupCommentsRecord;
import com.elnetro.peng.data.GetGroupCommentsRecordResponse;
import com.elnetro.peng.http.CardPostUtils;
import com.elnetro.peng.http.HttpHelper;

import java.util.HashMap;
import java.util.Map;

public class GetGroupCommentsAsyncTask extends
		AsyncTask<GetGroupCommentsRecord, Void, Void> {

	@SuppressWarnings("unused")
	private static final String TAG = "PengAsyncTask";
	private Gson gson;
	private Handler handler;
	/**
	 * Assigned before the try block so the catch block can read it.
	 */
	private GetGroupCommentsRecord getGroupCommentsRecord;

	public GetGroupCommentsAsyncTask(Gson gson, Handler handler) {
		this.gson = gson;
		this.handler = handler;
	}

	@Override
	protected Void doInBackground(GetGroupCommentsRecord... params) {
		getGroupCommentsRecord = params[0];
		try {
			if (CardPostUtils.checkHttpPost()) {
				Map<String, Object> paramsMap = new HashMap<String, Object>();
				paramsMap.put("GetGroupCommentsRecord", getGroupCommentsRecord);
				String receiveJson = HttpHelper.getInstance().httpPostJson(
						"/ws/contact/getgroupcomments",
						gson.toJson(paramsMap));

				LogUtil.logD(TAG,
						"----doGetGroupComments----" + gson.toJson(paramsMap));
				LogUtil.logD(TAG, "----doGetGroupComments requestJson----"
						+ receiveJson);

				GetGroupCommentsRecordResponse response = gson.fromJson(
						receiveJson, GetGroupCommentsRecordResponse.class);
				// A reply without data is handled as a failure, not as an empty list.
				if (response != null && response.getData() != null) {
					Message msg = new Message();
					// For example, a record whose comment is null gives what 2 with the comment
					// list as obj; one with a comment set gives what 3.
					if (getGroupCommentsRecord.getComment() == null) {
						// 获取评论信息 下拉刷新
						msg.what = 2;
					} else {
						// 获取评论信息 点击more
						msg.what = 3;
					}
					msg.obj = response.getData().getComments();
					handler.sendMessage(msg);
				} else {
					// The failure codes are the negatives of the success codes, so the handler can
					// pair each failure with the load that caused it.
					if (getGroupCommentsRecord.getComment() == null) {
						// 获取评论信息 下拉刷新
						handler.sendEmptyMessage(-2);
					} else {
						// 获取评论信息 点击more
						handler.sendEmptyMessage(-3);
					}
				}
			} else {
				if (getGroupCommentsRecord.getComment() == null) {
					// 获取评论信息 下拉刷新
					handler.sendEmptyMessage(-2);
				} else {
					// 获取评论信息 点击more
					handler.sendEmptyMessage(-3);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			if (getGroupCommentsRecord.getComment() == null) {
				// 获取评论信息 下拉刷新
				handler.sendEmptyMessage(-2);
			} else {
				// 获取评论信息 点击more
				handler.sendEmptyMessage(-3);
			}
		}
		return null;
	}

}
