/*
 * Shows the card that ContactManager.getMyCard returns as a full-screen view, and turns gestures,
 * shakes and menu taps into launches of the exchange, search, detail, template, settings and job
 * screens. Server pushes come in through one main-thread Handler. onResume asks CardPostUtils for
 * all pushes, pushAllCallBack files them into the database and ContactManager caches on a worker
 * thread, and a count message makes showNotificationView regroup the stored notifications by push
 * type behind the message buttons. The isNeedGetPushMessage flag is cleared before most launches
 * and set again at the end of onResume, so coming back from those screens does not fetch pushes
 * again. Template bitmaps are recycled whenever the card is rebuilt and in onDestroy.
 */
package com.elnetro.peng.android.newactivity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.google.gson.Gson;
import com.elnetro.audio.VoiceManager;
import com.elnetro.peng.ActivityStackManager;
import com.elnetro.peng.AndroidAcceloListener;
import com.elnetro.peng.LogUtil;
import com.elnetro.peng.PengApplication;
import com.elnetro.peng.PengSettings;
import com.elnetro.peng.R;
import com.elnetro.peng.adapter.NotifiycatoinListAdapter;
import com.elnetro.peng.android.activity.BaseActivity;
import com.elnetro.peng.android.activity.CardDetailUtil;
import com.elnetro.peng.android.activity.CardSearchActivity;
import com.elnetro.peng.android.activity.MessageBoardActivity;
import com.elnetro.peng.android.activity.MyCardDetailActivity;
import com.elnetro.peng.android.activity.PengDoubleExchangeCardActivity;
import com.elnetro.peng.android.activity.PengExchangeCardActivity;
import com.elnetro.peng.android.activity.PengSettingActivity;
import com.elnetro.peng.android.activity.PengTemplateActivity;
import com.elnetro.peng.android.activity.hunt.MyJobActivity;
import com.elnetro.peng.data.BasicCompanyCard;
import com.elnetro.peng.data.CompanyCard;
import com.elnetro.peng.data.Contact;
import com.elnetro.peng.data.GetAllPushsResponseData;
import com.elnetro.peng.data.NotificationInfo;
import com.elnetro.peng.data.PostLocationRecord;
import com.elnetro.peng.data.ScanCardUpgradeRecordResponse;
import com.elnetro.peng.http.CardPostUtils;
import com.elnetro.peng.http.MessageHandlerWhat;
import com.elnetro.peng.http.SeverManager;
import com.elnetro.peng.model.ContactManager;
import com.elnetro.peng.model.DownLoadManager;
import com.elnetro.peng.style.TemplateCard;
import com.elnetro.peng.task.PostLocationAsyncTask;
import com.elnetro.peng.util.MyScrollView;
import com.elnetro.peng.util.PengUtils;
import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements AndroidAcceloListener so that PengApplication can call fire on a shake while this
 * screen sits between onResume and onPause.
 */
public class MyCardActivity extends BaseActivity implements AndroidAcceloListener {
	private View view;
	private CardView cardView;
	private TemplateCard templateCard;
	/**
	 * Request code for MyCardDetailActivity; a RESULT_OK reply under it rereads the card and
	 * rebuilds the card view in onActivityResult.
	 */
	public final int CARD_DETAIL_REQUEST_COOD = 1;
	/**
	 * Request code for PengTemplateActivity; a RESULT_OK reply under it rebuilds the card view the
	 * same way as the detail code.
	 */
	public final int CARD_TEMPLATE_REQUEST_COOD = 2;
	private LinearLayout myCardMenu;
	private SharedPreferences settings;
	private MyScrollView scrollView;
	/**
	 * Bitmap decoded in onCreate for the flash background; onDestroy recycles it and clears the
	 * reference.
	 */
	private Bitmap flashImage1;
	private Contact contact;
	/**
	 * When true, onResume schedules a fetch of all pushes. Launches from this screen set it false
	 * so the next onResume skips the fetch, and onResume sets it back to true at its end. The
	 * first value comes from the isNeedGetAllPush extra in onCreate, which also gates the
	 * notification and friend-update start-up work.
	 */
	private boolean isNeedGetPushMessage = true;
	/**
	 * Set by the updateCards runnable when it checks the interval; WHAT_UPDATE_CARDS_SUCCESS saves
	 * this value, so the stored update time is when the check ran, not when the reply arrived.
	 */
	private long nowTime = 0;
	private VoiceManager voiceManager;
	private LinearLayout notifyView;
	/**
	 * Written by the pushAllCallBack worker thread: reset to 0, raised once per counted push
	 * entry, then sent as the obj of message 89 when above 0.
	 */
	private Integer notifyCount = 0;
	/**
	 * info0 to info8 hold the stored notifications whose push type string is "0" to "8";
	 * showNotificationView clears and refills all nine, and its button listeners read them.
	 */
	private List<NotificationInfo> info1 = new ArrayList<NotificationInfo>();
	private List<NotificationInfo> info4 = new ArrayList<NotificationInfo>();
	private List<NotificationInfo> info0 = new ArrayList<NotificationInfo>();
	private List<NotificationInfo> info3 = new ArrayList<NotificationInfo>();
	private List<NotificationInfo> info2 = new ArrayList<NotificationInfo>();
	private List<NotificationInfo> info5 = new ArrayList<NotificationInfo>();
	private List<NotificationInfo> info6 = new ArrayList<NotificationInfo>();
	private List<NotificationInfo> info7 = new ArrayList<NotificationInfo>();
	private List<NotificationInfo> info8 = new ArrayList<NotificationInfo>();

	private LinearLayout notificationView;
	private Vibrator vibrator;

