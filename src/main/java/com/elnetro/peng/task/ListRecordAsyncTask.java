/*
 * Posts a contact-list record to the server in the background and hands the whole decoded response
 * to the Handler as what 104. It sends -104 if anything throws. No check comes before the post, so
 * the post is always attempted.
 */
package com.elnetro.peng.task;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.elnetro.peng.LogUtil;
import com.elnetro.peng.data.ListRecord;
import com.elnetro.peng.data.ListRecordResponse;
import com.elnetro.peng.http.HttpHelper;

import java.util.HashMap;
import java.util.Map;

public class ListRecordAsyncTask extends AsyncTask<ListRecord, Void, Void> {
    @SuppressWarnings("unused")
    private static final String TAG = "PengAsyncTask";
    private Gson gson;
    private Handler handler;

    public ListRecordAsyncTask(Gson gson, Handler handler) {
        this.gson = gson;
        this.handler = handler;
    }

    @Override
    protected Void doInBackground(ListRecord... params) {
        try {
            Map<String, Object> paramsMap = new HashMap<String, Object>();
            paramsMap.put("ListRecord", params[0]);
            String receiveJson = HttpHelper.getInstance().httpPostJson("/ws/contact/list",
                    gson.toJson(paramsMap));
            LogUtil.logD(TAG, "---doListRecord---" + gson.toJson(paramsMap));
            LogUtil.logD(TAG, "---doListRecord receiveJson---" + receiveJson);

            ListRecordResponse response = gson.fromJson(receiveJson, ListRecordResponse.class);
            Message msg = new Message();
            msg.what = 104;
            // obj is the full response, not only its data, and is null if the reply decodes to
            // nothing.
            msg.obj = response;
            handler.sendMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
            // Only an exception gives -104; a null response still arrives as 104.
            handler.sendEmptyMessage(-104);
        }
        return null;
    }
}
