/*
 * Posts a join-group record to the server off the main thread and answers the Handler with what
 * 3003 on every path. That holds whether the check passes or fails, the post succeeds, or an
 * exception is thrown. The record is wrapped under one key and serialized with the shared Gson.
 * The status from the reply's data becomes the message object.
 */
package com.elnetro.peng.task;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.elnetro.peng.LogUtil;
import com.elnetro.peng.data.JoinGroupRecord;
import com.elnetro.peng.data.JoinGroupRecordResponse;
import com.elnetro.peng.http.CardPostUtils;
import com.elnetro.peng.http.HttpHelper;

import java.util.HashMap;
import java.util.Map;

public class JoinGroupAsyncTask extends AsyncTask<JoinGroupRecord, Void, Void> {
    @SuppressWarnings("unused")
    private static final String TAG = "PengAsyncTask";
    private Gson gson;
    private Handler handler;

    public JoinGroupAsyncTask(Gson gson, Handler handler) {
        this.gson = gson;
        this.handler = handler;
    }

    @Override
    protected Void doInBackground(JoinGroupRecord... params) {
        try {
            // A failed check skips the network call but still sends 3003.
            if (CardPostUtils.checkHttpPost()) {
                Map<String, Object> paramsMap = new HashMap<String, Object>();
                paramsMap.put("JoinGroupRecord", params[0]);
                // The reply body comes back as a string, so the post has finished before parsing
                // starts.
                String receiveJson = HttpHelper.getInstance().httpPostJson("/ws/contact/joingroup",
                        gson.toJson(paramsMap));

                LogUtil.logD(TAG, "----doJoinGroup----" + gson.toJson(paramsMap));
                LogUtil.logD(TAG, "----doJoinGroup requestJson----" + receiveJson);

                JoinGroupRecordResponse response = gson.fromJson(receiveJson, JoinGroupRecordResponse.class);
                // On success obj holds the status; on a failed check, an exception or a response
                // without data obj is null, so the handler tells the cases apart by obj.
                if (response != null && response.getData() != null) {
                    Message msg = new Message();
                    msg.what = 3003;
                    msg.obj = response.getData().getStatus();
                    handler.sendMessage(msg);
                } else {
                    handler.sendEmptyMessage(3003);
                }
            } else {
                handler.sendEmptyMessage(3003);
            }
        } catch (Exception e) {
            e.printStackTrace();
            handler.sendEmptyMessage(3003);
        }
        return null;
    }
}
