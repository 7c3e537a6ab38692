/*
 * Sends an activation record to the server on a background thread and, if that succeeds and
 * activation was not cancelled, starts a second task that uploads the same device data with
 * location. doInBackground posts the record as JSON under the key "ActiveRecord", keeps the
 * server's time value in a field, sleeps, and then returns the input record. onPostExecute, which
 * AsyncTask runs on the main thread afterwards, copies that record into a ListRecord and starts
 * ListRecordAsyncTask with the same Gson and Handler. A null result from the background step stops
 * this chain.
 */
package com.elnetro.peng.task;

import android.os.AsyncTask;
import android.os.Handler;

import com.google.gson.Gson;
import com.elnetro.peng.LogUtil;
import com.elnetro.peng.PengSettings;
import com.elnetro.peng.data.ActiveRecord;
import com.elnetro.peng.data.ActiveRecordResponse;
import com.elnetro.peng.data.ListRecord;
import com.elnetro.peng.http.CardPostUtils;
import com.elnetro.peng.http.HttpHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * 向服务器发送激活请求，激活成功之后，再上传地址信息
 */
public class ActiveRecordAsyncTask extends AsyncTask<ActiveRecord, Void, ActiveRecord> {

	/**
	 * 用来控制取消激活的变量，设为true时不再上传地址
	 */
	public static boolean isCancel = false;
	private Gson gson;
	private Handler handler;
	/** 用来存储从服务器得到的激活延迟时间 */
	private String time;

	/**
	 * The constructor resets the static isCancel flag, so creating any new instance clears an
	 * earlier cancel for every task of this class, including one still running.
	 */
	public ActiveRecordAsyncTask(Gson gson, Handler handler) {
		this.gson = gson;
		this.handler = handler;
		isCancel = false;
	}

	@Override
	protected void onPostExecute(ActiveRecord result) {
		if (result != null && !isCancel) {// 如果激活成功并且没有取消激活的情况下，发送地址
			ListRecord record = new ListRecord();
			record.setImei(result.getImei());
			record.setDevice(result.getDevice());
			record.setOs(result.getOs());
			record.setVersion(result.getVersion());
			record.setUuid(result.getUuid());
			record.setToken(result.getToken());
			record.setMode(result.getMode());
			record.setType(result.getType());
			record.setLatitude(String.valueOf(result.getLatitude()));
			record.setLongitue(String.valueOf(result.getLongitue()));
			// The time comes from the field written in doInBackground; AsyncTask calls
			// onPostExecute only after that method returns, so the value from this run is visible
			// here.
			record.setTime(time);
			record.setAddress(result.getAddress());
			new ListRecordAsyncTask(gson, handler).execute(record, null, null);
		}
	}

	@Override
	protected ActiveRecord doInBackground(ActiveRecord... params) {
		try {
			// Without a connection the caller gets 1004 and no request is made. Any exception
			// below, including a reply with no data object, sends -104 instead. Both paths return
			// null, which onPostExecute treats as failure.
			if (!CardPostUtils.checkHttpPost()) {
				handler.sendEmptyMessage(1004);
				return null;
			}
			Map<String, Object> maps = new HashMap<String, Object>();
			maps.put("ActiveRecord", params[0]);
			String receiveJson = HttpHelper.getInstance().httpPostJson(
					"/ws/contact/active", gson.toJson(maps));
			LogUtil.logD("PengAsyncTask", "----doActiveRecord----"
					+ gson.toJson(maps));
			LogUtil.logD("PengAsyncTask",
					"---doActiveRecord receiveJson2---" + receiveJson);
			ActiveRecordResponse activeRecordResponse = gson.fromJson(
					receiveJson, ActiveRecordResponse.class);
			time = activeRecordResponse.getData().getTime();
			LogUtil.logD("PengAsyncTask", "---time---" + time);
			// 激活后等待一段时间再继续
			Thread.sleep(PengSettings.ACTIVE_RECORD_WAIT_TIME);
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(-104);
			return null;
		}
		// Returns the caller's own record rather than the server reply, so the follow-up upload
		// uses the client's fields.
		return params[0];

	}
}
