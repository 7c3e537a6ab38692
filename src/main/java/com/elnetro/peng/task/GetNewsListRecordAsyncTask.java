/*
 * Downloads a list of news actions, stores the contacts carried by type-1 actions in the local
 * database, then passes the whole action list to the Handler. Each such contact is merged with any
 * stored copy found by its uuid. It keeps the stored parent group and a non-empty stored group
 * name, is put in group 1, is marked as not the user's own card, and is saved. A failed check or
 * any exception sends -1.
 */
package com.elnetro.peng.task;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.elnetro.peng.LogUtil;
import com.elnetro.peng.data.Contact;
import com.elnetro.peng.data.GetNewsListRecord;
import com.elnetro.peng.data.GetNewsListRecordAction;
import com.elnetro.peng.data.GetNewsListRecordResponse;
import com.elnetro.peng.db.DBHelper;
import com.elnetro.peng.http.CardPostUtils;
import com.elnetro.peng.http.HttpHelper;
import com.elnetro.peng.http.MessageHandlerWhat;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GetNewsListRecordAsyncTask extends
		AsyncTask<GetNewsListRecord, Void, Void> {

	@SuppressWarnings("unused")
	private static final String TAG = "PengAsyncTask";
	private Gson gson;
	private Handler handler;
	private DBHelper dbHelper;

	public GetNewsListRecordAsyncTask(Gson gson, Handler handler,
			DBHelper dbHelper) {
		this.gson = gson;
		this.handler = handler;
		this.dbHelper = dbHelper;
	}

	@Override
	protected Void doInBackground(GetNewsListRecord... params) {
		try {
			if (CardPostUtils.checkHttpPost()) {
				Map<String, Object> paramsMap = new HashMap<String, Object>();
				paramsMap.put("GetNewsListRecord", params[0]);
				String receiveJson = HttpHelper.getInstance().httpPostJson(
						"/ws/contact/getnewslist",
						gson.toJson(paramsMap));

				LogUtil.logD(TAG,
						"---GetNewsListRecord---" + gson.toJson(paramsMap));
				LogUtil.logD(TAG,
						"---GetNewsListRecord receiveJson---" + receiveJson);

				GetNewsListRecordResponse response = gson.fromJson(receiveJson,
						GetNewsListRecordResponse.class);
				// A null response or null data throws here and reaches the handler as -1 through
				// the catch block.
				List<GetNewsListRecordAction> actions = response.getData()
						.getActions();
				if (actions.size() > 0) {
					for (GetNewsListRecordAction ac : actions) {
						// The null check comes first because the comparison with 1 unboxes the
						// type value.
						if (ac.getType() != null && ac.getType() == 1) {
							Contact ct = ac.getContact();
							Contact localCt = dbHelper.getContactByUuid(
									ct.getUuid(), false);
							ct.setGroupId(1);
							// Without a stored copy the contact keeps the server's group values,
							// apart from the group id set above.
							if (localCt != null) {
								ct.setParentGroupId(localCt.getParentGroupId());
								if (!TextUtils.isEmpty(localCt.getGroupName())) {
									ct.setGroupName(localCt.getGroupName());
								}
							}
							ct.setMyBusinessCard(false);
							dbHelper.saveContact2(ct, true);
						}
					}
				}

				Message msg = new Message();
				msg.what = MessageHandlerWhat.WHAT_NEWS_LIST;
				// Every action is sent, not only the ones whose contacts were saved.
				msg.obj = actions;
				handler.sendMessage(msg);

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
