/*
 * Common base for the app's activities: onCreate builds shared helpers (AQuery, inflater, Gson,
 * the DBHelper singleton), registers the activity with ActivityStackManager and publishes its
 * handler through PengSettings. The resume, pause and destroy hooks report to MobclickAgent,
 * cancel pending AQuery requests, clear the AQuery cache and undo the stack registration.
 */
package com.elnetro.peng.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.util.AQUtility;
import com.google.gson.Gson;
import com.elnetro.peng.ActivityStackManager;
import com.elnetro.peng.PengSettings;
import com.elnetro.peng.db.DBHelper;
import com.elnetro.peng.util.PengUtils;
import com.mobclick.android.MobclickAgent;

public class BaseActivity extends Activity {
	protected AQuery aq;
	protected LayoutInflater inflater;
	protected Gson gson;
	protected DBHelper dbHelper;

	private ImageView background;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setFormat(PixelFormat.RGBA_8888);
		aq = new AQuery(this);
		inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		gson = new Gson();
		dbHelper = DBHelper.getInstance();
		// The field initializer has already created baseHandler by this point; each new activity
		// overwrites the global, so messages go to the most recently created one.
		PengSettings.baseHandler = baseHandler;
		ActivityStackManager.getInstance().pushActivity(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void reload() {
		Intent intent = new Intent(BaseActivity.this, WelcomeActivity.class);
		intent.putExtra("isNeedLazyLoad", true);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		// The process is killed right after startActivity, so WelcomeActivity comes up in a fresh
		// process and new task with isNeedLazyLoad set.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// Cancels every outstanding AQuery ajax callback when the activity leaves the foreground.
		AjaxCallback.cancel();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		AQUtility.cleanCacheAsync(this);
		ActivityStackManager.getInstance().popActivity(this);
	}

	private Handler baseHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// what 0 warns only when registration has finished and no token was obtained; what
				// 1 always warns about the network; other codes are ignored.
				if (PengSettings.isRegistOver && TextUtils.isEmpty(PengSettings.token))
					PengUtils.show(BaseActivity.this.getApplicationContext(), "尚未与服务器注册,请检查网络");
				break;
			case 1:
				PengUtils.show(BaseActivity.this.getApplicationContext(), "请检查网络");
				break;
			default:
				break;
			}
		}
	};
}
