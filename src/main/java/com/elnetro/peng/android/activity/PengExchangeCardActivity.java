/*
 * Runs one card exchange from start to finish. After a 500 ms delay, the main-thread handler
 * starts sound, a 30 s countdown, a blinking flash and a location wait, then submits the user's
 * own card as an active record. An ApiListRecord handed back in message 100 starts a worker that
 * polls the server for returned cards about every 4 s for 28 s; each batch is merged into list and
 * 104 is posted so the UI thread shows or refreshes a selectable list. Chosen cards are saved on
 * another worker, then slid in one by one before a dialog opens the first one. If no card has
 * arrived when time runs out, the double exchange screen opens and this one closes. cancel() stops
 * sound and the timer, while cancel=true stops the flash loop, result display and polling.
 */
package com.elnetro.peng.android.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elnetro.audio.VoiceManager;
import com.elnetro.peng.LogUtil;
import com.elnetro.peng.PengApplication;
import com.elnetro.peng.PengSettings;
import com.elnetro.peng.R;
import com.elnetro.peng.adapter.LocalCardData;
import com.elnetro.peng.adapter.PengCardsListAdapter;
import com.elnetro.peng.android.newactivity.CardView;
import com.elnetro.peng.android.newactivity.FriendCardActivity;
import com.elnetro.peng.data.ApiActiveRecord;
import com.elnetro.peng.data.ApiListRecord;
import com.elnetro.peng.data.ApiListRecordResponse;
import com.elnetro.peng.data.Contact;
import com.elnetro.peng.http.HttpHelper;
import com.elnetro.peng.model.ContactManager;
import com.elnetro.peng.style.TemplateCard;
import com.elnetro.peng.style.TemplateUtils;
import com.elnetro.peng.task.PengActiveRecordAsyncTask;
import com.elnetro.peng.util.PengConstants;
import com.elnetro.peng.util.PengUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * APIs概念下的名片交换界面
 */
public class PengExchangeCardActivity extends BaseActivity {

	/**
	 * Replaced wholesale by doListRecord on the polling thread rather than edited in place, and
	 * read on the UI thread by 104, 1005 and the result view; it stays null until the first
	 * response that carries data.
	 */
	private ArrayList<Contact> list;		//接收名片列表

	private ProgressDialog progressDialog;	// 进度条
	private Button cancelChangeCardBtn;		// 取消按钮
	private VoiceManager voiceManager;		// 音乐播放控制器
	private Timer timer;					// 定时器
	private TextView changeCardTimeTips;	// 更换名片倒计时说明
	private Bitmap flashImage1;				// 闪光背景图
	private Bitmap flashImage2;				// 闪光图标
	private ImageView flashImage;
	/**
	 * Contacts ticked in the result list, filled by the send button; they are saved, given
	 * templates and animated in this order, and the first entry is the one the final dialog opens.
	 */
	private List<Contact> exchangeList;
	private PengCardsListAdapter cardsListAdapter;

	private LinearLayout layout;
	private View returnCardView;

	private Contact contact;
	private Location location;

	private final int BEGIN_EXCHANGE = 1;	// 开始交换名片
	private final int EXCHANGE_TIME = 3;		// 倒计时文字
	private final int EXCHANGE_TIME_OVER = 4;// 倒计时结束
	private final int EXCHANGE_CANCEL = 5;	// 取消交换名片

	/**
	 * Example: ticks at 0 s to 29 s show 30 down to 1 while the counter climbs to 30, and the tick
	 * at 30 s finds 30 and ends the exchange showing 0, provided each tick's message is handled
	 * before the next tick.
	 */
	private final int CHANGE_SHOW_TIME = 30;	// 倒计时总秒数
	private String message = "";				// 收到名片的联系人姓名

	/**
	 * Sent as the record type by doActiveRecord; nothing in this class changes it.
	 */
	private String activeRecordType="my";	// 交换记录类型

	/**
	 * Milliseconds since startTime, written by the polling thread and compared with totalTime.
	 */
	private long time;
	private long startTime;
	/**
	 * Read by the flash loop (53), by 104 and by the polling thread; once true the flash stops,
	 * received cards are no longer shown and polling ends at its next pass.
	 */
	private boolean cancel = false;			//是否中断线程

