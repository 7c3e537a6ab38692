/*
 * Asks the server on a background thread to email cards, and reports to a Handler with the
 * MessageHandlerWhat codes. The first SendCardsToEmailRecord is posted under the key
 * "SendCardsToEmailRecord".
 */
package com.elnetro.peng.task;

import android.os.AsyncTask;
import android.os.Handler;

import com.google.gson.Gson;
import com.elnetro.peng.LogUtil;
import com.elnetro.peng.data.SendCardsToEmailRecord;
import com.elnetro.peng.data.SendCardsToEmailResponse;
import com.elnetro.peng.http.CardPostUtils;
import com.elnetro.peng.http.HttpHelper;
import com.elnetro.peng.http.MessageHandlerWhat;

import java.util.HashMap;
import java.util.Map;

public class SendCardsToEmailAsyncTask extends AsyncTask<SendCardsToEmailRecord, Void, Void> {

	private Gson gson;
	private Handler handler;

	public SendCardsToEmailAsyncTask(Gson gson, Handler handler) {
		this.gson = gson;
		this.handler = handler;
	}

	@Override
	protected Void doInBackground(SendCardsToEmailRecord... params) {
		try {
			if (CardPostUtils.checkHttpPost()) {
				Map<String, Object> paramsMap = new HashMap<String, Object>();
				paramsMap.put("SendCardsToEmailRecord", params[0]);
				String receiveJson = HttpHelper.getInstance().httpPostJson("/ws/contact/sendcardstoemail", gson.toJson(paramsMap));
				
				LogUtil.logD("PengAsyncTask", "---SendCardsToEmailRecord---" + gson.toJson(paramsMap));
				LogUtil.logD("PengAsyncTask", "---SendCardsToEmailRecord receiveJson---" + receiveJson);
				
				SendCardsToEmailResponse response = gson.fromJson(receiveJson, SendCardsToEmailResponse.class);
				
				// The reply's contents are not inspected, so any parsed non-null reply sends
				// WHAT_SEND_INFO_SUCCESS. A null reply, or a false checkHttpPost above, sends no
				// message at all.
				if (response != null) {
					
					handler.sendEmptyMessage(MessageHandlerWhat.WHAT_SEND_INFO_SUCCESS);
				}
				
			}
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(MessageHandlerWhat.WHAT_SEND_FAIL);
		}
		return null;
	}


}
