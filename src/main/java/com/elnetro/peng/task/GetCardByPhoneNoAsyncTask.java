/*
 * Looks up the card for a phone number after a fixed delay, posting the record under
 * "GetCardByPhoneNoRecord" to /ws/contact/getcardbyphoneno. When the reply holds a contact with a
 * display name, it sets the shared GalaxyNoteConstant.isNeedChangeCard flag and sends the whole
 * response to the Handler as what 2.
 */
package com.elnetro.peng.task;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.elnetro.peng.callmanage.GalaxyNoteConstant;
import com.elnetro.peng.data.Contact;
import com.elnetro.peng.data.GetCardByPhoneNoRecord;
import com.elnetro.peng.data.GetCardByPhoneNoRecordResponse;
import com.elnetro.peng.http.CardPostUtils;
import com.elnetro.peng.http.HttpHelper;

import java.util.HashMap;
import java.util.Map;

public class GetCardByPhoneNoAsyncTask extends
		AsyncTask<GetCardByPhoneNoRecord, Void, Void> {
	private Gson gson;
	private Handler handler;

	public GetCardByPhoneNoAsyncTask(Gson gson, Handler handler) {
		this.gson = gson;
		this.handler = handler;
	}

	@Override
	protected Void doInBackground(GetCardByPhoneNoRecord... params) {
		try {
			// 等待一段时间后再请求名片
			Thread.sleep(11000);
			if (CardPostUtils.checkHttpPost()) {
				Map<String, Object> maps = new HashMap<String, Object>();
				maps.put("GetCardByPhoneNoRecord", params[0]);
				String receiveJson = HttpHelper.getInstance().httpPostJson(
						"/ws/contact/getcardbyphoneno", gson.toJson(maps));
				GetCardByPhoneNoRecordResponse getCardByPhoneNoRecordResponse = gson
						.fromJson(receiveJson,
								GetCardByPhoneNoRecordResponse.class);
				if (getCardByPhoneNoRecordResponse != null
						&& getCardByPhoneNoRecordResponse.getData() != null) {
					Contact contact = getCardByPhoneNoRecordResponse.getData()
							.getContact();
					// Any other outcome sends nothing and leaves the flag unchanged. This includes
					// a missing contact or display name, no connection and any exception.
					if (contact != null && contact.getDisplayName() != null) {
						GalaxyNoteConstant.isNeedChangeCard = true;
						Message msg = new Message();
						msg.what = 2;
						msg.obj = getCardByPhoneNoRecordResponse;
						handler.sendMessage(msg);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

}