	private int changeCardTimeCount;		// 倒计时计数
	/**
	 * Position in exchangeList and templateCards of the card being animated in 1004; it starts at
	 * 0 and only grows.
	 */
	private int index = 0;
	/**
	 * Filled by inputDataToDB in the same order as exchangeList, so 1004 can pair the two by
	 * index.
	 */
	private List<TemplateCard> templateCards = new ArrayList<TemplateCard>();


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// This card is later edited in place by doActiveRecord and passed on to the double
		// exchange screen.
		contact = ContactManager.getInstance().getMyCard();//获取自己的名片
		setContentView(R.layout.peng_exchange_card_layout);
		// Views are bound here, and voiceManager just after, before BEGIN_EXCHANGE arrives 500 ms
		// later and uses both.
		initExchangeCardView();
		//声音播放器
		voiceManager = new VoiceManager(PengExchangeCardActivity.this);
		//开始交换名片
		handler.sendEmptyMessageDelayed(BEGIN_EXCHANGE, 500);
	}

	@Override
	protected void onStart() {

		// Turns off the application-wide accelerometer and shake listeners before the activity
		// becomes visible, so they are off while the exchange runs.
		PengApplication.getInstance().UnRegisteAcceSensor();
		PengApplication.getInstance().UnRegisteShakeListener();

		super.onStart();
	}

	/**
	 * Bound to the main looper, so every case runs on the UI thread even though the timer,
	 * location and polling threads post to it.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case BEGIN_EXCHANGE:// 开始交换名片
				// Starts sound and countdown, the location wait that ends in message 10 or 11, and
				// the flash loop (53).
				startExchangerCard();
				runLocation();

				handler.sendEmptyMessage(53);
				break;

			case EXCHANGE_TIME:// 交换名片时间还剩
				// Shows the seconds left before bumping the counter, so the first tick shows 30.
				changeCardTimeTips.setText(String.valueOf(CHANGE_SHOW_TIME - changeCardTimeCount));
				changeCardTimeCount++;
				break;

			case EXCHANGE_TIME_OVER:// 结束交换
				changeCardTimeTips.setText(String.valueOf(CHANGE_SHOW_TIME - changeCardTimeCount));
				cancelChangeCardBtn.setEnabled(false);
				// The flag comes first so the flash loop and polling stop; hasSent keeps the
				// double exchange from starting twice if 1005 already started it.
				cancel=true;
				cancel();
				if (!hasSent) {
					startDoubleExchange();
				}
				finishMySelf();
				break;
			case EXCHANGE_CANCEL:// 取消交换
				cancel=true;
				cancel();
				finishMySelf();
				break;

			case -100://网络问题
				Toast.makeText(getApplicationContext(), "网络连接失败", Toast.LENGTH_LONG).show();
				cancel();
				cancel=true;
				finishMySelf();
				break;

			case 10:// 提交交换记录
				// Reached once runLocation ends, with location either set or still null; the task
				// gets this handler to report back on.
				doActiveRecord(handler,activeRecordType,contact);
				break;
			case 11:// 定位失败，仍提交交换记录
				// Leads to the same submission; doActiveRecord puts zeros in place of the missing
				// location.
				handler.sendEmptyMessage(10);
				break;
			case 100:
				//交换名片
				ApiListRecord apiListRecord=(ApiListRecord)msg.obj;
				getReturnContacts(apiListRecord);
				break;

			case 104:// 显示收到的名片
				// cancel() stops the countdown and sound once cards arrive, so EXCHANGE_TIME_OVER
				// no longer comes, but polling goes on until 28 s pass; the first batch builds the
				// result view and later batches only swap the adapter's list.
				if (!cancel) {
					cancel();
					if (returnCardView != null && returnCardView.getVisibility() == View.VISIBLE) {
						cardsListAdapter.setContactsList(list);
						cardsListAdapter.notifyDataSetChanged();
						System.out.println("result size:"+list.size());
					}else{
						getActiveResultView();
					}
				}
				break;

			case 1005:// 接收时间结束
				// Example: at 28 s with two cards already shown, only the progress bar is hidden;
				// with none received, the double exchange screen opens unless it already has.
				if (list != null && !list.isEmpty()) {//列表不为空则显示结果，否则结束并转入双向交换
					if (returnCardView != null && returnCardView.getVisibility() == View.VISIBLE) {
						returnCardView.findViewById(R.id.progressBarLayout).setVisibility(View.GONE);
					}else{
						getActiveResultView();
					}
				}else{
					cancel();
					cancel=true;
					if (!hasSent) {
						startDoubleExchange();
					}
					finishMySelf();
				}
				break;
			case 1006:// 保存选中的名片
				inputDataToDB();
				break;
			case 53:// 闪光动画
				// Once cancel is set the loop stops, leaving the image in its last state.
				if (cancel) {
					break;
				}
				// Alternates each second: a visible image fades out and then becomes invisible
				// (54), any other fades in and then becomes visible (55), and each step posts 53
				// again.
				if (flashImage.getVisibility() == View.VISIBLE) {
					Animation animation = new AlphaAnimation(1, 0);
					animation.setDuration(1000);
					flashImage.startAnimation(animation);
					Message m = new Message();
					m.what=54;
					handler.sendMessageDelayed(m, 1000);
				}else{
					Animation animation = new AlphaAnimation(0, 1);
					animation.setDuration(1000);
					flashImage.startAnimation(animation);
					Message m = new Message();
					m.what=55;
					handler.sendMessageDelayed(m, 1000);
				}
				break;
			case 55:// 闪光显示
				flashImage.setVisibility(View.VISIBLE);
				handler.sendEmptyMessage(53);
				break;
			case 54:// 闪光隐藏
				flashImage.setVisibility(View.INVISIBLE);
				handler.sendEmptyMessage(53);
				break;

			case 1004: {// 逐张显示收到的名片
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				// Stops the timer again in case it still runs.
				cancel();

				// Slides in from one screen height above over 700 ms; this one Animation object is
				// reused for every card through its end listener.
				Animation animation = new TranslateAnimation(0,0,-PengSettings.SCREEN_HEIGHT,0);
				animation.setDuration(700);
				animation.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation anim) {
					}

					@Override
					public void onAnimationRepeat(Animation anim) {
					}

					@Override
					public void onAnimationEnd(Animation anim) {
						// When a card lands, the next one is inflated and put at the front of
						// layout, so later cards sit above earlier ones; after the last, the
						// dialog naming every chosen card appears. Example: three chosen cards
						// give three slides, then the dialog.
						index++;
						if (index>=exchangeList.size()) {
							showAskDialog(message);
						}else {
							Contact contact = exchangeList.get(index);
							System.out.println(contact.getDisplayName());
							TemplateCard templateCard = templateCards.get(index);
							View view = getLayoutInflater().inflate(R.layout.card_template, null);
							new CardView(getApplicationContext(),view).initCardData(contact, templateCard);
							layout.addView(view, 0);
							view.startAnimation(anim);
						}
					}
				});
				// Card 0 starts the chain; exchangeList and templateCards must already hold the
				// same number of entries.
				Contact contact = exchangeList.get(index);
				TemplateCard templateCard = templateCards.get(index);
				View view = getLayoutInflater().inflate(R.layout.card_template, null);
				new CardView(getApplicationContext(),view).initCardData(contact, templateCard);
				layout.addView(view, index);
				view.startAnimation(animation);
				break;
			}

			}
		}
	};

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean flag = true;
		// Back returns true so the key is consumed, and ends the exchange as the cancel button
		// does.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			cancel=true;
			cancel();
			finishMySelf();
		} else {
			flag = super.onKeyUp(keyCode, event);
		}
		return flag;
	}

	@Override
	protected void onDestroy() {
		// Stops timer and sound on every exit, including finish() calls that did not call
		// cancel().
		cancel();
		super.onDestroy();
	}

	/**
	 * 初始化APIs概念下的名片交换界面
	 */
	private void initExchangeCardView() {

		// 设置交换名片时发射的背景图片
		flashImage1 = PengUtils.getBitmapByResource(
				getApplicationContext(), R.drawable.main_flash_img_bg);

		// 设置发射图片闪动的图片
		flashImage2 = PengUtils.getBitmapByResource(
				getApplicationContext(), R.drawable.main_flash_img_bg3);

		changeCardTimeTips = (TextView) findViewById(R.id.peng_api_exchange_card_time);

		ImageView flashImageView1 = (ImageView) findViewById(R.id.peng_api_flash_img_bg1);
		flashImageView1.setImageBitmap(flashImage1);
		flashImage = (ImageView) findViewById(R.id.peng_api_flash_img_bg2);
		flashImage.setImageBitmap(flashImage2);
		// Starts GONE, which the flash loop treats as hidden, so its first step fades the image
		// in.
		flashImage.setVisibility(View.GONE);

		cancelChangeCardBtn = (Button) findViewById(R.id.peng_api_cancel_exchange_card_btn);
		cancelChangeCardBtn
		.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The flag is set at once so the threads stop; disabling the button blocks repeat
				// taps before EXCHANGE_CANCEL is handled.
				cancel=true;
				cancelChangeCardBtn.setEnabled(false);
				handler.sendEmptyMessage(EXCHANGE_CANCEL);
			}
		});

		layout = (LinearLayout) findViewById(R.id.layout);
	}

	/**
	 * 开始交换名片，播放音效并启动倒计时
	 */
	private void startExchangerCard() {
		voiceManager.playChangeCardVoice();// 播放交换名片时的音乐

		TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {
				// Runs on the timer's own thread and only posts messages; the counter is changed
				// in the handler.
				if (changeCardTimeCount >= CHANGE_SHOW_TIME) {
					handler.sendEmptyMessage(EXCHANGE_TIME_OVER);
				} else {
					handler.sendEmptyMessage(EXCHANGE_TIME);
				}
			}
		};

		changeCardTimeCount = 0;
		// Daemon timer, first run at once, then every second until cancel() stops it.
		timer = new Timer(true);
		timer.schedule(timerTask, 0L, 1000L);
	}

	private void showAskDialog(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
		.setTitle("提示")
		.setMessage("收到"+message+"的名片")
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent cardIntent = new Intent();
				// Opens only the first chosen card; parentGroupId 0 is the value doListRecord
				// gives received cards.
				cardIntent.putExtra("uuid", exchangeList.get(0).getUuid());
				cardIntent.putExtra("parentGroupId", 0);
				cardIntent.setClass(PengExchangeCardActivity.this,FriendCardActivity.class);
				startActivity(cardIntent);
				overridePendingTransition(android.R.anim.fade_in,
						android.R.anim.fade_out);
				finish();

			}
		});
		// Not cancelable, so the only way out is the confirm button, which opens the card and
		// closes this screen.
		builder.setCancelable(false);
		builder.show();
	}

	/**
	 * 关闭本画面
	 */
	private void finishMySelf() {
		finish();
		// The fade pair applies to the transition that finish() starts.
		overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_out);
	}

	/**
	 * 停止声音播放和倒计时定时器
	 */
	private void cancel() {
		// Called from several paths, possibly more than once; timer is null only if BEGIN_EXCHANGE
		// never ran.
		voiceManager.stopVoice();
		if (timer != null) {
			timer.cancel();
		}
	}

	/**
	 * 名片交换成功将联系人添加进名片夹
	 */
	private void inputDataToDB() {
		// Runs on the UI thread from 1006; the non-cancelable dialog stays until 1004 dismisses
		// it.
		PengUtils.show(getApplicationContext(), "您收到了"+exchangeList.size()+"张名片");
		progressDialog = new ProgressDialog(this);
		progressDialog.setCancelable(false);
		progressDialog.setMessage("正在保存数据，请稍等...");
		progressDialog.show();
		new Thread(){
			@Override
			public void run() {
				// Looper.prepare is called before Looper.loop at the end of run; the loop is quit
				// first, so it returns once the due messages are handled and the thread ends.
				Looper.prepare();
				dbHelper.saveContacts2(exchangeList, true);
				CardDetailUtil.saveToMyContactList(PengExchangeCardActivity.this, exchangeList);
				for (Contact contact : exchangeList) {
					TemplateCard templateCard;
					// A known or locally stored style uses its own template, any other uses style
					// 1, and a null lookup also falls back to style 1; the background bitmap is
					// built only when the template has none.
					if (TemplateUtils.hasTemplate(contact.getStyle()) || LocalCardData.checkLocalIsHas(contact.getStyle())) {
						templateCard = LocalCardData.getTemplateCardByStyle(contact.getStyle());
					}else {
						templateCard = LocalCardData.getTemplateCardByStyle(1);
					}
					if (templateCard == null) {
						templateCard = LocalCardData.getTemplateCardByStyle(1);
					}
					if (templateCard.getBackgroud()==null) {
						Bitmap backgound = TemplateUtils.createBitmapFromResource(getResources(), templateCard.getResourceBgId(), 1);
						templateCard.setBackgroud(backgound);
					}
					templateCards.add(templateCard);
				}
				//重新加载联系人数据
				ContactManager.getInstance().initData();
				// Posted only once templateCards is complete, so 1004 can read it by index.
				handler.sendEmptyMessage(1004);
				Looper.myLooper().quitSafely();
				Looper.loop();
			}
		}.start();
	}

	private boolean hasSent = false;
	/**
	 * 开始双向名片交换
	 */
	private void startDoubleExchange() {
		// Set before the launch so later 1005 or EXCHANGE_TIME_OVER paths see it and skip a second
		// one.
		hasSent=true;
		Intent intent = new Intent(this, PengDoubleExchangeCardActivity.class);
		// Passes the own card, already edited by doActiveRecord if the record was submitted.
		intent.putExtra("contact", contact);
		startActivity(intent);
		overridePendingTransition(R.anim.in_from_down, R.anim.default_anim);
	}

	/**
	 * 取得自身GPS信息
	 */
	private void runLocation() {
		// Example: with a fix 400 s old, the location client is started and the thread sleeps 5 s,
		// checks once and, with no fix, posts 11; with a fix under 300 s old it checks every 200
		// ms for about 5 s.
		final long time1 = System.currentTimeMillis();
		final PengApplication application = (PengApplication) getApplication();
		final long timeDiff = time1 - application.locateTime;
		if (timeDiff > 300 * 1000) {
			application.getBaiduLocationClient().start();
		}

		new Thread() {
			@Override
			public void run() {
				while (true) {
					try {
						if (timeDiff > 300 * 1000) {
							sleep(5000);
						} else {
							sleep(200);
						}

						location = application.getLastKnownSysLocation();
						long elapsed = System.currentTimeMillis() - time1;
						System.out.println("time = "+ elapsed);
						// Ends on the first known location or after 5 s, posting 10 or 11; an
						// interrupt is only logged and the wait goes on.
						if (location != null || (elapsed >= 5 * 1000)) {
							if (location == null) {
								handler.sendEmptyMessage(11);
							} else {
								handler.sendEmptyMessage(10);
							}
							break;
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}.start();
	}


	public void doActiveRecord(Handler handler,String type,Contact contact) {
		// Edits the passed contact in place; without a location its string coordinates become "0"
		// and the record's numeric ones 0.0.
		contact.setUuid(PengSettings.uuid);
		if (location == null) {
			contact.setLatitude("0");
			contact.setLongitue("0");
		} else {
			contact.setLatitude(String.valueOf(location.getLatitude()));
			contact.setLongitue(String.valueOf(location.getLongitude()));
		}
		contact.setReftype("other");
		contact.setRefuuid(PengSettings.uuid);
		contact.setRefname(contact.getDisplayName());
		contact.setUpdatedtime(System.currentTimeMillis());
		ApiActiveRecord params=new ApiActiveRecord();
		params.setImei(PengSettings.imei);
		params.setDevice(PengSettings.model);
		params.setDeviceid(PengSettings.imei);
		params.setOs("android");
		params.setVersion("4.3.0");
		params.setUuid(PengSettings.uuid);
		params.setToken(PengSettings.token);
		params.setName(contact.getDisplayName());
		params.setMobile(contact.getDefaultPhone());
		params.setMode("normal");
		if (location != null) {
			params.setLatitude(location.getLatitude());
			params.setLongitue(location.getLongitude());
		}else {
			params.setLatitude(0.0);
			params.setLongitue(0.0);
		}
		params.setType(type);
		// The application's location text is used first; otherwise coordinates are joined, e.g.
		// latitude 31.2 and longitude 121.5 give "31.2,121.5", and no location gives "0,0".
		String address=PengApplication.getInstance().getLocationInfo();
		if (address==null) {
			if (location==null) {
				address="0,0";
			}else {
				address=location.getLatitude()+","+location.getLongitude();
			}
		}
		params.setAddress(address);
		List<Contact> tmpList = new ArrayList<Contact>();
		tmpList.add(contact);
		params.setContacts(tmpList);
		// The avatar is passed apart from the params; the task reports through the handler given
		// here.
		PengActiveRecordAsyncTask asyncTask= new PengActiveRecordAsyncTask(handler, contact.getAvatar());
		asyncTask.execute(params,null,null);
	}

	private final long totalTime = 28000L;

	private void getReturnContacts(final ApiListRecord apiListRecord) {
		new Thread(){
			@Override
			public void run() {
				startTime=System.currentTimeMillis();
				while (true) {
					try {
						// Checked at the top of each pass, so a cancel during a request or sleep
						// ends polling without another request.
						if (cancel) {
							break;
						}
						time = System.currentTimeMillis()-startTime;
						// totalTime is 28000 ms. The window is
						// checked before and after each 4 s sleep, so the number of requests is
						// about 28/4 plus the time each request takes.
						if (time>totalTime) {
							handler.sendEmptyMessage(1005);
							break;
						}
						// Each request carries every uuid received so far.
						apiListRecord.setLocaluuids(uuids);
						long listTime = doListRecord(apiListRecord);
						System.out.println("do List time:"+listTime);
						sleep(4*1000);
						time = System.currentTimeMillis()-startTime;
						if (time>totalTime) {
							handler.sendEmptyMessage(1005);
							break;
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}.start();
	}

	private List<String> uuids = new ArrayList<String>();
	private long doListRecord(ApiListRecord apiListRecord) {
		// The return value is only the request's duration in ms, used for logging; any exception,
		// including an unreadable response, is ignored and still yields that duration.
		long startTime = System.currentTimeMillis();
		try {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("ListRecord", apiListRecord);
			String receiveJson = HttpHelper.getInstance().httpPostJson(
					PengConstants.host.exchange_card_list, gson.toJson(params));
			LogUtil.logD("PengAsyncTask", "---doListRecord---"+gson.toJson(params));
			LogUtil.logD("PengAsyncTask", "---doListRecord receiveJson---"+receiveJson);
			ApiListRecordResponse response = gson.fromJson(receiveJson, ApiListRecordResponse.class);
			// Empty or missing data leaves list as it was and posts nothing.
			if (response != null && response.getData() != null && response.getData().size() > 0) {
				List<Contact> returnList = response.getData();
				// New cards go into a copy that replaces list, so the list an adapter shows
				// changes only when 104 hands the new one over on the UI thread.
				ArrayList<Contact> newList = list == null ? new ArrayList<Contact>() : new ArrayList<Contact>(list);
				for (Contact contact : returnList) {
					// Only unseen uuids are added and marked as received cards. Example: list
					// holds A and the server returns A and B, so B is added, uuids gains B and 104
					// is posted; a reply of only A still posts 104 with the list unchanged.
					if (!uuids.contains(contact.getUuid())) {
						contact.setGroupId(1);
						contact.setParentGroupId(0);
						contact.setMyBusinessCard(false);
						newList.add(contact);
						uuids.add(contact.getUuid());
					}
				}
				list = newList;
				if (list != null && list.size()>0) {
					handler.sendEmptyMessage(104);
				}
			}
		} catch (Exception e) {
		}
		return System.currentTimeMillis()-startTime;
	}

	private void getActiveResultView() {
		// Hides the waiting view; removeAllViews below swaps layout's content for the result
		// panel.
		findViewById(R.id.first_layout).setVisibility(View.GONE);
		returnCardView = getLayoutInflater().inflate(R.layout.peng_sub_exchange_card_layout, null);
		Button backButton=(Button)returnCardView.findViewById(R.id.peng_api_back_btn);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sets the flag without calling cancel(); onDestroy then stops timer and sound.
				cancel=true;
				finishMySelf();
			}
		});
		Button exchangeCardButton=(Button)returnCardView.findViewById(R.id.peng_api_send_btn);
		exchangeCardButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty selection shows a toast and leaves polling running.
				exchangeList = cardsListAdapter.getExchangeContacts();
				if (exchangeList.isEmpty()) {
					Toast.makeText(getApplicationContext(), "请选择交换联系人", Toast.LENGTH_LONG).show();
				}else {
					// Names are joined with a leading comma that is then cut, e.g. two names A and
					// B give ",A,B" and then "A,B".
					cancel=true;
					for (int i = 0; i < exchangeList.size(); i++) {
						message += ","+exchangeList.get(i).getDisplayName();
					}
					if (message.length() > 1) {
						message = message.substring(1);
					}
					handler.sendEmptyMessage(1006);
				}
			}
		});
		ListView listView = (ListView) returnCardView.findViewById(R.id.cards_list);
		cardsListAdapter = new PengCardsListAdapter(list,
				getApplicationContext(), "1", aq);
		listView.setAdapter(cardsListAdapter);
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				PengCardsListAdapter.ViewHolder vHollder = (PengCardsListAdapter.ViewHolder) view.getTag();
				// A tap toggles the row's checkbox and stores its state by position in the
				// adapter's static isSelected map.
				vHollder.checkBox.toggle();
				PengCardsListAdapter.isSelected.put(position, vHollder.checkBox.isChecked());
			}
		});
		layout.removeAllViews();
		layout.addView(returnCardView);
	}

}
