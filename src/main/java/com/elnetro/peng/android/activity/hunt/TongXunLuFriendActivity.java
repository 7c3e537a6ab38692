/*
 * Shows contacts returned by a contact-match request and lets the user write them into the device
 * address book. onCreate passes the handler to CardPostUtils.doGetCardsByContactMatch. The handler
 * takes message 154 with a List<Contact> in obj and fills the list view, or takes -1 and shows an
 * error. The save button hands a copy of that list to a background thread, which saves each
 * contact and reports through messages 100 and 0, handled on the main thread. The list field and
 * progressPercent are the state these steps share.
 */
package com.elnetro.peng.android.activity.hunt;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elnetro.peng.R;
import com.elnetro.peng.android.activity.BaseActivity;
import com.elnetro.peng.contact.ContactStoreSDK5;
import com.elnetro.peng.data.Contact;
import com.elnetro.peng.http.CardPostUtils;
import com.elnetro.peng.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class TongXunLuFriendActivity extends BaseActivity {

	private LinearLayout loadingLayout;

	private TextView errorTextView;

	/**
	 * Set only from message 154; while it is null or empty the save button does nothing.
	 */
	private List<Contact> list;

	private SearchGroupAdapter adapter;

	private ListView listView;

	private CustomProgressDialog progressDialog;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Messages that arrive once the activity is finishing are dropped, so no view is
			// touched after finish.
			if (isFinishing()) {
				return;
			}
			switch (msg.what) {
			case 154:
				loadingLayout.setVisibility(View.GONE);
				list = (List<Contact>) msg.obj;
				// A null or empty result shows the up-to-date text instead of an empty list, and
				// no adapter is created.
				if (list == null || list.isEmpty()) {
					errorTextView.setText("您的通讯录已经是最新的，暂时不需要更新");
					errorTextView.setVisibility(View.VISIBLE);
					return;
				}
				errorTextView.setVisibility(View.GONE);
				adapter = new SearchGroupAdapter(getApplicationContext(),
						inflater, list);
				listView.setAdapter(adapter);
				break;

			// 100 only refreshes the dialog text; the percentage is read from progressPercent, which the
			// worker thread writes.
			case 100:
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.setInfo("正在完善..." + progressPercent + "%");
				}
				break;
			case 0:
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				Toast.makeText(getApplicationContext(), "完善通讯录成功", Toast.LENGTH_SHORT).show();
				break;
			case -1:
				loadingLayout.setVisibility(View.GONE);
				errorTextView.setText("网络连接失败");
				errorTextView.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Written by the save thread and read by the handler when it gets message 100.
	 */
	private int progressPercent = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tongxulu_friend_ui);
		initLoadingView();
		Button backBtn = (Button) findViewById(R.id.btn_back);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Button visi = (Button) findViewById(R.id.visi);
		visi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				inputToContact();
			}
		});
		listView = (ListView) findViewById(R.id.data_list);
		// Starts the match request; the loading layout stays visible until the handler gets 154 or
		// -1.
		CardPostUtils.doGetCardsByContactMatch(handler, this);
	}

	private void initLoadingView() {
		loadingLayout = (LinearLayout)findViewById(R.id.loadingLayout);
		loadingLayout.setVisibility(View.VISIBLE);
		errorTextView = (TextView)findViewById(R.id.error_message);
		errorTextView.setVisibility(View.GONE);		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	private void inputToContact() {
		// The copy and the percentage division below need at least one contact, so an absent or
		// empty list returns before any dialog is shown.
		if (list == null || list.isEmpty()) {
			return;
		}
		progressDialog = new CustomProgressDialog(this);
		progressDialog.setInfo("正在完善...0%");
		progressDialog.show();
		// The worker saves a copy, so onDestroy clearing list cannot break its loop.
		final List<Contact> saving = new ArrayList<Contact>(list);
		new Thread() {
			@Override
			public void run() {
				List<String> savedPhones = new LinkedList<String>();
				progressPercent = 0;
				int i = 0;
				int contactSize = saving.size();
				for (Contact contact : saving) {
					String phone = contact.getDefaultPhone();
					// Contacts with no default phone, or whose phone was already saved in this
					// run, are skipped, so two entries sharing one number give one saved contact.
					if (!TextUtils.isEmpty(phone) && !savedPhones.contains(phone)) {
						savedPhones.add(phone);
						ContactStoreSDK5.saveContact2(
								getContentResolver(), contact,
								getApplicationContext());
					}
					// The counter also advances for skipped contacts, so progress ends at 100 on
					// the last entry; with 3 contacts, after the second one progressPercent is 200
					// / 3 = 66.
					i++;
					progressPercent = (100 * i) / contactSize;
					handler.sendEmptyMessage(100);
				}
				// Sent after the loop, so the dialog is dismissed only once every contact has been
				// handled.
				handler.sendEmptyMessage(0);
			}
		}.start();
	}

	@Override
	protected void onDestroy() {
		// A running save iterates its own copy, so the list can be cleared here.
		if (list != null && !list.isEmpty()) {
			list.clear();
			list = null;
		}
		super.onDestroy();
	}
}
