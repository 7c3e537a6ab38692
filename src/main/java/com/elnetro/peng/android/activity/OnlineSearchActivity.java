/*
 * Searches cards online by a typed keyword and lists the matches. The text watcher copies every
 * edit into searchKey, and the search icon builds a SearchCardRecord from PengSettings values and
 * runs SearchCardRecordAsyncTask with this activity's handler. Handler code 0 carries the result
 * list to getSearchGroupList; any code other than 0 or 1 clears the list and shows the error text.
 * The progress layout's visibility doubles as an in-flight flag, and tapping the close icon inside
 * the input clears both the text and the list.
 */
package com.elnetro.peng.android.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elnetro.peng.PengSettings;
import com.elnetro.peng.R;
import com.elnetro.peng.adapter.OnlineSearchAdapter;
import com.elnetro.peng.data.Contact;
import com.elnetro.peng.data.SearchCardRecord;
import com.elnetro.peng.task.SearchCardRecordAsyncTask;
import com.elnetro.peng.util.ImageUtil;

import java.util.List;

public class OnlineSearchActivity extends BaseActivity {
	
	private EditText searchInputEdit;
	
	private Button btnBack;
	
	private ListView searchList;
	
	private OnlineSearchAdapter adapter;
	
	private List<Contact> list;
	
	private LinearLayout progressBarLayout;	
	private TextView errorMessage;
	
	/**
	 * Kept in step with the input by textWatcher; used by the search button check, the request and
	 * the no-result message.
	 */
	private String searchKey;
	private ImageView searchBtn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.online_search_layout);
		
		progressBarLayout = (LinearLayout) findViewById(R.id.progressBarLayout);
		errorMessage = (TextView) findViewById(R.id.error_message);
		
		searchBtn = (ImageView) findViewById(R.id.search_btn);
		searchBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!TextUtils.isEmpty(searchKey)) {
					postSearch();
				}
				else {
					Toast.makeText(OnlineSearchActivity.this, "请输入关键字", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		searchList = (ListView) findViewById(R.id.listView);
		
		if(progressBarLayout!=null){
			// Hidden at start because postSearch treats a visible progress layout as a search
			// already in flight.
			progressBarLayout.setVisibility(View.GONE);
		}
		// The list starts with no adapter, and clearing the input resets it to none again.
		searchList.setAdapter(null);
		searchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			}
		});
		
		searchInputEdit = (EditText) findViewById(R.id.search_menu_input);
		searchInputEdit.setText("");
		searchInputEdit.addTextChangedListener(textWatcher);
		
		// The right-hand close icon set here is the one whose width txtSearch_OnTouch uses to
		// detect a tap on it.
		searchInputEdit.setCompoundDrawablesWithIntrinsicBounds(
				getResources().getDrawable(R.drawable.seach), null,
				getResources().getDrawable(R.drawable.btn_search_menu_close),
				null);
		searchInputEdit.setOnTouchListener(txtSearch_OnTouch);
		
		btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.default_anim, R.anim.out_to_up);
				
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.default_anim, R.anim.out_to_up);
	}

	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			try {
				searchKey = s.toString();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void afterTextChanged(Editable s) {
			
		}
	};
	
	private View.OnTouchListener txtSearch_OnTouch = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
				int curX = (int) event.getX();
				// A tap counts as hitting the close icon when it lands within that image's width
				// of the right edge, e.g. view 400 wide and image 40 wide gives any x above 360.
				if (curX > v.getWidth()
						- ImageUtil.getImage(OnlineSearchActivity.this,
								R.drawable.btn_search_menu_close).getWidth()) {
					if (!TextUtils.isEmpty(searchInputEdit.getText())) {
						searchInputEdit.setText("");
						searchList.setAdapter(null);
					}
				}
				break;

			default:
				break;
			}
			// Returning false lets the EditText still handle the touch for focus and cursor
			// placement.
			return false;
		}
	};
	
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				getSearchGroupList(msg);
				break;
				
			case 1:
				
				break;

			default:
				// Any unexpected code resets the screen to an empty list with the error text
				// visible.
				if(list!=null){
					list.clear();
				}
				if(adapter!=null){
					adapter.notifyDataSetChanged();
				}
				if(progressBarLayout!=null){
					progressBarLayout.setVisibility(View.GONE);
				}
				if(errorMessage!=null){
					errorMessage.setVisibility(View.VISIBLE);
				}
				break;
			}
		}
	};
	
	@SuppressWarnings("unchecked")
	private void getSearchGroupList(Message msg) {
		if(list!=null){
			list.clear();
		}
		if(adapter!=null){
			adapter.notifyDataSetChanged();
		}
		// The list object in msg.obj replaces the old one; the old list is cleared first, which
		// also empties it for an adapter still holding it, so that adapter is told.
		list = (List<Contact>)msg.obj;
		progressBarLayout.setVisibility(View.GONE);
		
		// A fresh adapter is built for every non-empty result and receives the handler and the
		// list.
		if(list!=null&&list.size()>0){
			errorMessage.setVisibility(View.GONE);
			adapter = new OnlineSearchAdapter(this,inflater,list,handler,aq);
			searchList.setAdapter(adapter);
		}else{
			// With no results, the typed keyword is placed in red inside the HTML message.
			errorMessage.setText(Html.fromHtml("并未找到该用户，我们会在<font color='red'>"+searchKey+"</font>安装名片碰碰后再次发送请求."));
			errorMessage.setVisibility(View.VISIBLE);
		}
	}
	
	private void postSearch(){
		// A search starts only with non-empty input and no visible progress layout, so repeated
		// taps during a running search are ignored.
		if (!TextUtils.isEmpty(searchInputEdit.getText().toString())&&(progressBarLayout==null||progressBarLayout.getVisibility()!=View.VISIBLE)) {
			if (progressBarLayout != null)
				progressBarLayout.setVisibility(View.VISIBLE);
			SearchCardRecord searchCardRecord = new SearchCardRecord();
			searchCardRecord.setToken(PengSettings.token);
			searchCardRecord.setUuid(PengSettings.uuid);
			searchCardRecord.setImei(PengSettings.imei);
			searchCardRecord.setDevice(PengSettings.model);
			searchCardRecord.setOs("android");
			searchCardRecord.setVersion("4.3.0");
			// The device id and the IMEI fields are both filled from PengSettings.imei.
			searchCardRecord.setDeviceid(PengSettings.imei);
			searchCardRecord.setName(PengSettings.displayName);
			searchCardRecord.setSearchkey(searchKey);
			// The task receives gson and this handler; getSearchGroupList expects a List of
			// Contact in msg.obj under code 0.
			new SearchCardRecordAsyncTask(gson, handler).execute(searchCardRecord);
		}
	}
}