	/**
	 * Runs on the main thread. The codes come from this activity, from MyScrollView (its gesture
	 * codes, which open the exchange, search or double exchange screens) and from
	 * CardPostUtils and SeverManager callbacks.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			// One Intent is built per message; only the gesture cases that start a screen use it.
			Intent it = new Intent();
			switch (msg.what) {
			case 5000:// 扫描卡升级结果
				ScanCardUpgradeRecordResponse scanCardUpgradeRecordResponse = (ScanCardUpgradeRecordResponse) msg.obj;
				if (scanCardUpgradeRecordResponse != null
						&& scanCardUpgradeRecordResponse.getData() != null) {
					// The set keeps the first contact per uuid, so a response that lists the same
					// uuid twice saves it once.
					HashSet<String> set = new HashSet<String>();
					for (Contact upgraded : scanCardUpgradeRecordResponse.getData()) {
						upgraded.setGroupId(1);
						upgraded.setParentGroupId(0);
						upgraded.setMyBusinessCard(false);
						if (!set.contains(upgraded.getUuid())) {
							set.add(upgraded.getUuid());
							dbHelper.saveContactForRegister(upgraded);
						}
					}
					set.clear();
					// After the upgraded records are saved, every contact under group 1 with
					// parent group -10 (the pair pushAllCallBack case 2 gives pushed scan cards)
					// is read back and deleted.
					List<Contact> scanList = dbHelper.getContactByGroupId(
							1, Integer.valueOf(-10));
					dbHelper.deleteContacts(scanList);
				}
				// The ScanCardUpgrade flag is cleared whether or not the response carried data;
				// the -5000 case sets it to true instead.
				SharedPreferences.Editor save = settings.edit();
				save.putBoolean("ScanCardUpgrade", false);
				save.commit();
				break;
			case -5000:
				SharedPreferences.Editor editor = settings.edit();
				editor.putBoolean("ScanCardUpgrade", true);
				editor.commit();

				break;
			case MessageHandlerWhat.WHAT_PUSH_ALL_NOTIFICATION:// 推送消息结果
				// Parsing and saving happen on a worker thread started there; the result comes
				// back as message 89.
				pushAllCallBack(msg);
				break;
			case 0:// 上传位置
				// Builds a location record from the PengSettings identity fields and posts it with
				// PostLocationAsyncTask; with no last known location, nothing is sent.
				PostLocationRecord record = new PostLocationRecord();
				record.setDevice(android.os.Build.MODEL);
				record.setImei(PengSettings.imei);
				record.setOs("android");
				record.setToken(PengSettings.token);
				record.setUuid(PengSettings.uuid);
				record.setVersion("4.3.0");
				Location lastKnownSysLocation = PengApplication.getInstance()
						.getLastKnownSysLocation();

				if (lastKnownSysLocation != null) {
					record.setLatitude(String.valueOf(lastKnownSysLocation
							.getLatitude()));
					record.setLongitue(String.valueOf(lastKnownSysLocation
							.getLongitude()));
					record.setAddress(PengApplication.getInstance()
							.getLocationInfo());
					new PostLocationAsyncTask(new Gson(), null).execute(record, null,
							null);
				}

				break;
			case MessageHandlerWhat.WHAT_PLAY_NOTIFY_VOICE:// 通知按钮点击音效
				voiceManager.playNotificationBtnClickedVoice();
				break;
			case 89:// 显示通知消息
				// msg.obj is the Integer count from pushAllCallBack; the toast and the sound run
				// only for a count above 0, but the buttons are refreshed either way.
				if (((Integer) msg.obj) > 0) {
					PengUtils.show(getApplicationContext(), "您收到"
							+ msg.obj + "条推送消息");
					voiceManager.playNotificationBtnClickedVoice();
				}
				showNotificationView(true);
				break;
			case 90:
				// Sent by the showNotifyMessage thread once the database has loaded, so stored
				// notifications show without a new fetch.
				showNotificationView(false);
				break;
			// Each of the three gesture cases plays the flip sound, opens its screen with a fade
			// and clears isNeedGetPushMessage, so the following onResume skips the push fetch;
			// CANCEL only plays the sound.
			case MyScrollView.SINGLE_CHANGE:// 交换名片
				voiceManager.playFlippingCardVoice();
				it.setClass(MyCardActivity.this, PengExchangeCardActivity.class);
				startActivity(it);
				overridePendingTransition(android.R.anim.fade_in,
						android.R.anim.fade_out);
				isNeedGetPushMessage = false;
				break;
			case MyScrollView.CANCEL:
				voiceManager.playFlippingCardVoice();
				break;
			case MyScrollView.DOUBLE_CHANGE:// 双向交换名片
				voiceManager.playFlippingCardVoice();
				it.setClass(MyCardActivity.this,
						PengDoubleExchangeCardActivity.class);
				// Only the double exchange screen receives the card, as the contact extra.
				it.putExtra("contact", contact);
				startActivity(it);
				overridePendingTransition(android.R.anim.fade_in,
						android.R.anim.fade_out);
				isNeedGetPushMessage = false;
				break;
			case MyScrollView.SEARCH:// 名片搜索
				voiceManager.playFlippingCardVoice();
				it.setClass(MyCardActivity.this, CardSearchActivity.class);
				startActivity(it);
				overridePendingTransition(android.R.anim.fade_in,
						android.R.anim.fade_out);
				isNeedGetPushMessage = false;
				break;
			case MessageHandlerWhat.WHAT_UPDATE_CARDS_SUCCESS:
				// 保存当前时间为上次好友更新时间
				SharedPreferences.Editor editorLastFriendUpdateTime = settings.edit();
				editorLastFriendUpdateTime.putLong(
						"lastFriendUpdateTime", nowTime);
				editorLastFriendUpdateTime.commit();
				break;
			default:
				break;
			}
		}
	};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// The extra defaults to false, so a launch without it skips the notification, update and
		// push steps, including the fetch in the first onResume.
		isNeedGetPushMessage = intent.getBooleanExtra("isNeedGetAllPush",
				false);
		setContentView(R.layout.peng_api_my_card);
		initMyCardMenuLayout();
		// settings is set here before any handler message or posted runnable can read it, because
		// those run on the main thread only after onCreate returns.
		settings = getSharedPreferences("pengParamsSave",
				MODE_PRIVATE);

		voiceManager = new VoiceManager(this);

		ImageView flashImageView1 = (ImageView) findViewById(R.id.peng_api_flash_img_bg1);
		if (flashImageView1 != null) {
			// Decoded for this screen alone: onDestroy recycles it, which the bitmap Resources
			// caches for the friend card and a later home must not be.
			flashImage1 = BitmapFactory.decodeResource(getResources(),
					R.drawable.main_flash_img_bg);
			flashImageView1.setImageBitmap(flashImage1);
		}

		TextView textView = (TextView) findViewById(R.id.top_title);
		textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				PengSettings.CARD_HEIGHT_DIFFER));
		notifyView = (LinearLayout) findViewById(R.id.message_layout);
		// The message buttons sit CARD_HEIGHT_DIFFER + 10 pixels above the bottom, which clears
		// the title height set just above.
		notifyView.setPadding(0, 0, 0, PengSettings.CARD_HEIGHT_DIFFER + 10);
		notificationView = (LinearLayout) findViewById(R.id.notification_layout);

		scrollView = (MyScrollView) findViewById(R.id.peng_api_vertical_card_scroll_view);
		// The scroll view gets the handler before the card is built, so its gesture codes reach
		// the cases in handleMessage.
		scrollView.setHandler(handler);
		initCardTemplate();
		// fire uses this vibrator when a shake is reported.
		vibrator = PengApplication.getInstance().getVibrator();
		if (isNeedGetPushMessage) {
			showNotifyMessage();
			MobclickAgent.update(this);
			updateCards();
		}

		boolean startJob = getIntent().getBooleanExtra("startJob", false);
		// The startJob extra opens MyJobActivity on top; unlike the menu launches, this launch
		// does not clear isNeedGetPushMessage.
		if (startJob) {
			startActivity(new Intent(this, MyJobActivity.class));
		}

	}

	/**
	 * 更新好友卡片
	 */
	private void updateCards() {
		// The runnable runs on the main thread after 4 seconds. Until the database load finishes
		// it posts itself again a second later, so the main thread is never held.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {

				// Example: with no saved time, the default 0 makes the difference the whole epoch
				// time, far above 86400000 ms (24 hours), so the first run requests updates; a
				// save made 10 hours earlier gives 36000000 and skips the request.
				if (!PengSettings.isLoadDBOver) {
					handler.postDelayed(this, 1000);
					return;
				}
				// 获取当前时间
				nowTime = System.currentTimeMillis();
				// 获取上次更新好友卡片的时间
				long lastFriendUpdateTime = settings.getLong(
						"lastFriendUpdateTime", 0);
				// 时间间隔超过24小时
				if (nowTime - lastFriendUpdateTime > 86400000) {
					// 取得好友最近更新信息
					CardPostUtils.doGetUpdateCardsRecord(handler, dbHelper);
				}

			}
		}, 4000);
	}

	/**
	 * 显示通知消息
	 */
	private void showNotifyMessage() {
		// A plain thread polls isLoadDBOver every 500 ms and then sends message 90, which the
		// handler turns into showNotificationView on the main thread; an interrupt is only printed
		// and the loop keeps waiting.
		new Thread() {
			public void run() {
				while (!PengSettings.isLoadDBOver) {
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				handler.sendEmptyMessage(90);
			}
		}.start();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Other result codes leave the current card as it is. Both request codes rebuild the same
		// way: the old card view is removed, its bitmaps are recycled, and initCardTemplate
		// inflates a fresh view, which also rereads the card from ContactManager.
		if (resultCode == RESULT_OK) {
			if (requestCode == CARD_DETAIL_REQUEST_COOD) {
				contact = ContactManager.getInstance().getMyCard();
				scrollView.removeAllViews();

				// The isRecycled checks skip a bitmap that is already recycled.
				if (templateCard != null) {
					Bitmap bgCache = templateCard.getBackgroud();
					if (bgCache != null && !bgCache.isRecycled()) {
						bgCache.recycle();
					}
					Bitmap icon = templateCard.getIcon();
					if (icon != null && !icon.isRecycled()) {
						icon.recycle();
					}
				}

				templateCard = null;
				initCardTemplate();
			} else if (requestCode == CARD_TEMPLATE_REQUEST_COOD) {
				scrollView.removeAllViews();

				if (templateCard != null) {
					Bitmap bgCache = templateCard.getBackgroud();
					if (bgCache != null && !bgCache.isRecycled()) {
						bgCache.recycle();
					}
					Bitmap icon = templateCard.getIcon();
					if (icon != null && !icon.isRecycled()) {
						icon.recycle();
					}
				}

				templateCard = null;
				initCardTemplate();
			}
		}
	}

	private void initCardTemplate() {
		// contact is read first because the click handler, the loader and the callback all use it;
		// PengSettings.displayName is refreshed from it each time the card is built.
		contact = ContactManager.getInstance().getMyCard();
		PengSettings.displayName = contact.getDisplayName();

		view = getLayoutInflater().inflate(R.layout.card_template, null);
		scrollView.addView(view);
		scrollView.setInner(view);

		View cardContainer = view.findViewById(R.id.card_view);
		// The card container is sized to the screen dimensions stored in PengSettings.
		cardContainer
				.setLayoutParams(new RelativeLayout.LayoutParams(
						PengSettings.SCREEN_WIDTH, PengSettings.SCREEN_HEIGHT));

		// CardView wraps the inflated template; its initCardData runs only after the loader
		// returns a TemplateCard.
		cardView = new CardView(getApplicationContext(), view);

		ImageView templateBg = (ImageView) view
				.findViewById(R.id.peng_api_template_img_bg);
		// A tap on the template background toggles the menu through showMyCardMenu.
		templateBg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showMyCardMenu();
			}
		});

		// The loader reports through the callback. A null TemplateCard finishes the activity;
		// otherwise the card data is shown, and the template style is downloaded when the loader
		// marks it as needed.
		new AsyncContactDataLoader(getResources()).loadData(contact,
				new AsyncContactDataLoader.DataCallback() {
					// The callback parameter hides the field of the same name, so the field is
					// assigned through MyCardActivity.this.
					public void callback(TemplateCard templateCard) {
						if (templateCard == null) {
							MyCardActivity.this.finish();
						} else {
							MyCardActivity.this.templateCard = templateCard;
							cardView.initCardData(contact, templateCard);
							if (templateCard.isNeedDownload()) {
								DownLoadManager.getInstance().downloadTemplate(
										contact.getStyle());
							}
						}
					}
				});
	}

	/**
	 * Registers the accelerometer sensor and this activity as the shake listener, so a shake calls
	 * fire while the screen is in front; onPause unregisters both.
	 */
	@Override
	protected void onResume() {
		PengApplication.getInstance().RegisteAcceSensor();
		PengApplication.getInstance().RegisteShakeListener(this);
		super.onResume();
		scrollView.goBack();
		// 切换到主界面后不调用 避免重复调用
		if (isNeedGetPushMessage) {
			// The first try waits one second; doGetAllPushs answers with
			// WHAT_PUSH_ALL_NOTIFICATION, which leads to pushAllCallBack.
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {

					// 数据库未加载完时一秒后再试, 不阻塞主线程
					if (!PengSettings.isLoadDBOver) {
						handler.postDelayed(this, 1000);
						return;
					}
					CardPostUtils.doGetAllPushs(handler);

				}
			}, 1000);

		}
		// Reset after the check, so only the one resume that follows a launch from this screen
		// skips the fetch.
		isNeedGetPushMessage = true;
	}

	@Override
	protected void onPause() {
		PengApplication.getInstance().UnRegisteAcceSensor();
		PengApplication.getInstance().UnRegisteShakeListener();
		super.onPause();
	}

	/**
	 * 初始化我的名片菜单
	 */
	private void initMyCardMenuLayout() {
		// Each menu item opens one screen with the slide-in animation and clears
		// isNeedGetPushMessage; detail and template use startActivityForResult so that
		// onActivityResult can rebuild the card.
		myCardMenu = (LinearLayout) findViewById(R.id.my_card_menu);

		ImageView myCardDetail = (ImageView) myCardMenu
				.findViewById(R.id.myCardDetail);
		myCardDetail.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MyCardActivity.this, MyCardDetailActivity.class);
				startActivityForResult(intent, CARD_DETAIL_REQUEST_COOD);
				overridePendingTransition(R.anim.in_from_down,
						R.anim.default_anim);
				isNeedGetPushMessage = false;
			}
		});

		ImageView myCardExchange = (ImageView) myCardMenu
				.findViewById(R.id.myCardExchange);
		myCardExchange.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();

				// 双向交换
				intent.setClass(MyCardActivity.this,
						PengDoubleExchangeCardActivity.class);
				intent.putExtra("contact", contact);

				startActivity(intent);
				overridePendingTransition(R.anim.in_from_down,
						R.anim.default_anim);
				isNeedGetPushMessage = false;
			}
		});

		ImageView myCardTemplate = (ImageView) myCardMenu
				.findViewById(R.id.myCardTemplate);
		myCardTemplate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MyCardActivity.this, PengTemplateActivity.class);
				startActivityForResult(intent, CARD_TEMPLATE_REQUEST_COOD);
				overridePendingTransition(R.anim.in_from_down,
						R.anim.default_anim);
				isNeedGetPushMessage = false;
			}
		});

		ImageView myCardSearch = (ImageView) myCardMenu
				.findViewById(R.id.myCardSearch);
		myCardSearch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MyCardActivity.this, CardSearchActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_down,
						R.anim.default_anim);
				isNeedGetPushMessage = false;
			}
		});

		ImageView myCardSetting = (ImageView) myCardMenu
				.findViewById(R.id.myCardSetting);
		myCardSetting.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MyCardActivity.this, PengSettingActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_down,
						R.anim.default_anim);
				isNeedGetPushMessage = false;
			}
		});
		ImageView myCardOnlineSearch = (ImageView) myCardMenu
				.findViewById(R.id.myCardOnlineSearch);
		myCardOnlineSearch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MyCardActivity.this, MyJobActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_down,
						R.anim.default_anim);
				isNeedGetPushMessage = false;
			}
		});
	}

	/**
	 * 点击我的界面名片后要显示或隐藏的菜单
	 */
	private void showMyCardMenu() {
		// Toggles between visible and gone; the back key in onKeyUp also hides an open menu.
		if (myCardMenu != null && myCardMenu.getVisibility() == View.VISIBLE) {
			myCardMenu.setVisibility(View.GONE);
		} else {
			myCardMenu.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back first closes an open menu, and asks to quit only when the menu is hidden. Returning
		// true keeps the default back handling from finishing the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (myCardMenu != null && myCardMenu.getVisibility() == View.VISIBLE) {
				myCardMenu.setVisibility(View.GONE);
			} else {
				new AlertDialog.Builder(this)
						.setTitle("提示")
						.setMessage("确定退出应用？")
						.setPositiveButton("退出",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										// Quitting calls ActivityStackManager.exitActivity, then
										// kills the process and exits the VM, so nothing after
										// these calls runs.
										ActivityStackManager.getInstance()
												.exitActivity();

										android.os.Process
												.killProcess(android.os.Process
														.myPid());
										System.exit(0);

									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
									}
								}).show();
			}
			return true;
		} else {
			return super.onKeyUp(keyCode, event);
		}
	}

	@Override
	protected void onDestroy() {
		// Recycles the template bitmaps and the flash bitmap, skips any already recycled, and
		// drops the references.
		super.onDestroy();

		if (templateCard != null) {

			Bitmap bgCache = templateCard.getBackgroud();
			if (bgCache != null && !bgCache.isRecycled()) {
				bgCache.recycle();
			}

			Bitmap icon = templateCard.getIcon();
			if (icon != null && !icon.isRecycled()) {
				icon.recycle();
			}

		}

		templateCard = null;
		if (flashImage1 != null && !flashImage1.isRecycled()) {
			flashImage1.recycle();
		}
		flashImage1 = null;

	}

	/**
	 * msg.obj is the push list from doGetAllPushs; a null or empty list starts no thread. The
	 * worker saves contacts and notifications through dbHelper, updates the ContactManager caches,
	 * and signals the main thread with message 89 only if some entry was counted.
	 */
	private void pushAllCallBack(Message msg) {
		@SuppressWarnings("unchecked")
		final List<GetAllPushsResponseData> results = (List<GetAllPushsResponseData>) msg.obj;
		if (results != null && results.size() > 0) {
			new Thread() {
				public void run() {
					// Only types 0, 1, 3 and 4, and the deleted and join statuses of type 7, raise
					// the count; types 2, 6 and 8 save data but on their own send no message 89.
					notifyCount = 0;
					for (GetAllPushsResponseData data : results) {
						// Entries with no card list are skipped entirely, even for types whose
						// case never reads the cards.
						if (data != null && data.getCards() != null) {
							// paramid becomes the id stored on this entry's notification; each
							// case sets it, and cases that continue save no notification.
							String paramid = "";
							switch (data.getPushtype()) {
							case 4:
							// Saves each pushed card not yet in the database under group 1, parent
							// group 0. paramid becomes the last card's uuid, saved or not: cards A
							// (already stored) then B (new) save only B and give paramid B.
							case 1: {
								notifyCount++;
								for (Contact contact : data.getCards()) {
									if (dbHelper.getContactByUuid(
											contact.getUuid(), false) != null) {
										paramid = contact.getUuid();
										continue;
									}
									contact.setGroupId(1);
									contact.setParentGroupId(0);
									contact.setMyBusinessCard(false);
									paramid = contact.getUuid();
									dbHelper.saveContact2(contact, true);
								}
								break;
							}

							case 0:
							case 3: {
								notifyCount++;
								List<Contact> contactList = data.getCards();
								ContactManager cardManager = ContactManager
										.getInstance();
								List<Contact> verifyList = cardManager
										.getVerifyList();
								int verifySize = 0;
								if (verifyList != null) {
									verifySize = verifyList.size();
								}

								int contactSize = 0;
								if (contactList != null) {
									contactSize = contactList.size();
								}
								// newVerifyList puts the newly saved cards first, one per uuid,
								// then the cached verify entries whose uuid is not among them.
								// Example: cache [X, Y] with new pushed Y and Z gives [Y, Z, X],
								// the pushed Y replacing the cached one. Cards already in the
								// database are skipped and not added to uuids, so their cached
								// copies stay.
								List<Contact> newVerifyList = new ArrayList<Contact>(
										verifySize + contactSize);
								HashSet<String> uuids = new HashSet<String>();
								for (Contact contact : contactList) {
									if (dbHelper.getContactByUuid(
											contact.getUuid(), false) != null) {
										paramid = contact.getUuid();
										continue;
									}

									contact.setGroupId(1);
									// Unlike types 1 and 4, these cards are saved with parent
									// group -5.
									contact.setParentGroupId(-5);
									contact.setMyBusinessCard(false);
									paramid = contact.getUuid();
									dbHelper.saveContact2(contact, true);

									if (!uuids.contains(paramid)) {
										uuids.add(paramid);
										newVerifyList.add(contact);
									}
								}

								// 再更新缓存的待验证关系
								Contact cached;
								if (verifyList != null) {
									String uuid;
									for (int i = 0; i < verifyList
											.size(); i++) {
										cached = verifyList.get(i);
										uuid = cached.getUuid();
										if (!uuids.contains(uuid)) {
											newVerifyList.add(cached);
										}
									}
								}
								// 更新验证缓存列表
								cardManager.setVerifyList(newVerifyList);

								break;
							}

							case 2: {

								ContactManager cardManager = ContactManager
										.getInstance();
								List<Contact> cacheList = cardManager
										.getScanList();
								List<Contact> listContact;
								// A missing scan list starts empty so that pushed cards can still
								// be cached.
								if (cacheList == null) {
									cacheList = new ArrayList<Contact>();
								}
								// 删除旧的扫描卡
								if (!TextUtils.isEmpty(data.getParamid())) {

									// With paramid set, the card under paramid2 is the old scan
									// card: when the push carries cards, it is removed from the
									// cache (first uuid match) and deleted from the database. Each
									// pushed card is then saved under the uuid paramid with group
									// 1, parent group -10, no scan image path and the current
									// time, and the list goes to
									// CardDetailUtil.saveToMyContactList.
									listContact = data.getCards();
									if (!TextUtils.isEmpty(data.getParamid2())) {
										if (listContact.size() > 0) {
											Contact scanCard = dbHelper
													.getContactByUuid(
															data.getParamid2(),
															false);
											if (scanCard != null) {

												if (cacheList != null
														&& cacheList.size() > 0) {
													for (Contact cl : cacheList) {
														if (cl.getUuid()
																.equals(scanCard
																		.getUuid())) {
															cacheList.remove(cl);
															break;
														}
													}
												}
												// 删除联系人

												dbHelper.deleteBasicAndContact(scanCard);
											}
										}

									}

									for (Contact contact : listContact) {
										contact.setUuid(data.getParamid());
										contact.setGroupId(1);
										contact.setParentGroupId(-10);
										contact.setMyBusinessCard(false);
										contact.setScanImagePath(null);
										contact.setCreated(System
												.currentTimeMillis());

										paramid = data.getParamid();
										cacheList.add(contact);

										// 保存新的
										dbHelper.saveContact2(contact, true);
									}
									// 保存到我的联系人列表
									CardDetailUtil.saveToMyContactList(
											MyCardActivity.this, listContact);
								} else {

									// Without paramid, the stored card under paramid2 keeps its
									// uuid and is only marked recognised, in the cached entry with
									// that uuid and in the database; if no card is found, nothing
									// changes, but a notification is still saved with paramid2.
									Contact scanCard = dbHelper.getContactByUuid(
											data.getParamid2(), false);
									if (scanCard != null) {
										if (cacheList != null
												&& cacheList.size() > 0) {
											for (Contact cl : cacheList) {
												if (cl.getUuid().equals(
														scanCard.getUuid())) {
													cacheList.remove(scanCard);
													cl.setIsRecognise(true);
													cl.setCreated(System
															.currentTimeMillis());

													cacheList.add(cl);
													break;
												}
											}
										}

										// 更新到数据库
										scanCard.setMyBusinessCard(false);
										scanCard.setIsRecognise(true);
										// 数据库中uuid保持不变
										dbHelper.saveContact2(scanCard, true);

									}
									paramid = data.getParamid2();
								}
								// The scan list is written back in both branches, even when it is
								// unchanged.
								cardManager.setScanList(cacheList);
								break;
							}
							case 6: {
								// 更新隐私设置
								JSONObject json;
								try {
									// paramid2 carries a JSON object whose integer keys p1 to p6
									// become string values in the privacy map. A missing key or
									// bad JSON throws JSONException, which leaves the empty catch
									// and reaches break, so a notification is then saved with an
									// empty paramid.
									json = new JSONObject(data.getParamid2());
									Map<String, String> privacy = new HashMap<String, String>();
									privacy.put("p1", json.getInt("p1") + "");
									privacy.put("p2", json.getInt("p2") + "");
									privacy.put("p3", json.getInt("p3") + "");
									privacy.put("p4", json.getInt("p4") + "");
									privacy.put("p5", json.getInt("p5") + "");
									privacy.put("p6", json.getInt("p6") + "");

									Contact contact = dbHelper
											.getContactByUuid(data.getParamid(),
													false);
									// The privacy map is applied only to a contact already stored
									// under paramid.
									if (contact != null) {
										contact.setPrivacy(privacy);
										dbHelper.saveContact2(contact, true);
									}

									paramid = data.getParamid();
									if (contact != null) {
										ContactManager cardManager = ContactManager
												.getInstance();
										cardManager.getMyCard();
									}
									// 解析成功时不保存通知
									continue;

								} catch (JSONException e) {

								}
								break;
							}
							case 7: {

								if (!TextUtils.isEmpty(data.getParamid()) && !TextUtils.isEmpty(data.getParamid2())) {
									// Both ids must be non-empty, otherwise the entry only saves a
									// notification under paramid; paramid2 is parsed as a
									// CompanyCard with Gson.
									CompanyCard companyCard = gson.fromJson(data.getParamid2(), CompanyCard.class);
									// Statuses are compared ignoring case; a status other than
									// deleted, join or updated saves a notification without
									// raising the count.
									if (companyCard.getCompanystatus().equalsIgnoreCase("deleted")) {
										// 要删除群组信息

										notifyCount++;
										String companyUUID = companyCard.getCompanyUUID();
										dbHelper.deleteMessageBoardByCompanyUUID(companyUUID);
										dbHelper.deleteBasicCompanyCardByUuid(companyUUID);
									} else if (companyCard.getCompanystatus().equalsIgnoreCase("join")) {
										notifyCount++;
										List<Contact> cards = data.getCards();

										if (cards != null && cards.size() > 0) {

											// 更新推送的企业卡片信息
											for (Contact contact : cards) {
												// Company cards go to group 0, parent group -15, and
												// only the card whose uuid equals the displayed
												// card's uuid is flagged as a business card.
												contact.setGroupId(0);
												contact.setParentGroupId(-15);
												if (contact.getUuid().equals(MyCardActivity.this.contact.getUuid())) {
													contact.setMyBusinessCard(true);
												} else {
													contact.setMyBusinessCard(false);
												}
												contact.setGroupName(companyCard.getCompanyName());
												contact.setCompanyUUID(companyCard.getCompanyUUID());
												dbHelper.saveCardByRegister(contact);
											}

											// 保存新的企业卡片信息
											BasicCompanyCard basicCompanyCard = new BasicCompanyCard();
											basicCompanyCard.setCompanyUUID(companyCard.getCompanyUUID());
											basicCompanyCard.setCompanyName(companyCard.getCompanyName());
											basicCompanyCard.setAvatarurl(companyCard.getAvatarurl());
											basicCompanyCard.setLogourl(companyCard.getLogourl());
											basicCompanyCard.setAddress(companyCard.getAddress());
											basicCompanyCard.setCompanystatus(companyCard.getCompanystatus());
											basicCompanyCard.setCreateddate(companyCard.getCreateddate());
											basicCompanyCard.setDomain(companyCard.getDomain());
											basicCompanyCard.setIndustry(companyCard.getIndustry());
											basicCompanyCard.setJoinstatus(companyCard.getJoinstatus());
											basicCompanyCard.setJointime(companyCard.getJointime());
											basicCompanyCard.setNature(companyCard.getNature());
											basicCompanyCard.setSize(companyCard.getSize());
											basicCompanyCard.setStyle(companyCard.getStyle());
											basicCompanyCard.setUpdatedtime(companyCard.getUpdatedtime());
											basicCompanyCard.setDescription(companyCard.getDescription());
											dbHelper.saveBasicCompanyCard(basicCompanyCard);
											dbHelper.commit();
										}
									} else if (companyCard.getCompanystatus().equalsIgnoreCase("updated")) {
										// 更新企业群组，不保存通知
										SeverManager.getInstance().doUpdateCompanyGroup(handler, companyCard, dbHelper);
										continue;
									}
								}
								paramid = data.getParamid();
								break;
							}
							case 8: {
								// Type 8 saves only a notification under paramid;
								// showNotificationView later opens the message board for that id.
								paramid = data.getParamid();
								break;
							}
							case 9: {
								// Type 9 and unknown types store nothing.
								continue;
							}
							default:
								continue;
							}
							// Reached by every case that breaks rather than continues; each new
							// notification is stored with status -1 and the push title.
							NotificationInfo notificationInfo = new NotificationInfo();
							notificationInfo.setParamid(paramid);
							notificationInfo.setPushtype(data.getPushtype().toString());
							notificationInfo.setStatus(-1);
							notificationInfo.setTitle(data.getTitle());
							LogUtil.print("---Pushtype---" + notificationInfo.getPushtype());
							LogUtil.print("---Status---" + notificationInfo.getStatus());
							LogUtil.print("---Paramid---" + notificationInfo.getParamid());
							LogUtil.print("---title---" + notificationInfo.getTitle());
							dbHelper.saveNotificationInfo(notificationInfo);
						}
					}
					// 需要刷新界面，设置通知数量
					if (notifyCount > 0) {
						// 重新init
						ContactManager.getInstance().initData();

						// A new Message carries the count as an Integer, which handleMessage case
						// 89 casts back.
						Message msg = new Message();
						msg.what = 89;
						msg.obj = notifyCount;
						handler.sendMessage(msg);
					}
				}
			}.start();
		}
	}

	@Override
	public void fire() {
		LogUtil.logD("BanditTest", "fire..............");
		LogUtil.logD("BanditTest", "vibrate..............");
		// Vibrates for 200 ms, then takes the same path as the single exchange gesture, which
		// opens PengExchangeCardActivity.
		vibrator.vibrate(200);
		handler.sendEmptyMessage(MyScrollView.SINGLE_CHANGE);
	}

	/**
	 * 显示通知
	 */
	public void showNotificationView(boolean readDB) {
		// Both message 89 and message 90 reload every stored notification from dbHelper; any
		// exception in the regrouping or the button setup is caught and printed.
		try {
			info0.clear();
			info1.clear();
			info2.clear();
			info3.clear();
			info4.clear();
			info5.clear();
			info6.clear();
			info7.clear();
			info8.clear();
			List<NotificationInfo> list = dbHelper.getAllNotificationInfos();
			if (null != list) {
				// Notifications are bucketed by their push type string; a type outside "0" to "8"
				// is ignored.
				for (NotificationInfo info : list) {
					String pushType = info.getPushtype();
					if ("0".equals(pushType)) {
						info0.add(info);
					} else if ("1".equals(pushType)) {
						info1.add(info);
					} else if ("2".equals(pushType)) {
						info2.add(info);
					} else if ("3".equals(pushType)) {
						info3.add(info);
					} else if ("4".equals(pushType)) {
						info4.add(info);
					} else if ("5".equals(pushType)) {
						info5.add(info);
					} else if ("6".equals(pushType)) {
						info6.add(info);
					} else if ("7".equals(pushType)) {
						info7.add(info);
					} else if ("8".equals(pushType)) {
						info8.add(info);
					}
				}
			}

			// When all buckets are empty, no button is touched.
			if (!info0.isEmpty() || !info1.isEmpty() || !info2.isEmpty()
					|| !info3.isEmpty() || !info4.isEmpty() || !info5.isEmpty()
					|| !info6.isEmpty() || !info7.isEmpty() || !info8.isEmpty()) {
				// aq.recycle points the query at notifyView, so the button ids resolve inside it.
				AQuery aq1 = aq.recycle(notifyView);
				final Button btn1 = aq1.id(R.id.btn_msg_info_1).getButton();
				final Button btn2 = aq1.id(R.id.btn_msg_info_2).getButton();
				aq1.id(R.id.btn_msg_info_3).getButton();
				final Button btn4 = aq1.id(R.id.btn_msg_info_4).getButton();
				final Button btn5 = aq1.id(R.id.btn_msg_info_5).getButton();

				// Button 1 covers types 1 and 4, button 2 types 0 and 3, button 4 types 5 and 6,
				// and button 5 types 7 and 8.
				if (info1.size() > 0 || info4.size() > 0) {

					btn1.setVisibility(View.VISIBLE);
					// On click the button hides, the sound plays through the handler, the listed
					// infos are marked read and the list opens. The list is a new copy built at
					// click time, first bucket before second, so with two type 1 notifications and
					// one type 4 notification, position 2 is the type 4 one.
					btn1.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							btn1.setVisibility(View.GONE);
							handler.sendEmptyMessage(MessageHandlerWhat.WHAT_PLAY_NOTIFY_VOICE);
							dbHelper.readNotificationInfos(info1);
							dbHelper.readNotificationInfos(info4);
							notificationView.setVisibility(View.VISIBLE);
							ListView notificationListView = (ListView) notificationView
									.findViewById(R.id.listView);
							final List<NotificationInfo> list = new ArrayList<NotificationInfo>();
							list.addAll(info1);
							list.addAll(info4);
							notificationListView
									.setAdapter(new NotifiycatoinListAdapter(
											MyCardActivity.this, inflater, list));
							notificationListView
									.setOnItemClickListener(new AdapterView.OnItemClickListener() {

										@Override
										public void onItemClick(
												AdapterView<?> parent, View view,
												int position, long id) {
											notificationView
													.setVisibility(View.GONE);
											String uuid = list.get(position)
													.getParamid();
											// A notification with an empty paramid closes the list
											// without opening a screen.
											if (!TextUtils.isEmpty(uuid)) {
												isNeedGetPushMessage = false;
												Intent it = new Intent();
												it.putExtra("uuid", uuid);
												it.setClass(MyCardActivity.this,
														FriendCardActivity.class);
												startActivity(it);
												overridePendingTransition(
														android.R.anim.fade_in,
														android.R.anim.fade_out);
											}
										}

									});
						}
					});
				}
				if (info0.size() > 0 || info3.size() > 0) {
					btn2.setVisibility(View.VISIBLE);
					btn2.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							btn2.setVisibility(View.GONE);
							handler.sendEmptyMessage(MessageHandlerWhat.WHAT_PLAY_NOTIFY_VOICE);
							dbHelper.readNotificationInfos(info0);
							dbHelper.readNotificationInfos(info3);
							notificationView.setVisibility(View.VISIBLE);
							ListView notificationListView = (ListView) notificationView
									.findViewById(R.id.listView);
							final List<NotificationInfo> list = new ArrayList<NotificationInfo>();
							list.addAll(info0);
							list.addAll(info3);
							notificationListView
									.setAdapter(new NotifiycatoinListAdapter(
											MyCardActivity.this, inflater, list));
							notificationListView
									.setOnItemClickListener(new AdapterView.OnItemClickListener() {

										@Override
										public void onItemClick(
												AdapterView<?> parent, View view,
												int position, long id) {
											notificationView
													.setVisibility(View.GONE);
											String uuid = list.get(position)
													.getParamid();
											// Here paramid is only checked for being non-empty;
											// the screen opens with ContactManager's verify group,
											// not with that id.
											if (!TextUtils.isEmpty(uuid)) {
												isNeedGetPushMessage = false;
												Intent it = new Intent();
												it.putExtra("groupContact",
														ContactManager
																.getInstance()
																.getVerifyGroup());
												it.setClass(MyCardActivity.this,
														GroupCardActivity.class);
												startActivity(it);
												overridePendingTransition(
														android.R.anim.fade_in,
														android.R.anim.fade_out);
											}
										}

									});
						}
					});
				}
				if (info5.size() > 0 || info6.size() > 0) {
					btn4.setVisibility(View.VISIBLE);
					btn4.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							btn4.setVisibility(View.GONE);
							handler.sendEmptyMessage(MessageHandlerWhat.WHAT_PLAY_NOTIFY_VOICE);
							dbHelper.readNotificationInfos(info5);
							dbHelper.readNotificationInfos(info6);
							notificationView.setVisibility(View.VISIBLE);
							ListView notificationListView = (ListView) notificationView
									.findViewById(R.id.listView);
							final List<NotificationInfo> list = new ArrayList<NotificationInfo>();
							list.addAll(info5);
							list.addAll(info6);
							notificationListView
									.setAdapter(new NotifiycatoinListAdapter(
											MyCardActivity.this, inflater, list));
							notificationListView
									.setOnItemClickListener(new AdapterView.OnItemClickListener() {

										@Override
										public void onItemClick(
												AdapterView<?> parent, View view,
												int position, long id) {
											notificationView
													.setVisibility(View.GONE);
											String uuid = list.get(position)
													.getParamid();
											if (!TextUtils.isEmpty(uuid)) {
												isNeedGetPushMessage = false;
												Intent it = new Intent();
												it.putExtra("uuid", uuid);
												it.setClass(MyCardActivity.this,
														FriendCardActivity.class);
												startActivity(it);
												overridePendingTransition(
														android.R.anim.fade_in,
														android.R.anim.fade_out);
											}
										}

									});
						}
					});
				}
				if (info7.size() > 0) {
					btn5.setVisibility(View.VISIBLE);
					btn5.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							btn5.setVisibility(View.GONE);
							handler.sendEmptyMessage(MessageHandlerWhat.WHAT_PLAY_NOTIFY_VOICE);
							dbHelper.readNotificationInfos(info7);
							notificationView.setVisibility(View.VISIBLE);
							ListView notificationListView = (ListView) notificationView
									.findViewById(R.id.listView);
							// The adapter and the item lookup use the info7 field itself, not a
							// copy, so they see whatever a later showNotificationView call puts in
							// it.
							notificationListView
									.setAdapter(new NotifiycatoinListAdapter(
											MyCardActivity.this, inflater,
											info7));
							notificationListView
									.setOnItemClickListener(new AdapterView.OnItemClickListener() {

										@Override
										public void onItemClick(
												AdapterView<?> parent, View view,
												int position, long id) {
											notificationView
													.setVisibility(View.GONE);
											String uuid = info7.get(position)
													.getParamid();
											if (!TextUtils.isEmpty(uuid)) {

												// paramid is matched against the company uuids in
												// ContactManager's basic group list; with no match,
												// nothing opens.
												List<CompanyCard> companyCards = ContactManager
														.getInstance()
														.getBasicGroupList();
												if (companyCards != null) {
													int size = companyCards
															.size();
													for (int i = 0; i < size; i++) {
														CompanyCard companyCard = companyCards
																.get(i);
														if (uuid.equals(companyCard
																.getCompanyUUID())) {
															isNeedGetPushMessage = false;
															Intent it = new Intent();
															it.putExtra(
																	"groupContact",
																	companyCard);
															it.setClass(
																	MyCardActivity.this,
																	GroupCardActivity.class);
															startActivity(it);
															overridePendingTransition(
																	android.R.anim.fade_in,
																	android.R.anim.fade_out);
															break;
														}
													}
												}
											}
										}

									});
						}
					});
				}
				if (info8.size() > 0) {
					btn5.setVisibility(View.VISIBLE);
					btn5.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							btn5.setVisibility(View.GONE);
							handler.sendEmptyMessage(MessageHandlerWhat.WHAT_PLAY_NOTIFY_VOICE);
							dbHelper.readNotificationInfos(info8);
							notificationView.setVisibility(View.VISIBLE);
							ListView notificationListView = (ListView) notificationView
									.findViewById(R.id.listView);
							notificationListView
									.setAdapter(new NotifiycatoinListAdapter(
											MyCardActivity.this, inflater,
											info8));
							notificationListView
									.setOnItemClickListener(new AdapterView.OnItemClickListener() {

										@Override
										public void onItemClick(
												AdapterView<?> parent, View view,
												int position, long id) {
											notificationView
													.setVisibility(View.GONE);
											String uuid = info8.get(position)
													.getParamid();
											// The company must exist in the database; its uuid is
											// stored in PengSettings.companyUUID, with
											// fixCompanyGroup set, before MessageBoardActivity
											// starts.
											BasicCompanyCard basicCompanyCard = dbHelper
													.findBasicCompanyCardByUuid(uuid);
											if (basicCompanyCard != null) {
												isNeedGetPushMessage = false;
												PengSettings.companyUUID = uuid;
												PengSettings.fixCompanyGroup = true;
												Intent intent = new Intent();
												intent.putExtra("companyUUID",
														uuid);
												intent.putExtra("companyName",
														basicCompanyCard
																.getCompanyName());
												intent.setClass(
														MyCardActivity.this,
														MessageBoardActivity.class);
												startActivity(intent);
												overridePendingTransition(
														android.R.anim.fade_in,
														android.R.anim.fade_out);
											}
										}

									});
						}
					});
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
