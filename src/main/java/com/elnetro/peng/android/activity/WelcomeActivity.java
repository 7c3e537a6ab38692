/*
 * Runs the app's start screen: on create it records screen metrics and card template sizes into
 * shared settings, prepares the cache folder, then picks a start-up path from the stored token,
 * uuid and upgrade flag. Worker threads and the CardPostUtils calls, which are handed the handler,
 * report through one handler whose message codes drive the next step. The usual end is
 * UPDATE_DATABASE, which starts friend-card loading and location upload, opens the card list
 * screen and finishes this one. When no saved card of the user's own exists, a short form collects
 * name, position, company and phone, then builds and stores that card first.
 */
package com.elnetro.peng.android.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.androidquery.util.AQUtility;
import com.google.gson.Gson;
import com.elnetro.peng.LogUtil;
import com.elnetro.peng.PengApplication;
import com.elnetro.peng.PengSettings;
import com.elnetro.peng.R;
import com.elnetro.peng.data.BasicContact;
import com.elnetro.peng.data.Contact;
import com.elnetro.peng.data.ContactOrganization;
import com.elnetro.peng.data.ContactPhone;
import com.elnetro.peng.data.PostLocationRecord;
import com.elnetro.peng.db.DBHelper;
import com.elnetro.peng.db.DatabaseHelper;
import com.elnetro.peng.http.CardPostUtils;
import com.elnetro.peng.model.ContactManager;
import com.elnetro.peng.model.UploadScanManager;
import com.elnetro.peng.task.PostLocationAsyncTask;
import com.elnetro.peng.util.CommonUtils;
import com.elnetro.peng.util.ImageUtil;
import com.elnetro.peng.util.SdcardManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Each run ends either by finishing after UPDATE_DATABASE, or by finishing from the error dialog.
 */
public class WelcomeActivity extends BaseActivity {

	public static final String TAG 								= WelcomeActivity.class.getSimpleName();
	
	private Bitmap welcomeBg;
	private Bitmap welcomeLogo;
	private ImageView welcomeImageView;
	private ImageView logoImageView;
	private Button startButton;
	
	private LinearLayout loadingLayout;
	private LinearLayout inputLayout;
	private EditText nameEditText;
	private EditText positionEditText;
	private EditText companyEditText;
	private EditText phoneEditText;
	
	private LinearLayout progressBar;
	
	private ProgressDialog progressDialog;
	
	/**
	 * Read from the launching intent in onCreate and passed on unchanged to the next screen.
	 */
	boolean startJob = false;
	
	/**
	 * The message codes share one switch, so every value must stay distinct; 0, 1, 100, 101 and
	 * 256 are used.
	 */
	private static final int UPDATE_DATABASE = 0;
	private static final int UPDATE_DATABASE_COMPLETE = 100;
	private static final int REGISTER_UPDATE = 1;
	private static final int LOAD_CARD_ERROR = 256;
	private static final int LOAD_CARD_OVER = 101;
	private SharedPreferences settings;
	
