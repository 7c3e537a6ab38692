/*
 * Sends a device activation record to the exchange-card activation endpoint. On success it turns
 * the same record into a list request that the Handler receives as what 100. The server time from
 * the response is stored in a field before createApiListRecord copies it into the new record, so
 * that order must hold. A reply without data, or any exception, sends -100. The task returns the
 * input record as its result.
 */
package com.elnetro.peng.task;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.elnetro.peng.LogUtil;
import com.elnetro.peng.data.ApiActiveRecord;
import com.elnetro.peng.data.ApiActiveRecordResponse;
import com.elnetro.peng.data.ApiListRecord;
import com.elnetro.peng.http.HttpHelper;
import com.elnetro.peng.util.PengConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PengActiveRecordAsyncTask extends AsyncTask<ApiActiveRecord, Void, ApiActiveRecord> {

    /**
     * Server time from the last successful reply. It stays 0 until then and is read by
     * createApiListRecord.
     */
    private long time;
    private Handler handler;
    private String avatar;

    public PengActiveRecordAsyncTask(Handler handler, String avatar) {
        this.handler = handler;
        this.avatar = avatar;
    }

    @Override
    protected ApiActiveRecord doInBackground(ApiActiveRecord... params) {
        ApiActiveRecord apiActiveRecord = null;
        try {
            apiActiveRecord = params[0];
            // A new Gson is made here rather than passed in as the other tasks do.
            Gson gson = new Gson();
            Map<String, Object> paramsMap = new HashMap<String, Object>();
            paramsMap.put("ActiveRecord", apiActiveRecord);
            long startTime = System.currentTimeMillis();
            String receiveJson = HttpHelper.getInstance().httpPostJson(PengConstants.host.exchange_card_active,
                    gson.toJson(paramsMap));
            // Prints how many milliseconds the post took.
            System.out.println("active time = " + (System.currentTimeMillis() - startTime));
            LogUtil.logD("PengAsyncTask", "----doActiveRecord----" + gson.toJson(paramsMap));
            LogUtil.logD("PengAsyncTask", "---doActiveRecord receiveJson2---" + receiveJson);
            ApiActiveRecordResponse apiActiveRecordResponse = gson.fromJson(receiveJson, ApiActiveRecordResponse.class);

            if (apiActiveRecordResponse != null && apiActiveRecordResponse.getData() != null) {
                time = apiActiveRecordResponse.getData().getTime();

                ApiListRecord apiListRecord = createApiListRecord(apiActiveRecord);
                // obtainMessage takes a message from the handler's pool and sets its target, what
                // and obj at once.
                Message msg = handler.obtainMessage(100, apiListRecord);
                handler.sendMessage(msg);
            } else {
                handler.sendEmptyMessage(-100);
            }
            LogUtil.logD("PengAsyncTask", "---time---" + time);
        } catch (Exception e) {
            e.printStackTrace();
            handler.sendEmptyMessage(-100);
        }
        return apiActiveRecord;
    }

    /**
     * Copies the device and user fields one by one from the active record. Latitude and longitude
     * are turned into strings with String.valueOf. The time comes from the field set from the
     * server's reply.
     */
    private ApiListRecord createApiListRecord(ApiActiveRecord activeRecord) {
        ApiListRecord listRecord = new ApiListRecord();

        listRecord.setImei(activeRecord.getImei());
        listRecord.setDevice(activeRecord.getDevice());
        listRecord.setDeviceid(activeRecord.getDeviceid());
        listRecord.setOs(activeRecord.getOs());
        listRecord.setVersion(activeRecord.getVersion());
        listRecord.setName(activeRecord.getName());
        listRecord.setMobile(activeRecord.getMobile());
        listRecord.setUuid(activeRecord.getUuid());
        listRecord.setToken(activeRecord.getToken());
        listRecord.setMode(activeRecord.getMode());
        listRecord.setType(activeRecord.getType());
        listRecord.setAddress(activeRecord.getAddress());
        listRecord.setLatitude(String.valueOf(activeRecord.getLatitude()));
        listRecord.setLongitue(String.valueOf(activeRecord.getLongitue()));
        listRecord.setTime(time);

        // Starts with an empty list, so the request carries no local uuids.
        listRecord.setLocaluuids(new ArrayList<String>());
        return listRecord;
    }

}
