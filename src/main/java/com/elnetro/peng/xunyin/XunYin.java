/*
 * Turns numbers received through the XunYinNFC callbacks into contacts downloaded from the server,
 * one at a time. The receive adapter posts each number to HandlerEx, which adds it to a
 * deduplicated queue and sends 111 when no download is running. A worker thread removes the queue
 * head, posts the request and appends the returned contact to list, then sends 112 or 113 so the
 * handler starts the next number or clears isDownload. The queue, isDownload and list are shared
 * between the handler thread and the worker threads.
 */
package com.elnetro.peng.xunyin;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.cyririx.xunyinnfc.XunYinNFC;
import com.google.gson.Gson;
import com.elnetro.peng.LogUtil;
import com.elnetro.peng.PengSettings;
import com.elnetro.peng.data.Contact;
import com.elnetro.peng.data.DownloadCardRecord;
import com.elnetro.peng.data.DownloadCardRecordResponse;
import com.elnetro.peng.http.HttpHelper;
import com.elnetro.peng.model.ContactManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class XunYin {
	public static XunYin instance;
	private boolean isDownload = false;
	private XunYin(){
		
	}
	/**
	 * Lazily creates the single instance; the field initializers below run during that first call.
	 */
	public synchronized  static XunYin getInstace(){
		if(instance == null){
			instance = new XunYin();	
		}
		return instance;
	}
	
	/**
	 * Handler's no-argument constructor binds to the calling thread's Looper, so the first
	 * getInstace call must come from a thread that has one.
	 */
	private HandlerEx handler = new HandlerEx();
	private XunYinReceiveDataHandler_Msg receiveHandler = new XunYinReceiveDataHandler_Msg(handler);
	
	/**
	 * Null until the first successful download; each later success appends one more contact, with
	 * no removal here.
	 */
	private List<Contact> list;
	public List<Contact> getList(){
		return list;
	}
	public boolean isDownload(){
		return isDownload;
	}
	public void startSendData(Activity activity, long data){
		XunYinNFC xynfc = XunYinNFC.getInstance();
		xynfc.setSendVolume(activity, 60);
		xynfc.startSendData(data);	
	}
	
	public void stopSendData(){
		
	}
	
	public void startReceiveData(){
		
	}
	
	public void stopReceiveData(){
		
	}
	
	private String phoneNumber;
	
	// phone numbers still waiting to be downloaded
	private Vector<String> queue = new Vector<String>();
	
	// 111: start download, 112/113: download finished or failed, 114: restart receiving
	public class HandlerEx extends Handler {
		
		public HandlerEx(){
			
		}
		
		public HandlerEx(Looper looper){
			super(looper);
		}
		
		public void handleMessage(Message msg){
			switch (msg.what) {
			case XunYinReceiveDataHandler_Msg.MESSAGE_TIMEOUT:
				// After a timeout, message 114 restarts receiving one second later.
				this.sendEmptyMessageDelayed(114, 1000);
				break;
			case XunYinReceiveDataHandler_Msg.MESSAGE_PROGRESSINFO:
				break;
			case XunYinReceiveDataHandler_Msg.MESSAGE_DATARECEIVED:
				// The adapter boxes the received value as a Long; its decimal string is used as
				// the number, so 12345 becomes "12345" and any leading zero is lost.
				Long data = (Long) msg.obj;
				phoneNumber = String.valueOf(data);
				downloadContact(phoneNumber);
				LogUtil.logD("XunYinNFC", "phoneNumber = " + phoneNumber);
				this.sendEmptyMessageDelayed(114, 1000);
				break;
			case 114:
				startReceiveData();
				break;
			case 111:
				// Downloads the queue's head, the one the thread removes; a second 111 sent before
				// the first was handled finds the download running and leaves the queue to 112/113.
				if(!isDownload){
					download(queue.get(0));
				}
				break;
			case 112:
			case 113:
				// With the queue empty, isDownload is cleared so the next received number sends
				// 111 again; otherwise isDownload stays true and the next head is downloaded.
				if(queue.size()<1){
					isDownload = false;
					break;
				}
				String phoneNumber = queue.get(0);
				download(phoneNumber);
				break;
			default:
				super.handleMessage(msg);
				break;
			}
		}
	}
	private void downloadContact(String phoneNumber){
		// Only numbers still waiting are deduplicated, so a number already downloaded or removed
		// by a running thread can be queued again.
		if(!queue.contains(phoneNumber)){
			queue.add(phoneNumber);
		}
		// While a download runs, no 111 is sent; the 112 or 113 that ends it picks up the newly
		// queued number.
		if(!isDownload){
			handler.sendEmptyMessage(111);
		}
		
	}
	private void download(final String phoneNumber){
		// Set before the thread starts, so the handler's checks see a download in progress right
		// away.
		isDownload = true;
		new Thread(){
			public void run(){
				try {
					// Runs off the handler thread, so the queue can change between the handler's
					// check and this removal.
					queue.remove(0);
					Contact myContact = ContactManager.getInstance().getMyCard();
					
					DownloadCardRecord params = new DownloadCardRecord();
					
					params.setImei(PengSettings.imei);
					params.setDevice(PengSettings.model);
					params.setOs("android");
					params.setVersion("4.3.0");
					params.setUuid(PengSettings.uuid);
					params.setToken(PengSettings.token);
					params.setDeviceid(PengSettings.imei);
					
					params.setName(myContact.getDisplayName());
					params.setMobile(myContact.getDefaultPhone());
					params.setTargetmobile(phoneNumber);
					
					Map<String, Object> paramsMap = new HashMap<String, Object>();
					// The request body wraps the record under one key, as
					// {"DownloadCardRecord":{...}}.
					paramsMap.put("DownloadCardRecord", params);
					
					Gson gson = new Gson();
					String responseJson = HttpHelper.getInstance().httpPostJson(
							"/ws/contact42/downloadcard",
							gson.toJson(paramsMap));
					
					LogUtil.logD(TAG, "----DownloadCardRecod----"+gson.toJson(paramsMap));
					LogUtil.logD(TAG, "----DownloadCardRecod requestJson----"+responseJson);
					// Any exception here, such as a null response or failed parse, goes to 113,
					// which the handler treats like 112, so the next number is still tried.
					DownloadCardRecordResponse downloadCardRecordResponse = gson.fromJson(responseJson, DownloadCardRecordResponse.class);					
					Contact contact = downloadCardRecordResponse.getData().getContact();
					if(list == null){
						list = new ArrayList<Contact>();
					}
					list.add(contact);
					handler.sendEmptyMessage(112);
				} catch (Exception e) {
					handler.sendEmptyMessage(113);
				}
			}

		}.start();
	}
	final static String TAG ="PengAsyncTask";
	
    /**
     * Writes n in big-endian order, most significant byte first: 258 (0x0102) gives b[6]=1, b[7]=2
     * and zeros elsewhere, and -1 gives eight 0xff bytes.
     */
    public static byte[] long2byte(long n) {  
    	byte[] b = new byte[8];  
        b[7] = (byte) (n & 0xff);  
        b[6] = (byte) (n >> 8 & 0xff);  
        b[5] = (byte) (n >> 16 & 0xff);  
        b[4] = (byte) (n >> 24 & 0xff);  
        b[3] = (byte) (n >> 32 & 0xff);  
        b[2] = (byte) (n >> 40 & 0xff);  
        b[1] = (byte) (n >> 48 & 0xff);  
        b[0] = (byte) (n >> 56 & 0xff);  
        return b;  
    }  
}
