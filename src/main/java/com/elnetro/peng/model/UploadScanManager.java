/*
 * Uploads scanned card images one at a time and mirrors each scan into the database and
 * ContactManager's scan list. uploadScanCard builds a request with a fresh picture id, appends it
 * to vec, and saves a placeholder contact and a pending upload record. It starts uploading vec's
 * head when no upload is running. The handler takes each UploadScanCardAsyncTask result, removes
 * that request from vec, deletes the record on success or bumps its fail count on failure, then
 * starts the next head. Constructing the singleton reloads pending records, so uploads resume
 * after a restart.
 */
package com.elnetro.peng.model;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.elnetro.peng.PengApplication;
import com.elnetro.peng.PengSettings;
import com.elnetro.peng.data.Contact;
import com.elnetro.peng.data.UploadImageRequest;
import com.elnetro.peng.db.DBHelper;
import com.elnetro.peng.task.UploadScanCardAsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.Vector;

public class UploadScanManager {

	/**
	 * Pending requests in arrival order; the upload always starts from the head, index 0.
	 */
	private Vector<UploadImageRequest> vec = null;
	public static UploadScanManager instance = null;
	/**
	 * True while an upload chain is running. startScan sets it without starting anything, so
	 * uploadScanCard will not begin a chain afterwards.
	 */
	private boolean isStartScan = false;
	private DBHelper dbHelper;
	private Context context;

	private UploadScanManager(Context context) {
		this.context = context;
		dbHelper = DBHelper.getInstance();
		init();
	}

	public static synchronized UploadScanManager getInstance() {

		if (instance == null) {
			instance = new UploadScanManager(PengApplication.context);
		}

		return instance;
	}

	public void startScan() {
		isStartScan = true;
	}

	public void uploadScanCard(String image) {

		UploadImageRequest uploadImage = new UploadImageRequest();

		uploadImage.setOs("android");
		uploadImage.setDevice(Build.MODEL);
		uploadImage.setDeviceid(PengSettings.imei);
		uploadImage.setVersion("4.3.0");
		uploadImage.setImei(PengSettings.imei);
		uploadImage.setUuid(PengSettings.uuid);
		uploadImage.setName(PengSettings.displayName);
		uploadImage.setToken(PengSettings.token);

		String uuid = UUID.randomUUID().toString().replaceAll("-", "");
		// Dashes are removed to leave 32 hex chars, and substring(7, 31) keeps 24 of them,
		// dropping the first 7 and the last one.
		uploadImage.setPicuuid(uuid.substring(uuid.length() - 25, uuid.length() - 1));
		uploadImage.setImage(image);

		// 把图片数据放入vec中
		vec.add(uploadImage);

		// A placeholder card under parent group -10 with style 10000 and the image path, so the
		// scan shows in the list before recognition finishes.
		final Contact photoContact = new Contact();
		photoContact.setUuid(uploadImage.getPicuuid());
		photoContact.setGroupId(1);
		photoContact.setParentGroupId(-10);
		photoContact.setScanImagePath(uploadImage.getImage());
		photoContact.setStyle(10000);
		photoContact.setMyBusinessCard(false);

		dbHelper.saveContact2(photoContact, true);

		dbHelper.saveUploadScanCard(uploadImage);

		// Only the first pending upload starts a task; later ones wait in vec until the handler
		// reaches them.
		if (!isStartScan) {
			isStartScan = !isStartScan ? true : false;
			doUploadScanCard(vec.get(0));
		}

		ContactManager cm = ContactManager.getInstance();

		List<Contact> scanList = cm.getScanList();

		List<Contact> newScanList = new ArrayList<Contact>(scanList != null ? scanList.size() + 1 : 1);

		photoContact.setCreated(System.currentTimeMillis());
		newScanList.add(photoContact);
		// On the first scan a header card "扫描名片" is created, saved and registered as the empty
		// scan card. Otherwise the old entries follow the new card.
		if (scanList == null || scanList.isEmpty()) {
			Contact emptyScanCard = new Contact();
			emptyScanCard.setGroupId(-10);
			emptyScanCard.setGroupName("扫描名片");
			emptyScanCard.setParentGroupId(0);
			emptyScanCard.setMyBusinessCard(false);
			dbHelper.saveContact2(emptyScanCard, false);
			cm.setEmptyScanCard(emptyScanCard);
		} else {
			newScanList.addAll(scanList);
		}
		// The new card comes first, so uuid de-duplication keeps it over any older entry with the
		// same id.
		cm.setScanList(newScanList);
	}

	private void doUploadScanCard(UploadImageRequest upload) {

		UploadScanCardAsyncTask upLoadTask = new UploadScanCardAsyncTask(handler, context);

		upLoadTask.execute(upload, null, null);

	}

	public Vector<UploadImageRequest> getVec() {
		return vec;
	}

	public void setVec(Vector<UploadImageRequest> vec) {
		this.vec = vec;
	}

	private final int SUCCESS = 1;
	private final int FAIL = -1;
	private Handler handler = new Handler() {
		// Each result message carries the request under "uploadImage"; it leaves vec before the
		// next head is chosen.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case FAIL: {
				Bundle data = msg.getData();
				UploadImageRequest imageRequest = (UploadImageRequest) data.getSerializable("uploadImage");
				// 从vec中删除数据
				vec.remove(imageRequest);
				// The stored record is reloaded so the fail count grows from its saved value; if
				// no record exists, nothing is saved.
				imageRequest = dbHelper.getUploadScanCard(imageRequest);
				if (imageRequest != null) {
					imageRequest.setFailCount(imageRequest.getFailCount() + 1);
					dbHelper.saveUploadScanCard(imageRequest);
				}
				// With vec empty the chain stops and the flag is cleared, so the next
				// uploadScanCard call starts a new chain.
				if (vec.size() < 1) {
					isStartScan = false;
				} else {
					doUploadScanCard(vec.get(0));
				}
			}
				break;
			case SUCCESS: {
				Bundle data = msg.getData();
				UploadImageRequest imageRequest = (UploadImageRequest) data.getSerializable("uploadImage");
				// 从vec中删除数据
				vec.remove(imageRequest);
				// A successful upload deletes its pending record, so it is not resumed on the next
				// start.
				dbHelper.deleteUploadScanCard(imageRequest);
				if (vec.size() < 1) {
					isStartScan = false;
				} else {
					doUploadScanCard(vec.get(0));
				}
			}
				break;
			}
		};
	};

	private void init() {
		vec = new Vector<UploadImageRequest>();
		List<UploadImageRequest> list = dbHelper.getAllUploadScanCard();
		for (UploadImageRequest uploadImageRequest : list) {
			// Records that have failed twice or more, for example failCount 2, are dropped instead
			// of retried; their contact is rewritten as a recognised scan card.
			if (uploadImageRequest.getFailCount() >= 2) {
				dbHelper.deleteUploadScanCard(uploadImageRequest);
				Contact photoContact = dbHelper.getContactByUuid(uploadImageRequest.getPicuuid(), false);
				photoContact.setGroupId(1);
				photoContact.setParentGroupId(-10);
				photoContact.setScanImagePath(uploadImageRequest.getImage());
				photoContact.setStyle(10000);
				photoContact.setIsRecognise(true);

				dbHelper.saveContact2(photoContact, true);
			} else {
				vec.add(uploadImageRequest);
			}

		}
		// Pending uploads resume as soon as the singleton is built.
		if (vec.size() > 0) {
			isStartScan = true;
			doUploadScanCard(vec.get(0));
		}
	}
}
