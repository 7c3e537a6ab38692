/*
 * Restores an account from the server on a background thread and reports the result to a Handler.
 * The first RestoreRecord is posted under the key "RestoreRecord". On success the returned token
 * and uuid go to the static PengSettings fields and to SharedPreferences, the local own card is
 * replaced, the friends are saved, ContactManager is reloaded, and 1004 is sent. Failures send
 * 1005 with a text in msg.obj.
 */
package com.elnetro.peng.task;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.elnetro.peng.LogUtil;
import com.elnetro.peng.PengSettings;
import com.elnetro.peng.data.Contact;
import com.elnetro.peng.data.RegisteRecordResponse;
import com.elnetro.peng.data.RestoreRecord;
import com.elnetro.peng.db.DBHelper;
import com.elnetro.peng.http.CardPostUtils;
import com.elnetro.peng.http.HttpHelper;
import com.elnetro.peng.model.ContactManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RestoreRecordAsyncTask extends AsyncTask<RestoreRecord, Void, Void> {
	
	private Gson gson;
	private Handler handler;
	private DBHelper dbHelper;
	private SharedPreferences settings;

	public RestoreRecordAsyncTask(Gson gson, Handler handler, DBHelper dbHelper, SharedPreferences settings) {
		this.gson = gson;
		this.handler = handler;
		this.dbHelper = dbHelper;
		this.settings = settings;
	}

	@Override
	protected Void doInBackground(RestoreRecord... params) {

		try {
			// When this check fails nothing is posted, and the handler gets an empty 1006 instead
			// of the 1005 failure text.
			if (CardPostUtils.checkHttpPost()) {
				Map<String, Object> paramsMap = new HashMap<String, Object>();
				paramsMap.put("RestoreRecord", params[0]);
				String receiveJson = HttpHelper.getInstance().httpPostJson(
						"/ws/contact42/restore", gson.toJson(paramsMap));
				
				LogUtil.logD("PengAsyncTask", "---RestoreRecord---" +gson.toJson(paramsMap) );
				LogUtil.logD("PengAsyncTask", "---RestoreRecord receiveJson---" +receiveJson);
				
				// A null reply, or one without data, falls to the generic restore-failure 1005
				// below.
				RegisteRecordResponse response = gson.fromJson(receiveJson, RegisteRecordResponse.class);
				if (response != null && response.getData() != null) {
					
					String status = response.getData().getStatus();
					// Status values other than SMSERROR and NOUSERERROR count as success, and so
					// does a missing one.
					if(!"SMSERROR".equals(status)){
						
						if(!"NOUSERERROR".equals(status)){
							
							PengSettings.token = response.getData().getToken();
							PengSettings.uuid = response.getData().getUuid();
							
							// commit writes synchronously on this background thread, so the values
							// are stored before the cards are touched; an exception after this
							// point still ends in 1005 while the new token and uuid stay saved.
							SharedPreferences.Editor editor = settings.edit();
							editor.putString("token", PengSettings.token);
							editor.putString("uuid", PengSettings.uuid);
							editor.putBoolean("peng.update", false);
							editor.commit();
							
							Contact myCnt = response.getData().getMy();
							
							if(myCnt != null){
								myCnt.setGroupId(1);
								myCnt.setParentGroupId(0);
								myCnt.setMyBusinessCard(true);
								myCnt.setCreated(System.currentTimeMillis());
								
								// 恢复的名片取代本机原有的名片
								dbHelper.deleteContacts(Collections.singletonList(dbHelper.getMyContact()));
								dbHelper.saveMyContact(myCnt,true);

								ContactManager.getInstance().setMyCard(myCnt);
							}
							
							if(response.getData().getFriends() != null && response.getData().getFriends().size() > 0){
								List<Contact> contacts = response.getData().getFriends();
								// Friends get the same group 1, parent 0 placement as the own
								// card, but not the own-card flag or the timestamp.
								for (Contact fCnt : contacts) {
									fCnt.setGroupId(1);
									fCnt.setParentGroupId(0);
									dbHelper.saveContact2(fCnt,true);
								}
							}
							
							// initData runs before 1004 is sent, so the handler sees
							// ContactManager already rebuilt from the saved data.
							ContactManager.getInstance().initData();
							handler.sendEmptyMessage(1004);
							
						}else{
							Message msg = new Message();
							msg.what = 1005;
							msg.obj = "没有此用户";
							handler.sendMessage(msg);
						}
						
					}else{
						Message msg = new Message();
						msg.what = 1005;
						msg.obj = "验证码错误";
						handler.sendMessage(msg);
					}
				}else{
					Message msg = new Message();
					msg.what = 1005;
					msg.obj = "恢复数据失败";
					handler.sendMessage(msg);
				}
				
			}else{
				handler.sendEmptyMessage(1006);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Message msg = new Message();
			msg.what = 1005;
			msg.obj = "恢复数据失败";
			handler.sendMessage(msg);
		}
		return null;
	}


}
