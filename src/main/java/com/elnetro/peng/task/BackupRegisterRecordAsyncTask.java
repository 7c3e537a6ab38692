/*
 * Registers the user and backs up cards on the server, then turns the server's status string into
 * a what code and a Chinese message for the Handler. The record is posted under
 * "BackupRegisteRecord". Status OK gives what 1001; every other status gives 1002 with a message
 * chosen by status. No connection gives 1003 with no message, and an exception gives 1002 with the
 * generic failure text.
 */
package com.elnetro.peng.task;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.elnetro.peng.LogUtil;
import com.elnetro.peng.data.BackupRegisteRecord;
import com.elnetro.peng.data.BackupRegisterResponse;
import com.elnetro.peng.http.CardPostUtils;
import com.elnetro.peng.http.HttpHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * 注册并备份名片
 * 
 * 返回json example： {"data":{
 * "status":"OK"},"error":{"code":"0000","msg":""},"version"
 * :"peng.push.phone.1.0"}
 * 
 */
public class BackupRegisterRecordAsyncTask extends
		AsyncTask<BackupRegisteRecord, Void, Void> {
	private Gson gson;
	private Handler handler;

	public BackupRegisterRecordAsyncTask(Gson gson, Handler handler) {
		this.gson = gson;
		this.handler = handler;
	}

	@Override
	protected Void doInBackground(BackupRegisteRecord... params) {
		try {
			if (CardPostUtils.checkHttpPost()) {
				Map<String, Object> maps = new HashMap<String, Object>();
				maps.put("BackupRegisteRecord", params[0]);
				String receiveJson = HttpHelper.getInstance().httpPostJson(
						"/ws/contact/backupregiste", gson.toJson(maps));
				LogUtil.logD("PengAsyncTask", "---BackupRegisteRecord---"
						+ gson.toJson(maps));
				LogUtil.logD("PengAsyncTask",
						"---BackupRegisteRecord receiveJson---" + receiveJson);
				BackupRegisterResponse backupRegisterResponse = gson.fromJson(
						receiveJson, BackupRegisterResponse.class);
				// If the response, data or status is missing, the caller gets 1002 as on a failure.
				if (backupRegisterResponse != null
						&& backupRegisterResponse.getData() != null
						&& backupRegisterResponse.getData().getStatus() != null) {
					String status = backupRegisterResponse.getData().getStatus();
					Message msg = new Message();
					// what starts at 1002 and only the OK branch changes it to 1001. EXISTED,
					// FORMAT, SMSCODE and unknown statuses therefore all count as failures and
					// differ only in msg.obj.
					msg.what = 1002;
					String result = "";
					// Comparisons are exact and case-sensitive, so a status of "ok" falls to the
					// final else and gets the generic failure text.
					if (status.equals("OK")) {
						result = "注册并备份成功";
						msg.what = 1001;
					} else if (status.equals("EXISTED")) {
						result = "已注册用户，请先恢复云端备份名片到本地";
					} else if (status.equals("FORMAT")) {
						result = "账户密码不正确";
					} else if (status.equals("SMSCODE")) {
						result = "验证码错误";
					} else {
						result = "注册并备份失败";
					}
					msg.obj = result;
					handler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.what = 1002;
					msg.obj = "注册并备份失败";
					handler.sendMessage(msg);
				}
			} else {
				// Unlike the failure branches, this message carries no obj, so the handler must
				// not expect text for 1003.
				Message msg = new Message();
				msg.what = 1003;
				handler.sendMessage(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Message msg = new Message();
			msg.what = 1002;
			msg.obj = "注册并备份失败";
			handler.sendMessage(msg);
		}
		return null;
	}
}
