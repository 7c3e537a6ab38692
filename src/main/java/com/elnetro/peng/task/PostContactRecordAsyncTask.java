/*
 * Uploads a contact record to the server when CardPostUtils.checkHttpPostContact allows it. The
 * decoded response goes to the Handler as what 102. A failed check or any exception sends -102
 * with no object, so the handler can split outcomes by the sign of what.
 */
package com.elnetro.peng.task;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.elnetro.peng.LogUtil;
import com.elnetro.peng.data.PostContactRecord;
import com.elnetro.peng.data.PostContactRecordResponse;
import com.elnetro.peng.http.CardPostUtils;
import com.elnetro.peng.http.HttpHelper;

import java.util.HashMap;
import java.util.Map;

public class PostContactRecordAsyncTask extends AsyncTask<PostContactRecord, Void, Void> {

    @SuppressWarnings("unused")
    private static final String TAG = "PengAsyncTask";
    private Gson gson;
    private Handler handler;

    public PostContactRecordAsyncTask(Gson gson, Handler handler) {
        this.gson = gson;
        this.handler = handler;
    }

    @Override
    protected Void doInBackground(PostContactRecord... params) {
        try {
            // Uses the contact-specific check rather than the checkHttpPost used by most of the
            // other tasks.
            if (CardPostUtils.checkHttpPostContact()) {
                Map<String, Object> paramsMap = new HashMap<String, Object>();
                paramsMap.put("PostContactRecord", params[0]);
                String receiveJson = HttpHelper.getInstance().httpPostJson("/ws/contact/postcontact",
                        gson.toJson(paramsMap));
                LogUtil.logD(TAG, "---doPostContactRecord---" + gson.toJson(paramsMap));
                LogUtil.logD(TAG, "---doPostContactRecord receiveJson---" + receiveJson);
                PostContactRecordResponse response = gson.fromJson(receiveJson, PostContactRecordResponse.class);
                Message msg = new Message();
                msg.what = 102;
                // Sent even when the response is null, so in that case the handler sees 102 with a
                // null obj.
                msg.obj = response;
                handler.sendMessage(msg);
            } else {
                handler.sendEmptyMessage(-102);
            }
        } catch (Exception e) {
            e.printStackTrace();
            handler.sendEmptyMessage(-102);
        }
        return null;
    }
}
