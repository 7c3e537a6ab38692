/*
 * Tells the server that a card was removed from the card holder by posting the record under
 * "FriendDeleteRecord" to /ws/contact/frienddelete. The Handler is stored but never messaged, so
 * callers get no result. With no connection the request is skipped silently, and exceptions are
 * only printed.
 */
package com.elnetro.peng.task;

import android.os.AsyncTask;
import android.os.Handler;

import com.google.gson.Gson;
import com.elnetro.peng.LogUtil;
import com.elnetro.peng.data.FriendDeleteRecord;
import com.elnetro.peng.data.FriendDeleteRecordResponse;
import com.elnetro.peng.http.CardPostUtils;
import com.elnetro.peng.http.HttpHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * 名片夹中，删除名片时向服务器发送
 * 
 */
public class FriendDeleteRecordAsyncTask extends
		AsyncTask<FriendDeleteRecord, Void, Void> {
	private Gson gson;
	private Handler handler;

	public FriendDeleteRecordAsyncTask(Gson gson, Handler handler) {
		this.gson = gson;
		this.handler = handler;
	}

	@Override
	protected Void doInBackground(FriendDeleteRecord... params) {
		try {
			if (CardPostUtils.checkHttpPost()) {
				Map<String, Object> maps = new HashMap<String, Object>();
				maps.put("FriendDeleteRecord", params[0]);
				String receiveJson = HttpHelper.getInstance().httpPostJson(
						"/ws/contact/frienddelete", gson.toJson(maps));
				LogUtil.logD("PengAsyncTask", "---FriendDeleteRecord---"
						+ gson.toJson(maps));
				LogUtil.logD("PengAsyncTask",
						"---FriendDeleteRecord receiveJson---" + receiveJson);
				// 返回的数据目前不做处理
				gson.fromJson(receiveJson, FriendDeleteRecordResponse.class);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

}
