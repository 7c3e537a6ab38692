/*
 * Uploads a scanned card image with its request fields on a background thread and reports to a
 * Handler. The fields of the first UploadImageRequest become form parameters for
 * HttpHelper.httpUpload, together with the image and context. The task sends what 1 only when
 * errorCode is "0" and the data status is "OK"; every other outcome goes through uploadFail as
 * what -1. Both messages carry the original request, so the handler knows which image the result
 * belongs to.
 */
package com.elnetro.peng.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.elnetro.peng.LogUtil;
import com.elnetro.peng.data.UploadImageRequest;
import com.elnetro.peng.data.UploadImageResponse;
import com.elnetro.peng.http.CardPostUtils;
import com.elnetro.peng.http.HttpHelper;

import java.util.HashMap;
import java.util.Map;

public class UploadScanCardAsyncTask extends AsyncTask<UploadImageRequest, Void, Void> {

	private Handler handler;
	private Context context;
	private Gson gson;

	public UploadScanCardAsyncTask(Handler handler, Context context) {
		this.handler = handler;
		this.context = context;
		gson = new Gson();
	}

	@Override
	protected Void doInBackground(UploadImageRequest... params) {
		
		// Only the first request is used, and it is read before the try so that the catch below
		// can still pass it to uploadFail.
		UploadImageRequest uploadImageRequest = params[0];
		
		try {
			//如果网络没链接，上传文件时不联网
			if ( CardPostUtils.checkHttpPost() ) {
				
				LogUtil.logD("PengAsyncTask", "------UploadScanCardAsyncTask start------");
				
				Map<String, String> formParams = new HashMap<String, String>();
				formParams.put("os", uploadImageRequest.getOs());
				formParams.put("device", uploadImageRequest.getDevice());
				formParams.put("deviceid", uploadImageRequest.getDeviceid());
				formParams.put("version", uploadImageRequest.getVersion());
				formParams.put("imei", uploadImageRequest.getImei());

				formParams.put("uuid", uploadImageRequest.getUuid());
				formParams.put("name", uploadImageRequest.getName());
				formParams.put("token", uploadImageRequest.getToken());
				formParams.put("picuuid", uploadImageRequest.getPicuuid());
				
				String receiveJson = HttpHelper.getInstance().httpUpload("/ws/contact/uploadscancard", formParams, 
				        uploadImageRequest.getImage(), context);

				LogUtil.logD("PengAsyncTask", "------UploadScanCardAsyncTask end------ " + receiveJson);
				
				UploadImageResponse uploadImageResponse = gson.fromJson(receiveJson, UploadImageResponse.class);
				// A null parsed reply, a null errorCode or a null data object throws here and
				// lands in the catch, which also calls uploadFail. The status compare ignores
				// case, so "ok" passes too.
				if (uploadImageResponse.getErrorCode()
						.equals("0")) {
					if (uploadImageResponse.getData().getStatus()
							.equalsIgnoreCase("OK")) {
						Message msg = new Message();
						msg.what = 1;

						Bundle bundle = new Bundle();
						// putSerializable needs both objects to be Serializable, and the handler
						// reads them back under "uploadImage" and "uploadImageResponse".
						bundle.putSerializable("uploadImage", uploadImageRequest);
						bundle.putSerializable("uploadImageResponse", uploadImageResponse);
						
						msg.setData(bundle);
						handler.sendMessage(msg);
					} else {
						uploadFail(uploadImageRequest);
					}
				} else {
					uploadFail(uploadImageRequest);
				}
			} else {
				uploadFail(uploadImageRequest);
			}
		} catch (Exception e) {
			e.printStackTrace();
			uploadFail(uploadImageRequest);
		}

		return null;
	}
	
	/**
	 * Sends what -1 with only the request in the Bundle, under "uploadImage", the same key the
	 * success message uses.
	 */
	private void uploadFail(UploadImageRequest uploadImageRequest){
		Message msg = new Message();
		msg.what = -1;
		Bundle bundle = new Bundle();
		bundle.putSerializable("uploadImage", uploadImageRequest);
		msg.setData(bundle);
		handler.sendMessage(msg);
	}
}
