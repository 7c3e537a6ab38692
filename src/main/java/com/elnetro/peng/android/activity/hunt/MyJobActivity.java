/*
 * Lists job openings fetched in the background and opens a detail dialog for a tapped job.
 * onCreate builds a request from the identity in PengSettings and starts GetJobsAsyncTask, which
 * reports back through handler. Message 0 stores the jobs and attaches JobAdapter, and message -1
 * shows a network error. Clicks and the adapter both read the jobs field, which holds a list only
 * once message 0 has arrived.
 */
package com.elnetro.peng.android.activity.hunt;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.elnetro.peng.PengSettings;
import com.elnetro.peng.R;
import com.elnetro.peng.android.activity.BaseActivity;
import com.elnetro.peng.data.hunt.GetJobsRecord;
import com.elnetro.peng.data.hunt.JobSearchData;
import com.elnetro.peng.task.hunt.GetJobsAsyncTask;

import java.util.List;

/**
 * 职位列表: 点击查看详情，推荐人选时打开 RecommendActivity.
 */
public class MyJobActivity extends BaseActivity {

	private LinearLayout loadingLayout;

	private TextView errorTextView;

	private ListView listView;

	private List<JobSearchData> jobs;

	/**
	 * 0 带回职位列表, -1 网络异常.
	 */
	private Handler handler = new Handler() {
		// Runs on the main thread.
		@Override
		public void handleMessage(Message msg) {
			// The task can finish after the user has left; its result is then dropped instead of
			// touching a closing screen.
			if (isFinishing()) {
				return;
			}
			// The spinner is hidden for every message, including unknown codes.
			loadingLayout.setVisibility(View.GONE);
			switch (msg.what) {
			case 0:
				// Unchecked cast: message 0 must carry a List<JobSearchData>, and a null list
				// would fail at isEmpty.
				jobs = (List<JobSearchData>) msg.obj;
				if (jobs.isEmpty()) {
					errorTextView.setText("暂时没有职位");
					errorTextView.setVisibility(View.VISIBLE);
				}
				// The adapter is attached even when the list is empty, so the message and an empty
				// list show together.
				listView.setAdapter(new JobAdapter());
				break;
			case -1:
				errorTextView.setText("网络连接失败");
				errorTextView.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_job_ui);
		Button backBtn = (Button) findViewById(R.id.btn_back);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.default_anim, R.anim.out_to_up);
			}
		});
		loadingLayout = (LinearLayout) findViewById(R.id.loadingLayout);
		errorTextView = (TextView) findViewById(R.id.error_message);
		listView = (ListView) findViewById(R.id.listView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Rows exist only after an adapter is set in message 0, so jobs is not null when a
				// row is clicked.
				showJobDetail(jobs.get(position));
			}
		});

		// The request carries the user's token, uuid and device identity from PengSettings, with a
		// fixed os and version string.
		GetJobsRecord record = new GetJobsRecord();
		record.setToken(PengSettings.token);
		record.setUuid(PengSettings.uuid);
		record.setImei(PengSettings.imei);
		record.setDevice(PengSettings.model);
		record.setOs("android");
		record.setVersion("4.3.0");
		// gson and handler are passed to the task; the result reaches the screen only through
		// handler messages 0 and -1.
		new GetJobsAsyncTask(gson, handler).execute(record);
	}

	/**
	 * 职位详情，推荐按钮打开推荐界面
	 */
	private void showJobDetail(final JobSearchData job) {
		// Fills a fresh detail view for each tap; fields are labelled in Chinese and reward is
		// shown in yuan, e.g. a reward of 500 shows "推荐赏金：500元".
		View view = inflater.inflate(R.layout.job_detail_ui, null);
		AQuery detailAq = new AQuery(view);
		detailAq.id(R.id.job).text(job.getName());
		detailAq.id(R.id.company).text(job.getCompanyname());
		detailAq.id(R.id.industry).text("行业：" + job.getIndustry());
		detailAq.id(R.id.cityname).text("城市：" + job.getCityname());
		detailAq.id(R.id.companyaddress).text("公司地址：" + job.getCompanyaddress());
		detailAq.id(R.id.positionlocation).text("工作地点：" + job.getPositionlocation());
		detailAq.id(R.id.description).text(job.getDescription());
		detailAq.id(R.id.reward).text("推荐赏金：" + job.getReward() + "元");
		detailAq.id(R.id.postdate).text("发布日期：" + job.getPostdate());
		detailAq.id(R.id.expiredate).text("截止日期：" + job.getExpiredate());
		// The dialog is shown before the recommend button is wired, because the click handler
		// needs the dialog reference in order to dismiss it.
		final AlertDialog dialog = new AlertDialog.Builder(this).setView(view).show();
		detailAq.id(R.id.recommend_btn).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent(MyJobActivity.this, RecommendActivity.class);
				// The job travels to RecommendActivity as an intent extra, so JobSearchData must
				// be Serializable or Parcelable.
				intent.putExtra("jobSearchData", job);
				startActivity(intent);
			}
		});
	}

	/**
	 * Reads the activity's jobs field live instead of a copy.
	 */
	class JobAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return jobs.size();
		}

		@Override
		public Object getItem(int position) {
			return jobs.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Only the layout is reused; a new AQuery is built on every call to find this row's
			// fields.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.job_list_item, null);
			}
			JobSearchData job = jobs.get(position);
			AQuery listAq = new AQuery(convertView);
			listAq.id(R.id.job).text(job.getName());
			listAq.id(R.id.company).text(job.getCompanyname());
			listAq.id(R.id.cityname).text(job.getCityname());
			listAq.id(R.id.reward).text("赏金 " + job.getReward() + "元");
			return convertView;
		}
	}
}