	/**
	 * Built in a field initializer on the main thread, so the handler is bound to the main looper
	 * and every branch runs on the UI thread even when worker threads send the message.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_DATABASE:{
				// Location upload needs a registered uuid, so it is skipped when none is stored
				// yet.
				if(!TextUtils.isEmpty(PengSettings.uuid)){
					uploadLocation();
				}
				loadFriendCard();
				// The next screen is reached by this action string, not by class, with startJob
				// carried over from onCreate.
				Intent intent = new Intent("com.peng.me.card.allCard");
				intent.putExtra("isNeedGetAllPush", true);
				intent.putExtra("startJob", startJob);
				startActivity(intent);
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				finish();
				break;
			}
			case REGISTER_UPDATE:{
				// Sent by the polling thread in uploadLocation once a location exists; the record
				// is posted only if that location is still non-null here.
				PostLocationRecord record = new PostLocationRecord();
                //---基础信息
                record.setDevice(Build.MODEL);
                record.setImei(PengSettings.imei);
                record.setOs("android");
                record.setToken(PengSettings.token);
                record.setUuid(PengSettings.uuid);
                record.setVersion("4.3.0");
                //---位置信息
                Location location = PengApplication.getInstance().getLastKnownSysLocation();
                if(location != null){
                	record.setLatitude(String.valueOf(location.getLatitude()));
                    record.setLongitue(String.valueOf(location.getLongitude()));
                    record.setAddress(PengApplication.getInstance().getLocationInfo());
                    new PostLocationAsyncTask(new Gson(), null).execute(record, null, null);
                }
			}
				break;
			
			// Closes the upgrade dialog, if present, before moving on through the normal
			// UPDATE_DATABASE path.
			case UPDATE_DATABASE_COMPLETE:
				if(progressDialog != null){
					if(progressDialog.isShowing()){
						progressDialog.dismiss();
					}
				}
				handler.sendEmptyMessage(UPDATE_DATABASE);
				break;
			case LOAD_CARD_ERROR:{
				if(progressDialog != null){
					if(progressDialog.isShowing()){
						progressDialog.dismiss();
					}
				}
				// The dialog cannot be cancelled, so the only way on is the button, which finishes
				// the activity.
				new AlertDialog.Builder(WelcomeActivity.this)
				.setTitle("提示")
				.setMessage("注册失败请检查网络")
				.setCancelable(false)
				.setPositiveButton("确定", new
						DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int
									which) {
								WelcomeActivity.this.finish();
							}
						}).show();
				break;
			}
			
			// Reached from loadMyCard when no own card is stored; that path never calls initView,
			// so the views are created here when inputLayout is still null.
			case  LOAD_CARD_OVER:{
				if(inputLayout == null){
					initView();
				}
				if(progressDialog != null && progressDialog.isShowing()){
					progressDialog.dismiss();
				}
				loadingLayout.setVisibility(View.GONE);
				inputLayout.setVisibility(View.VISIBLE);
				startButton.setVisibility(View.VISIBLE);
				break;
			}	
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// The default of false applies when the launcher did not set this extra.
		startJob =  intent.getBooleanExtra("startJob",false);
		setContentView(R.layout.welcome_page);
		
		loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
		progressBar = (LinearLayout)findViewById(R.id.progressBar);
		// settings and progressBar must be assigned before loading(), which reads the first and
		// shows the second.
		settings = getSharedPreferences("pengParamsSave", MODE_PRIVATE);
		
		initScreen();
		
		//创建文件夹
		SdcardManager.prepare();
		File cacheDir = new File(SdcardManager.getIncomingFilePath());
		AQUtility.setCacheDir(cacheDir);

		// Everything before this is synchronous set-up; loading() starts the asynchronous part.
		loading();
	}
	
	/**
	 * Decodes the two screen bitmaps, which onDestroy later recycles, and wires the form; the form
	 * and start button start hidden and are shown only by LOAD_CARD_OVER.
	 */
	private void initView(){
		welcomeBg = ImageUtil.getImage(getApplicationContext(), R.drawable.welcome_bg);
		welcomeLogo = ImageUtil.getImage(getApplicationContext(), R.drawable.peng_logo);
		welcomeImageView = (ImageView)findViewById(R.id.welcome_bg);
		welcomeImageView.setImageBitmap(welcomeBg);
		logoImageView = (ImageView)findViewById(R.id.logo);
		logoImageView.setImageBitmap(welcomeLogo);
		inputLayout =(LinearLayout) findViewById(R.id.input_layout);
		inputLayout.setVisibility(View.GONE);
		nameEditText = (EditText) findViewById(R.id.name);
		positionEditText = (EditText) findViewById(R.id.position);
		companyEditText = (EditText) findViewById(R.id.company);
		phoneEditText = (EditText) findViewById(R.id.phone);
		startButton = (Button)findViewById(R.id.start);
		startButton.setVisibility(View.GONE);
		startButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {	
				// The fields are checked in the order name, position, company, phone; the first
				// empty one shows its toast and stops the click, so no card is built until all
				// four are filled.
				String name = nameEditText.getText().toString();
				if(TextUtils.isEmpty(name)){
					Toast.makeText(getApplicationContext(), "请填写你的姓名", Toast.LENGTH_LONG).show();
					return;
				}
				String position = positionEditText.getText().toString();
				if(TextUtils.isEmpty(position)){
					Toast.makeText(getApplicationContext(), "请填写你的职位", Toast.LENGTH_LONG).show();
					return;
				}
				String company = companyEditText.getText().toString();
				if(TextUtils.isEmpty(company)){
					Toast.makeText(getApplicationContext(), "请填写你的公司名称", Toast.LENGTH_LONG).show();
					return;
				}
				String phone = phoneEditText.getText().toString();
				if(TextUtils.isEmpty(phone)){
					Toast.makeText(getApplicationContext(), "请填写你的手机号", Toast.LENGTH_LONG).show();
					return;
				}
				//加载我的名片
				Contact myCard = new Contact();
				myCard.setUuid(PengSettings.uuid);
				myCard.setDisplayName(name);
				myCard.setDefaultPhone(phone);
				myCard.setPosition(position);
				// The card gets exactly one work organization and one mobile phone, both taken
				// from the form; the remaining organization fields are set to empty strings.
				List<ContactOrganization> organizations = new ArrayList<ContactOrganization>();
				ContactOrganization organization = new ContactOrganization();
				organization.setCompany(company);
				organization.setDepartment("");
				organization.setPosition(position);
				organization.setType("work");
				organization.setIndustry("");
				organization.setDescription("");
				organizations.add(organization);
				myCard.setOrganizations(organizations);
				myCard.setDefaultCompany(company);
				List<ContactPhone> phones = new ArrayList<ContactPhone>();
				ContactPhone contactPhone = new ContactPhone();
				contactPhone.setType("mobile");
				contactPhone.setValue(phone);
				phones.add(contactPhone);
				myCard.setPhones(phones);
				myCard.setType("my");
				myCard.setMyBusinessCard(true);
				ContactManager.getInstance().setMyCard(myCard);
				
				//保存到本地
				DBHelper dbHelper = DBHelper.getInstance();
				// The card is saved locally and then posted; UPDATE_DATABASE is sent right after,
				// so moving on does not wait for the post to finish.
				dbHelper.saveMyContact(myCard, true);
				//把名片发送到服务器
				CardPostUtils.doPostContactRecord(handler,myCard,0,0);
				
				handler.sendEmptyMessage(UPDATE_DATABASE);
			}
		});
	}
	
	
	
	/**
	 * Three paths: a missing token or uuid registers with the inline progress bar; with both
	 * present and "peng.update" true (the default when the key is absent) registration runs behind
	 * a blocking dialog; otherwise the stored own card is loaded.
	 */
	private void loading(){
		if(TextUtils.isEmpty(PengSettings.token) || TextUtils.isEmpty(PengSettings.uuid)){
			initView();
			progressBar.setVisibility(View.VISIBLE);
			CardPostUtils.doRegisterRecord(handler,DBHelper.getInstance(), settings);
		} else{
			boolean isNeedUpdate = settings.getBoolean("peng.update", true);
			if(isNeedUpdate){
				progressDialog = new ProgressDialog(this);
				progressDialog.setCancelable(false);
				progressDialog.setMessage("数据升级中...");
				progressDialog.show();
				initView();
				
				CardPostUtils.doRegisterRecord(handler, DBHelper.getInstance(), settings);
			}else{
				loadMyCard();
			}
		}
	}
	
	/**
	 * Runs ContactManager.initData off the UI thread; any exception is printed and dropped, so the
	 * next screen opens regardless.
	 */
	private void loadFriendCard(){
		new Thread() {
			public void run() {
				try {
					ContactManager.getInstance().initData();
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}
	
	
	/**
	 * Reads the own card on a worker thread; null sends LOAD_CARD_OVER to show the form, otherwise
	 * the card is set and UPDATE_DATABASE moves on. An exception sends neither message.
	 */
	private void loadMyCard(){
		new Thread() {
			public void run() {
				try {
					DBHelper dbHelper = DBHelper.getInstance();
					Contact contact = dbHelper.getMyContact();
					if(contact == null){
						handler.sendEmptyMessage(LOAD_CARD_OVER);
						return;
					}
					ContactManager.getInstance().setMyCard(contact);
					handler.sendEmptyMessage(UPDATE_DATABASE);
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}
	
	private void loadLoadingData(){
		long time = System.currentTimeMillis();
		List<BasicContact> contactMans = readContacts();
		ContactManager.getInstance().setPhoneContactList(contactMans);
		
		PengSettings.isLoadLoaclOver = true;
		LogUtil.logD( "BanditTest", "loadLoadingData start: " + (System.currentTimeMillis() - time) + "ms");
	}

	/**
	 * Reads the id and display name of each device contact and builds a private BasicContact whose
	 * uuid equals its trimmed contact id, with a pinyin search key, group 1 and parent group 0.
	 */
	private List<BasicContact> readContacts() {

		List<BasicContact> mans = new ArrayList<BasicContact>();

		Uri uri = ContactsContract.Contacts.CONTENT_URI;

		final String[] projection = { ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME, };

		String selection = null;
		String[] selectionArgs = null;
		try {
			Cursor query = managedQuery(uri, projection, selection, selectionArgs, null);
			if (query != null) {
				while (query.moveToNext()) {

					String contactId = query.getString(query.getColumnIndex(ContactsContract.Contacts._ID));
					String displayName = query.getString(query.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

					BasicContact man = new BasicContact();
					man.setContactid(contactId.trim());
					man.setDisplayName(displayName);
					man.setSearchKey(CommonUtils.getPinyinSearchKey(displayName));
					man.setType("private");
					man.setUuid(man.getContactid());
					man.setGroupId(1);
					man.setParentGroupId(0);
					mans.add(man);
				}
			}
		} catch(Exception ex) {
			
		}
		return mans;
	}
	
	private void init(){
        UploadScanManager.getInstance();
    }
	
	/**
	 * 初始化屏幕
	 */
	private void initScreen(){
		// Stores the screen size in both PengApplication's key-value store and PengSettings.
		DisplayMetrics dm = new DisplayMetrics();  
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		PengApplication.getInstance().putKeyValue("SCREEN_WIDTH",  dm.widthPixels);
		PengApplication.getInstance().putKeyValue("SCREEN_HEIGHT", dm.heightPixels);
		PengSettings.SCREEN_WIDTH = dm.widthPixels;
		PengSettings.SCREEN_HEIGHT = dm.heightPixels;
		PengSettings.density = dm.density;
		Bitmap bm = ImageUtil.getImage(this,R.drawable.bg_1);
		PengSettings.ZOOM_MAXWIDTH = bm.getWidth();
		PengSettings.ZOOM_MAXHEIGHT = bm.getHeight();
		// Half the size difference centres the bg_1 image on screen; for example, a height of 1920
		// and an image height of 1600 give (1920 - 1600) / 2 = 160, and the result is negative
		// when the image is larger.
		int CARD_HEIGHT_DIFFER = (dm.heightPixels-bm.getHeight())/2;
		int CARD_WIDTH_DIFFER = (dm.widthPixels-bm.getWidth())/2;
		PengApplication.getInstance().putKeyValue("CARD_HEIGHT_DIFFER", CARD_HEIGHT_DIFFER);
		PengApplication.getInstance().putKeyValue("CARD_WIDTH_DIFFER", CARD_WIDTH_DIFFER);
		PengSettings.CARD_HEIGHT_DIFFER = CARD_HEIGHT_DIFFER;
		Bitmap itemBg = ImageUtil.getImage(this, R.drawable.simage_1);
		PengSettings.TEMPLATE_WIDTH = itemBg.getWidth();
		// Only the width of this template image is needed, so it is recycled at once.
		itemBg.recycle();
		itemBg = null;
		
		// Every density sets TEMPLATE_SIZE, as in LocalCardData: 3 takes the size of 2, 1.75 that
		// of 1.5, 0.75 that of 1.
		if(PengSettings.density >= 2f){
			PengSettings.TEMPLATE_SIZE = "xlarge";
		}else if(PengSettings.density >= 1.5f){
			PengSettings.TEMPLATE_SIZE = "large";
		}else{
			PengSettings.TEMPLATE_SIZE = "small";
		}
	}
	
	/**
	 * Polls for a system location once a second on a worker thread; the first non-null one sends
	 * REGISTER_UPDATE and ends the loop.
	 */
	private void uploadLocation(){
		time = System.currentTimeMillis();
		new Thread() {
			public void run() {
				
				while (timeDiff < 20000) {
					try {
						Thread.sleep(1000);
						Location location = PengApplication.getInstance().getLastKnownSysLocation();
						if(location == null){
							// timeDiff grows only on a miss, so polling stops after about 20
							// seconds without a location.
							timeDiff = System.currentTimeMillis() - time;
							continue;
						}
						handler.sendEmptyMessage(REGISTER_UPDATE);
						break;
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			};
		}.start();
	}
	 /**
	  * Shared between uploadLocation and its polling thread as the start time and elapsed
	  * milliseconds.
	  */
	 long time = 0;
	    long timeDiff = 0;
	
	private void upgradeOldPengVersion() {

		DatabaseHelper.init(getApplicationContext());
		// 升级老版本数据
		SharedPreferences sharedPreferences = getSharedPreferences("peng",
				Context.MODE_WORLD_WRITEABLE);
		// A non-empty "id" in the "peng" preferences marks old data; its contacts are copied into
		// DBHelper with group 1 and parent group -10, then the key is removed.
		if (sharedPreferences != null) {
			String oldToken = sharedPreferences.getString("id",
					null);
			if (oldToken != null && !"".equals(oldToken)) {
				DBHelper dbHelper = DBHelper.getInstance();
				List<Contact> contacts = DatabaseHelper.getInstance().listContact();
				if (contacts != null && !contacts.isEmpty()) {
					for (Contact contact : contacts) {
						contact.setGroupId(1);
						contact.setParentGroupId(-10);
						dbHelper.saveContact2(contact, false);
					}
					CardPostUtils.doPostPrivateCards(null,contacts);
				}
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.remove("id");
				editor.commit();
			}
		}
		
		// The flag written here is "isNeedUpdate".
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("isNeedUpdate",false);
		editor.commit();
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Bitmaps are recycled only if still live, since recycling is a one-time step; the view
		// fields are then cleared.
		if(null != welcomeBg && !welcomeBg.isRecycled()) {
			welcomeBg.recycle();
		}
		welcomeBg = null;
		
		if(null != welcomeLogo && !welcomeLogo.isRecycled()) {
			welcomeLogo.recycle();
		}
		welcomeLogo = null;
		
		welcomeImageView = null;
		logoImageView = null;
		startButton = null;
		inputLayout = null;
		nameEditText = null;
		positionEditText= null;
		companyEditText = null;
		phoneEditText = null;
		progressBar= null;
		System.gc();
	}
	
}
