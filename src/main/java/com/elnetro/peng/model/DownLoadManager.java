/*
 * Downloads template packages one style at a time on a background thread. downloadTemplate queues
 * a style id unless it is already waiting and starts a worker when none is running. The worker
 * polls a style, asks the server for its template record by a JSON POST, then runs UnZip with a
 * handler on the main handler's looper. When UnZip reports message 2, that handler saves a
 * LocalTemplate pointing at the local files. isStart is the flag shared between callers and the
 * worker.
 */
package com.elnetro.peng.model;

import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.elnetro.peng.PengSettings;
import com.elnetro.peng.data.ApiGetTemplateRecord;
import com.elnetro.peng.data.ApiGetTemplateRecordResponse;
import com.elnetro.peng.data.Contact;
import com.elnetro.peng.data.LocalTemplate;
import com.elnetro.peng.data.Template;
import com.elnetro.peng.db.DBHelper;
import com.elnetro.peng.http.HttpHelper;
import com.elnetro.peng.style.TemplateUtils;
import com.elnetro.peng.util.PengConstants;
import com.elnetro.peng.util.SdcardManager;
import com.elnetro.peng.util.UnZip;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

public class DownLoadManager {

	private static DownLoadManager instance;

	private boolean isStart = false;

	/**
	 * A style is skipped only while it still waits here; once polled, it can be queued again.
	 */
	private Queue<Integer> queue = new LinkedList<Integer>();

	private DownLoadManager() {
	}

	public static synchronized DownLoadManager getInstance() {
		if (instance == null) {
			instance = new DownLoadManager();
		}
		return instance;
	}

	public void downloadTemplate(int style) {
		if (!queue.contains(style)) {
			queue.offer(style);
		}
		// isStart stays true until the worker empties the queue, so later calls only enqueue.
		if (!isStart) {
			isStart = true;
			startDownloadTemplate();
		}
	}

	private void startDownloadTemplate() {
		Thread downLoadThread = new Thread() {

			@Override
			public void run() {
				while (isStart) {

					int style = queue.poll();
					// Each download keeps its own template; the handler's field is set from it on
					// the handler's thread just before its message is handled, so a later
					// iteration cannot overwrite it.
					final Template current = getTemplateByStyle(style);

					if (current != null) {
						try {
							// The wrapper binds its template to the handler's thread before
							// forwarding each message. unZip.run() is called directly, so each
							// download and unzip finishes on this worker thread before the next
							// style is polled.
							UnZip unZip = new UnZip(new Handler(handler.getLooper()) {
								@Override
								public void handleMessage(Message msg) {
									template = current;
									handler.handleMessage(msg);
								}
							}, current.getZipurl(), "template.zip",
									SdcardManager.getTemplateFilePath());
							unZip.run();
						} catch (Exception e) {

						}
					}

					// The loop ends only after an iteration finds the queue empty, then clears
					// isStart so the next downloadTemplate call starts a new worker.
					if (queue.isEmpty()) {
						isStart = false;
						break;
					}

				}
			}

		};

		downLoadThread.start();
	}

	/**
	 * File.exists is also true for a directory at that path.
	 */
	private boolean checkFileIsExit(String path) {

		File file = new File(path);
		return file.exists();

	}

	private Template template;

	/**
	 * The no-argument Handler binds to the looper of the thread that first creates this manager.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only what == 2 is acted on; every other message is ignored.
			switch (msg.what) {
			// 成功
			case 2: {

				if (template != null) {
					LocalTemplate localTemplate = new LocalTemplate();
					localTemplate.setName(template.getName());
					localTemplate.setStyle(template.getStyle());
					localTemplate.setBgurl(TemplateUtils.getTemplateBgPathByStyle(template.getStyle()));
					localTemplate.setImageurl(TemplateUtils.getTemplateImagePathByStyle(template.getStyle()));
					localTemplate.setSampleurl(TemplateUtils.getTemplateSamplePathByStyle(template.getStyle()));
					localTemplate.setTemplateurl(TemplateUtils.getTemplateConfPathByStyle(template.getStyle()));
					// A price of 0 or less marks the template free, for example price 0 gives
					// free, price 3 gives not free.
					if (template.getPrice() > 0) {
						localTemplate.setFree(false);
					} else {
						localTemplate.setFree(true);
					}

					DBHelper.getInstance().saveLocalTemplate(localTemplate);

				}

				// Reset after each success so a later message without a fresh template saves
				// nothing.
				template = null;
			}
				break;
			}
		}
	};

	/**
	 * Returns null when the request or JSON parsing throws, and also when the parsed response
	 * carries no data.
	 */
	private Template getTemplateByStyle(int style) {
		Template template = null;
		// With no own card yet the request goes without a name.
		Contact resultContact = ContactManager.getInstance().getMyCard();

		ApiGetTemplateRecord apiGetTemplateRecord = new ApiGetTemplateRecord();
		apiGetTemplateRecord.setImei(PengSettings.imei);
		apiGetTemplateRecord.setDevice(PengSettings.model);
		apiGetTemplateRecord.setOs("android");
		apiGetTemplateRecord.setVersion("4.3.0");
		apiGetTemplateRecord.setUuid(PengSettings.uuid);
		apiGetTemplateRecord.setToken(PengSettings.token);

		apiGetTemplateRecord.setName(resultContact == null ? null : resultContact.getDisplayName());
		apiGetTemplateRecord.setStyle(style);
		apiGetTemplateRecord.setTemplatesize(PengSettings.TEMPLATE_SIZE);
		apiGetTemplateRecord.setWidth(String.valueOf(PengSettings.SCREEN_WIDTH));
		apiGetTemplateRecord.setHeight(String.valueOf(PengSettings.SCREEN_HEIGHT));

		Gson gson = new Gson();

		Map<String, Object> map = new HashMap<String, Object>();
		// The record is wrapped under one key, giving a body shaped like {"GetTemplateRecord":
		// {...}}.
		map.put("GetTemplateRecord", apiGetTemplateRecord);
		try {
			String receiveJson = HttpHelper.getInstance().httpPostJson(PengConstants.host.get_template,
					gson.toJson(map));
			ApiGetTemplateRecordResponse templateRecordResponse = gson.fromJson(receiveJson,
					ApiGetTemplateRecordResponse.class);

			template = templateRecordResponse.getData();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return template;
	}

}
