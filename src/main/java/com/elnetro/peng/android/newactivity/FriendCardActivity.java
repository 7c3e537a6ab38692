/*
 * Shows one saved card and reacts to swipes and menu taps on it. onCreate reads the uuid, contact
 * id, parent group id and company uuid from the Intent and passes them to
 * AsyncFriendContactDataLoader. Its callback fills contact and templateCard, draws the card, and
 * builds either the verify menu (parent group -5) or the friend menu. Swipe codes from
 * MyScrollView, menu buttons and worker threads all post to the one Handler, which starts
 * exchange, search, call, mail and map screens, or finishes after a delete or a verify decision.
 * Before finishing, several cases set static PengSettings flags and delUUID so that other screens
 * can see what changed.
 */
package com.elnetro.peng.android.newactivity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elnetro.audio.VoiceManager;
import com.elnetro.peng.LogUtil;
import com.elnetro.peng.PengSettings;
import com.elnetro.peng.R;
import com.elnetro.peng.android.activity.BaseActivity;
import com.elnetro.peng.android.activity.CardDetailUtil;
import com.elnetro.peng.android.activity.CardSearchActivity;
import com.elnetro.peng.android.activity.ExchangeCardActivity;
import com.elnetro.peng.android.activity.GroupCardSearchActivity;
import com.elnetro.peng.android.activity.MyFriendCardDetailActivity;
import com.elnetro.peng.android.activity.PengDoubleExchangeCardActivity;
import com.elnetro.peng.data.BasicContact;
import com.elnetro.peng.data.CompanyCard;
import com.elnetro.peng.data.Contact;
import com.elnetro.peng.data.ContactEmail;
import com.elnetro.peng.data.ExchangeRequestLog;
import com.elnetro.peng.data.PostExchangeRequestRecord;
import com.elnetro.peng.http.CardPostUtils;
import com.elnetro.peng.http.MessageHandlerWhat;
import com.elnetro.peng.model.ContactManager;
import com.elnetro.peng.model.DownLoadManager;
import com.elnetro.peng.style.TemplateCard;
import com.elnetro.peng.util.DateUtil;
import com.elnetro.peng.util.GroupActionUtils;
import com.elnetro.peng.util.ImageUtil;
import com.elnetro.peng.util.MyScrollView;
import com.elnetro.peng.util.PengUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 查看好友名片（我的好友、单组扫描）
 * 
 */
public class FriendCardActivity extends BaseActivity {

	/**
	 * Card uuid from the Intent. It is passed to the loader together with contactId, parentGroupId
	 * and companyUUID.
	 */
	private String uuid;
	/**
	 * Top title view. onCreate fixes its height, and the loader callback sets its text to the
	 * card's created time.
	 */
	private TextView textView;

	/**
	 * Null until the loader callback runs. After that, every menu listener, handler case and
	 * checkCard reads it.
	 */
	private Contact contact;
	/**
	 * Template delivered with the contact. onDestroy recycles its background and icon bitmaps.
	 */
	private TemplateCard templateCard;
	private Bitmap flashImage1;

	/**
	 * Built in loadContact on the card_tamplate view and filled by initCardData in the loader
	 * callback.
	 */
	private CardView cardView;
	/**
	 * Plays the flip sound at the start of each gesture case in the handler.
	 */
	private VoiceManager voiceManager;

	/**
	 * Receives the handler in onCreate, so its gesture codes SEARCH, SINGLE_CHANGE, DOUBLE_CHANGE
	 * and CANCEL arrive in handleMessage.
	 */
	private MyScrollView scrollView;

	private String companyUUID;
	/**
	 * Defaults to 0 when the Intent has no such extra.
	 */
	private int parentGroupId;
	private String contactId;

	

	private View view;
	/**
	 * Single progress dialog shared by the delete, verify and map actions; showLoadDialog and
	 * dismissLoadDialog manage it.
	 */
	private ProgressDialog loadDialog;
	/**
	 * Only one of these two menus is built per contact, chosen by whether the parent group is -5.
	 * The other one stays null.
	 */
	private LinearLayout myFriendCardMenu;
	private LinearLayout verifyCardMenu;

	// 发送Email异常提示标记
	private boolean isSendEmailException = false;
	/** 提示信息 **/
	private String notificationTips;

	/**
	 * loadContact runs only when an Intent is present, and it runs before voiceManager and the
	 * scroll view are set up. The card data and menus appear later, from the loader callback.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.peng_api_friend_card);

		textView = (TextView) findViewById(R.id.top_title);
		// The title height comes from PengSettings.CARD_HEIGHT_DIFFER, and its width wraps the
		// text.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, PengSettings.CARD_HEIGHT_DIFFER);
		textView.setLayoutParams(layoutParams);

		Intent intent = getIntent();
		if (intent != null) {
			// 从搜索结果进名片 ，/从好友名片进下级名片
			uuid = intent.getStringExtra("uuid");
			parentGroupId = intent.getIntExtra("parentGroupId", 0);// 0
			companyUUID = intent.getStringExtra("companyUUID");// NULL
			contactId = intent.getStringExtra("contactId");// NULL 通讯录ID决定

			loadContact();
		}

		voiceManager = new VoiceManager(this);

		final ImageView flashImageView1 = (ImageView) findViewById(R.id.peng_api_flash_img_bg1);
		if (flashImageView1 != null) {
			flashImage1 = ImageUtil.getImage(getApplicationContext(),
					R.drawable.main_flash_img_bg);
			flashImageView1.setImageBitmap(flashImage1);
		}

		scrollView = (MyScrollView) findViewById(R.id.peng_api_vertical_card_scroll_view);
		// From here on, swipes on the card reach handleMessage below as MyScrollView codes.
		scrollView.setHandler(handler);

		final Button backBtn = (Button) findViewById(R.id.peng_api_back_btn);
		// Back button closes this screen with a fade transition.
		backBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				FriendCardActivity.this.finish();
				FriendCardActivity.this.overridePendingTransition(
						android.R.anim.fade_in, android.R.anim.fade_out);

			}
		});

	}

	@Override
	protected void onResume() {

		super.onResume();

		// goBack runs on every resume, including the first one right after onCreate.
		scrollView.goBack();

	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	/**
	 * 检测是否满足互换名片的条件
	 * 
	 * @return true:名片符合交换条件，false:名片不符合交换条件
	 */
	private boolean checkCard() {
		boolean flag = false;

		// Checks run in order and the first match decides. Each refusal shows a toast and runs the
		// scroll view animation. Example: the user's own business card with privacy p1 "0" passes,
		// because isMyBusinessCard is tested before privacy. A friend with p1 "0" or "0.0" is
		// refused, while p1 "1" or a missing p1 passes.
		if (contact == null) {
			flag = false;
		} else if ("待验证名片".equals(contact.getGroupName())) {
			PengUtils.show(getApplicationContext(), "待验证名片组不能交换");
			scrollView.animation();
			flag = false;
		} else if (TextUtils.isEmpty(contact.getDisplayName())
				|| TextUtils.isEmpty(contact.getDefaultPhone())) {
			notificationTips = "请先填写自己的名片再进行交换";
			PengUtils.show(getApplicationContext(), notificationTips);
			scrollView.animation();
			flag = false;
		} else if (contact.isMyBusinessCard()) {
			flag = true;
		} else if (contact.getPrivacy() != null
				&& !TextUtils.isEmpty(contact.getPrivacy().get("p1"))
				&& Float.parseFloat(contact.getPrivacy().get("p1")) == 0) {
			// 隐私设置
			notificationTips = "对不起，该好友不允许您转发他的名片";
			PengUtils.show(getApplicationContext(), notificationTips);
			scrollView.animation();
			flag = false;
		} else {
			flag = true;
		}

		return flag;
	}

	/**
	 * 保存交换请求记录到本地db
	 */
	private void passVerifyCardCallBack(Message msg) {

		// Takes the first target uuid of the returned record and stores it as an exchange request
		// log through dbHelper, which is inherited from BaseActivity.
		PostExchangeRequestRecord record = (PostExchangeRequestRecord) msg.obj;
		ExchangeRequestLog log = new ExchangeRequestLog();
		log.setUuid(record.getTargetuuid().get(0));

		dbHelper.saveExchangeReuestLog(log);

	}

	/**
	 * 通过传递进来的参数启动名片交换页
	 */
	private void startExchangeActivity(boolean isTwoPointTouch) {

		// ExchangeCardActivity receives the whole contact plus the flag. SINGLE_CHANGE passes
		// false and DOUBLE_CHANGE passes true.
		Intent intent = new Intent(this, ExchangeCardActivity.class);

		intent.putExtra("contact", contact);
		intent.putExtra("isTwoPointTouch", isTwoPointTouch);
		startActivity(intent);
		overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_out);

	}

	/**
	 * 打开好友名片菜单
	 */
	private void initMyFriendMenuLayout() {
		// Called once, from the loader callback, for contacts outside parent group -5. It makes
		// the menu visible and wires every button.
		myFriendCardMenu = (LinearLayout) findViewById(R.id.my_friend_card_menu);
		myFriendCardMenu.setVisibility(View.VISIBLE);

		ImageView myFriendCardDetail = (ImageView) myFriendCardMenu
				.findViewById(R.id.myFriendCardDetail);
		myFriendCardDetail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(FriendCardActivity.this,
						MyFriendCardDetailActivity.class);
				intent.putExtra("contact", contact);
				startActivity(intent);
				FriendCardActivity.this.overridePendingTransition(
						R.anim.in_from_down, R.anim.default_anim);
			}
		});

		ImageView myFriendCardExchange = (ImageView) myFriendCardMenu
				.findViewById(R.id.myFriendCardExchange);
		myFriendCardExchange.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(FriendCardActivity.this,
						PengDoubleExchangeCardActivity.class);
				intent.putExtra("contact", contact);
				startActivity(intent);
				FriendCardActivity.this.overridePendingTransition(
						R.anim.in_from_down, R.anim.default_anim);
			}
		});

		ImageView myFriendCardPhone = (ImageView) myFriendCardMenu
				.findViewById(R.id.myFriendCardPhone);
		myFriendCardPhone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Dialog index 0 or 1 becomes the action code sent as WHAT_CALL_SYS_ACTIVITY.
				// Index 2 (cancel) returns before any message is built, so code 2 only ever comes
				// from the SMS button.
				final CharSequence[] items = { "拨打固定电话", "拨打手机电话", "取消" };
				new AlertDialog.Builder(FriendCardActivity.this)
						.setTitle("请选择电话").setItems(items,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int item) {
										dialog.cancel();
										int message = 0;

										switch (item) {
										case 0:// 拨打固定电话
										case 1:// 拨打手机电话
											message = item;
											break;
										default:// 取消
											return;
										}

										Message msg = new Message();
										msg.what = MessageHandlerWhat.WHAT_CALL_SYS_ACTIVITY;
										msg.obj = message;
										handler.sendMessage(msg);
									}
								}).show();

			}

		});

		ImageView myFriendCardSms = (ImageView) myFriendCardMenu
				.findViewById(R.id.myFriendCardSms);
		myFriendCardSms.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// SMS sends fixed code 2 and email sends fixed code 3 through the same handler
				// case as the phone dialog. That case passes the code and the contact to
				// GroupActionUtils.callSystemActivity.
				Message msg = new Message();
				msg.what = MessageHandlerWhat.WHAT_CALL_SYS_ACTIVITY;
				msg.obj = 2;
				handler.sendMessage(msg);
			}
		});

		ImageView myFriendCardEmail = (ImageView) myFriendCardMenu
				.findViewById(R.id.myFriendCardEmail);
		myFriendCardEmail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Message msg = new Message();
				msg.what = MessageHandlerWhat.WHAT_CALL_SYS_ACTIVITY;
				msg.obj = 3;
				handler.sendMessage(msg);
			}
		});

		// -15 分组显示举报按钮，其余显示删除按钮
		if (contact.getParentGroupId().intValue() == -15) {

			// Only parent group -15 gets the report button; every other group gets the delete
			// button instead.
			ImageView myFriendCardReport = (ImageView) myFriendCardMenu
					.findViewById(R.id.myFriendCardReport);
			myFriendCardReport.setVisibility(View.VISIBLE);
			myFriendCardReport.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					new AlertDialog.Builder(FriendCardActivity.this)
							.setTitle("提示")
							.setMessage(
									"举报此人不再是'" + contact.getGroupName()
											+ "'的成员？")
							.setNegativeButton("取消", null)
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {

											// The success toast follows the post call directly and
											// does not wait for a response. When checkHttpPost
											// fails, nothing is shown.
											if (CardPostUtils.checkHttpPost()) {
												CardPostUtils.doReportCardRecord(
														contact.getCompanyUUID(),
														contact.getGroupName(),
														contact.getUuid(),
														contact.getDisplayName());

												PengUtils
														.show(getApplicationContext(),
																"举报成功");
											}
										}
									}).show();

				}
			});

		} else {
			ImageView myFriendCardDel = (ImageView) myFriendCardMenu
					.findViewById(R.id.myFriendCardDel);
			myFriendCardDel.setVisibility(View.VISIBLE);
			myFriendCardDel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// A contact that has a contact id and type "private" only gets an info dialog.
					// All others get a confirm dialog, then the delete.
					if (!TextUtils.isEmpty(contact.getContactid())
							&& "private".equals(contact.getType())) {

						new AlertDialog.Builder(FriendCardActivity.this)
								.setTitle("提示").setMessage("通讯录名片不能删除")
								.setPositiveButton("确定", null).show();

					} else {
						new AlertDialog.Builder(FriendCardActivity.this)
								.setTitle("提示").setMessage("您确定删除名片吗？")
								.setNegativeButton("取消", null)
								.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int whichButton) {

												showLoadDialog("删除联系人...");

												// The database delete and the ContactManager reload
												// run off the UI thread. The
												// WHAT_DELETE_CARD_SUCCESS case then dismisses the
												// dialog, asks the server to delete and finishes the
												// screen.
												new Thread() {

													@Override
													public void run() {

														dbHelper.deleteBasicAndContact(contact);

														// 清空内存数据，并从db加载最新数据
														ContactManager.getInstance()
																.initData();

														handler.sendEmptyMessage(MessageHandlerWhat.WHAT_DELETE_CARD_SUCCESS);

													}
												}.start();

											}
										}).show();
					}

				}
			});
		}
	}

	/**
	 * Fills the verify menu with the requester's name, company and position, using fallback text
	 * when either field is empty. btn1 leads to the WHAT_PASS_VERIFY_CARD case and btn2 to the
	 * WHAT_REFRESH_VERIFY_GROUP case.
	 */
	private void initVerifyMenuLayout() {
		verifyCardMenu = (LinearLayout) findViewById(R.id.layout);
		verifyCardMenu.setVisibility(View.VISIBLE);

		// 用户想要成为您的好友
		TextView text = (TextView) verifyCardMenu
				.findViewById(R.id.group_verify_tips);
		// 用户的公司
		TextView company = (TextView) verifyCardMenu
				.findViewById(R.id.group_verify_company);
		// 用户的职位
		TextView position = (TextView) verifyCardMenu
				.findViewById(R.id.group_verify_position);

		String type = contact.getReftype() != null ? contact.getReftype() : "朋友";
		// The display name is wrapped in a font tag and rendered through Html.fromHtml, so only
		// the name is colored.
		String tip = "<font color='#227cab'>" + contact.getDisplayName()
				+ "</font>请求和您交换名片";
		Spanned sp = Html.fromHtml(tip);
		text.setText(sp);

		if (TextUtils.isEmpty(contact.getDefaultCompany())) {
			company.setText("公司名未填写");
		} else {
			company.setText(contact.getDefaultCompany());
		}

		if (TextUtils.isEmpty(contact.getPosition())) {
			position.setText("职位未填写");
		} else {
			position.setText(contact.getPosition());
		}

		Button btn1 = (Button) verifyCardMenu.findViewById(R.id.verify_btn1);

		btn1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				showLoadDialog("保存数据中...");

				new Thread() {
					/**
					 * 重置认证标志 对方卡片到我的名片的交换
					 */
					private void setVerifyFlag() {
						// Re-saves the basic record under group id 1 and parent group 0, keeping
						// the contact's uuid and group name.
						BasicContact bc = new BasicContact();

						bc.setUuid(contact.getUuid());
						bc.setGroupId(1);
						bc.setParentGroupId(0);
						bc.setGroupName(contact.getGroupName());

						dbHelper.saveBasicAndContact(bc);
					}

					@Override
					public void run() {

						// The record is saved before ContactManager reloads from the database, so
						// the reload reads the new group values.
						setVerifyFlag();

						// 重新加载联系人
						ContactManager.getInstance().initData();

						handler.sendEmptyMessage(MessageHandlerWhat.WHAT_PASS_VERIFY_CARD);
					}
				}.start();
			}
		});

		Button btn2 = (Button) verifyCardMenu.findViewById(R.id.verify_btn2);

		btn2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showLoadDialog("保存数据中...");

				new Thread() {

					@Override
					public void run() {

						// Rejecting deletes the local record, reloads contacts, and then lets the
						// handler close the screen.
						dbHelper.deleteBasicAndContact(contact);

						// 重新加载联系人
						ContactManager.getInstance().initData();

						handler.sendEmptyMessage(MessageHandlerWhat.WHAT_REFRESH_VERIFY_GROUP);

					}
				}.start();
			}

		});

	}

	/**
	 * 显示 好友名片 菜单
	 */
	private void showMyFriendCardMenu() {
		// Toggles the friend menu's visibility. The card tap in loadContact calls this only for
		// contacts outside parent group -5, the ones initMyFriendMenuLayout has built this menu
		// for.
		if (myFriendCardMenu != null
				&& myFriendCardMenu.getVisibility() == View.VISIBLE) {
			// 菜单隐藏
			myFriendCardMenu.setVisibility(View.GONE);

		} else {
			// 菜单显示
			myFriendCardMenu.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 显示 待验证名片 菜单
	 */
	private void showVerifyCardMenu() {
		// Toggles the verify menu's visibility. It is reached only for parent group -5, where
		// initVerifyMenuLayout has set the field.
		if (verifyCardMenu != null
				&& verifyCardMenu.getVisibility() == View.VISIBLE) {
			// 菜单隐藏
			verifyCardMenu.setVisibility(View.GONE);

		} else {
			// 菜单显示
			verifyCardMenu.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 加载联系人
	 */
	private void loadContact() {

		// Binds the card view and the template tap, then starts the async load. callback() with no
		// arguments means the contact was deleted and closes the screen; the two-argument form
		// delivers the data.
		view = findViewById(R.id.card_tamplate);

		this.cardView = new CardView(getApplicationContext(), view);

		ImageView templateBg = (ImageView) view.findViewById(R.id.peng_api_template_img_bg);
		templateBg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View paramView) {

				// The tap reads the loaded contact, so the menu shown follows that contact's
				// parent group.
				if (contact.getParentGroupId().intValue() == -5) {

					showVerifyCardMenu();

				} else {

					showMyFriendCardMenu();

				}

			}
		});

		new AsyncFriendContactDataLoader(getResources(), getContentResolver()).loadData(uuid, contactId, parentGroupId, companyUUID, new AsyncFriendContactDataLoader.DataCallback() {

			@Override
			public void callback() {
				// 联系人已被删除
				Toast.makeText(getApplicationContext(), "该联系人已删除",
						Toast.LENGTH_LONG).show();
				FriendCardActivity.this.finish();
				FriendCardActivity.this.overridePendingTransition(
						R.anim.default_anim, R.anim.out_to_up);
			}

			@Override
			public void callback(TemplateCard templateCard, Contact contact) {
				// The fields are set first because cardView, the menu builders and later handler
				// cases all read them.
				FriendCardActivity.this.templateCard = templateCard;
				FriendCardActivity.this.contact = contact;

				cardView.initCardData(FriendCardActivity.this.contact,
						FriendCardActivity.this.templateCard);

				// 设置顶部创建时间
				textView.setText(DateUtil.getCreatedTimeStr(FriendCardActivity.this.contact.getCreated()));

				// The card is drawn right away, and a missing template style is only queued for
				// download.
				if (FriendCardActivity.this.templateCard.isNeedDownload()) {
					// 下载缺失的模板
					DownLoadManager.getInstance().downloadTemplate(
							FriendCardActivity.this.contact.getStyle());
				}

				// 根据分组初始化菜单
				if (FriendCardActivity.this.contact.getParentGroupId().intValue() == -5) {
					LogUtil.logD("BanditTest", "getDefaultCompany====="
							+ FriendCardActivity.this.contact
									.getDefaultCompany());
					LogUtil.logD("BanditTest", "getPosition====="
							+ FriendCardActivity.this.contact.getPosition());
					// 待验证名片菜单
					initVerifyMenuLayout();
				} else {
					// 好友名片菜单
					initMyFriendMenuLayout();
				}

				// Entry toast: -15 and -1 name the group, -5 shows a fixed text, and other groups
				// show nothing.
				switch (FriendCardActivity.this.contact.getParentGroupId()) {
				case -15:
					PengUtils.show(getApplicationContext(), "进入"
							+ FriendCardActivity.this.contact.getGroupName()
							+ "组");
					break;

				case -5:
					PengUtils.show(getApplicationContext(), "进入待验证名片组");
					break;

				case -1:
					PengUtils.show(getApplicationContext(), "进入"
							+ FriendCardActivity.this.contact.getGroupName()
							+ "组");
					break;

				default:
					break;
				}
			}
		});

	}

	/**
	 * 发送邮件提示
	 */
	private void sendEmailTip() {
		// Resolves an address, then opens a mail app or shows a toast when no address exists.
		String email = null;

		// 检查是否有email字段
		if (!TextUtils.isEmpty(contact.getMail())
				|| (contact.getEmails() != null && contact.getEmails().size() > 0)) {
			// 取需要发送的邮件地址
			if (!TextUtils.isEmpty(contact.getMail())) {
				email = contact.getMail();
			} else {
				// 多个邮件,循环查找"work"类型,没有时取第一个有值的地址
				for (ContactEmail data : contact.getEmails()) {
					LogUtil.logD("BanditTest", "mail:" + data.getValue());
					// The mail field wins when set. Otherwise the loop keeps the first value until
					// a "work" entry replaces it. Examples: [home a, work b, home c] gives b,
					// [home a, home c] gives a, and with two work entries the later one wins.
					if ("work".equals(data.getType()) || TextUtils.isEmpty(email)) {
						email = data.getValue();
					}
				}
			}
		}

		if (TextUtils.isEmpty(email)) {
			Toast.makeText(FriendCardActivity.this, "该名片未填写Email邮箱地址",
					Toast.LENGTH_SHORT).show();
		} else {
			try {
				// 异常标记重置
				isSendEmailException = false;
				// 收件人
				Uri uri = Uri.parse("mailto:" + email);
				// ACTION_SENDTO with a mailto uri addresses mail apps, and the body is prefilled.
				// Request code 5 is the one onActivityResult checks.
				Intent it = new Intent(Intent.ACTION_SENDTO, uri);
				// 发送内容
				it.putExtra(Intent.EXTRA_TEXT, "\r\n\r\n\r\n@名片碰碰" + "　"
						+ "http://www.cardapp.example" + "\r\n");
				// 采用startActivityForResult,能及时监听发送消息
				startActivityForResult(it, 5);
			} catch (Exception e) {
				// 异常标记
				isSendEmailException = true;
				// Any exception from building or starting the intent ends up here. The flag set
				// just above stops onActivityResult from reporting the mail as sent.
				Toast.makeText(FriendCardActivity.this, "无法发送Email邮件",
						Toast.LENGTH_SHORT).show();
			}
		}

	}

	/**
	 * 显示加载进度条
	 */
	private void showLoadDialog(String tipInfo) {
		// A new non-cancelable dialog is created only when none is showing. A second call while
		// one is up keeps the first dialog and its message.
		if (loadDialog == null || !loadDialog.isShowing()) {

			loadDialog = new ProgressDialog(this);
			loadDialog.setMessage(tipInfo);
			loadDialog.setCancelable(false);
			loadDialog.show();

		}
	}

	/**
	 * 取消加载进度条
	 */
	private void dismissLoadDialog() {
		// Works whether or not a dialog was ever created, so every handler case may call it.
		if (loadDialog != null && loadDialog.isShowing()) {
			loadDialog.dismiss();
		}
	}

	/**
	 * 监听邮件发送
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 5 from sendEmailTip is handled. The toast depends only on the
		// exception flag, not on resultCode.
		if (requestCode == 5) {
			// 判断异常以保证mailto能继续后面的验证
			if (!isSendEmailException) {
				Toast.makeText(FriendCardActivity.this, "邮件发送完毕", Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	/* 处理滑动及各类回调消息 */
	private Handler handler = new Handler() {
		// Built in a field initializer, so it is tied to the UI thread. Messages posted from the
		// worker threads are therefore handled on that thread, where dialogs and finish can be
		// used.
		@Override
		public void handleMessage(Message msg) {
			Intent intent = new Intent();
			switch (msg.what) {

			// 下左 退出到分组/搜索页
			case MyScrollView.SEARCH:
				FriendCardActivity.this.voiceManager.playFlippingCardVoice();

				// -15 and -1 look for the matching company card, -5 opens the verify list, and any
				// other group opens the general search screen.
				switch (FriendCardActivity.this.contact.getParentGroupId()) {
				case -15:
				case -1:

					String companyUUID = FriendCardActivity.this.contact
							.getCompanyUUID();
					String groupName = FriendCardActivity.this.contact
							.getGroupName();

					// 获取数据源
					List<CompanyCard> companyCards = ContactManager
							.getInstance().getBasicGroupList();

					if (companyCards != null) {
						int size = companyCards.size();
						CompanyCard companyCard;
						// Each card is tested for a company uuid match and then for a group name
						// match before moving to the next card, so the first card that matches
						// either test opens. Example: with [A named like the group, B holding the
						// uuid], A opens. With no match, the swipe only plays the sound.
						for (int i = 0; i < size; i++) {
							companyCard = companyCards.get(i);

							// 判断uuid
							if (companyUUID != null
									&& companyUUID.equals(companyCard
											.getCompanyUUID())) {

								intent.setClass(
										FriendCardActivity.this,
										GroupCardSearchActivity.class);
								intent.putExtra("groupName",
										companyCard.getCompanyName());
								intent.putExtra("groupList",
										(ArrayList<BasicContact>) companyCard
												.getContacts());
								FriendCardActivity.this.startActivity(intent);
								FriendCardActivity.this.overridePendingTransition(
										android.R.anim.fade_in,
										android.R.anim.fade_out);
								// This break leaves only the for loop; the break after the loop
								// ends the case.
								break;

							}

							// 根据uuid未找到，直接根据组名判断（城市名）
							else if (groupName != null
									&& groupName.equals(companyCard
											.getCompanyName())) {
								intent.setClass(
										FriendCardActivity.this,
										GroupCardSearchActivity.class);
								intent.putExtra("groupName",
										companyCard.getCompanyName());
								intent.putExtra("groupList",
										(ArrayList<BasicContact>) companyCard
												.getContacts());
								FriendCardActivity.this.startActivity(intent);
								FriendCardActivity.this.overridePendingTransition(
										android.R.anim.fade_in,
										android.R.anim.fade_out);
								break;

							}

						}
					}

					break;
				case -5:// 待验证名片
					intent.setClass(FriendCardActivity.this,
							GroupCardSearchActivity.class);
					intent.putExtra("groupName", "待验证名片");
					intent.putExtra("groupList", (ArrayList<BasicContact>) ContactManager.getInstance().getBasicVerifyList());
					FriendCardActivity.this.startActivity(intent);
					FriendCardActivity.this.overridePendingTransition(
							android.R.anim.fade_in, android.R.anim.fade_out);

					break;

				default:
					intent.setClass(FriendCardActivity.this,
							CardSearchActivity.class);
					FriendCardActivity.this.startActivity(intent);
					FriendCardActivity.this.overridePendingTransition(
							android.R.anim.fade_in, android.R.anim.fade_out);
					break;
				}

				break;

			// 交换
			case MyScrollView.SINGLE_CHANGE:
				FriendCardActivity.this.voiceManager.playFlippingCardVoice();

				// checkCard shows its own toast when it refuses, so only the accepted path needs
				// code here.
				if (checkCard()) {
					FriendCardActivity.this.startExchangeActivity(false);
				}
				break;

			// 双向交换
			case MyScrollView.DOUBLE_CHANGE:
				FriendCardActivity.this.voiceManager.playFlippingCardVoice();

				if (checkCard()) {
					FriendCardActivity.this.startExchangeActivity(true);
				}

				break;

			// 仅播放翻页音效
			case MyScrollView.CANCEL:
				FriendCardActivity.this.voiceManager.playFlippingCardVoice();

				break;

			// The worker has already re-saved the record. This case sets the PengSettings flags
			// and delUUID, saves the contact to the phone contact list, and posts a "reply"
			// exchange record for its uuid using my card. The screen then finishes without waiting
			// for the post; the handler is passed along so replies come back into this switch.
			case MessageHandlerWhat.WHAT_PASS_VERIFY_CARD:// 通过
				FriendCardActivity.this.dismissLoadDialog();

				PengSettings.fixCustomSearch = true;
				PengSettings.backCustomGroup = true;
				PengSettings.fixSearch = true;
				PengSettings.delUUID = FriendCardActivity.this.contact.getUuid();

				// 保存名片到通讯录
				List<Contact> contactlist = new ArrayList<Contact>();
				contactlist.add(FriendCardActivity.this.contact);

				CardDetailUtil.saveToMyContactList(FriendCardActivity.this,
						contactlist);
				List<String> tmpList = new ArrayList<String>();
				tmpList.add(FriendCardActivity.this.contact.getUuid());

				Contact myCard = ContactManager.getInstance().getMyCard();
				CardPostUtils.doPostExchangeRequestRecord(handler, myCard,
						"reply", tmpList);
				FriendCardActivity.this.finish();
				FriendCardActivity.this.overridePendingTransition(
						android.R.anim.fade_in, android.R.anim.fade_out);

				break;

			case MessageHandlerWhat.WHAT_REFRESH_VERIFY_GROUP:// 不通过/跳过审核

				// Rejecting sets the same flags and delUUID as passing, but saves nothing and
				// posts nothing.
				FriendCardActivity.this.dismissLoadDialog();

				PengSettings.fixCustomSearch = true;
				PengSettings.backCustomGroup = true;
				PengSettings.fixSearch = true;
				PengSettings.delUUID = FriendCardActivity.this.contact.getUuid();

				FriendCardActivity.this.finish();
				FriendCardActivity.this.overridePendingTransition(
						android.R.anim.fade_in, android.R.anim.fade_out);
				break;

			case MessageHandlerWhat.WHAT_DO_EXCHANGE_CARD_BACK:// 交换请求记录回调
				// Exchange record result: stores a local request log.
				FriendCardActivity.this.passVerifyCardCallBack(msg);
				break;

			case MessageHandlerWhat.WHAT_DELETE_CARD_SUCCESS:// 删除名片
				FriendCardActivity.this.dismissLoadDialog();

				// Parent group -10 is deleted on the server as "private"; every other group is
				// deleted as "friend".
				if (FriendCardActivity.this.contact.getParentGroupId().intValue() == -10) {
					// 服务器删除
					CardPostUtils.doFriendDelete(handler,
							FriendCardActivity.this.contact.getUuid(),
							"private");
				} else {
					CardPostUtils.doFriendDelete(handler,
							FriendCardActivity.this.contact.getUuid(), "friend");
				}

				// 联系人分组刷新
				switch (FriendCardActivity.this.contact.getParentGroupId()) {
				// Flags differ by group: -5 skips fixSearch, 0 sets only fixSearch plus delUUID,
				// and other groups set nothing but still finish.
				case -5:
					PengSettings.fixCustomSearch = true;
					PengSettings.backCustomGroup = true;
					PengSettings.delUUID = FriendCardActivity.this.contact
							.getUuid();
					break;

				case -1:
					PengSettings.fixCustomSearch = true;
					PengSettings.backCustomGroup = true;
					PengSettings.fixSearch = true;
					PengSettings.delUUID = FriendCardActivity.this.contact
							.getUuid();
					break;

				case 0:
					PengSettings.fixSearch = true;
					PengSettings.delUUID = FriendCardActivity.this.contact
							.getUuid();
					break;

				default:
					break;
				}
				FriendCardActivity.this.finish();
				FriendCardActivity.this.overridePendingTransition(
						android.R.anim.fade_in, android.R.anim.fade_out);

				break;

			case MessageHandlerWhat.WHAT_SEND_EMAIL_TIP:
				// Email发送邮件
				sendEmailTip();
				break;

			case MessageHandlerWhat.WHAT_SHOW_MAP_ADDRESS:
				// The dialog is shown before the map lookup starts. The WHAT_DISMISS_LOAD_DIALOG
				// case closes it later.
				showLoadDialog("获取位置中，请稍候...");
				GroupActionUtils.viewMapOfAddress(FriendCardActivity.this, handler, msg);
				break;

			case MessageHandlerWhat.WHAT_DISMISS_LOAD_DIALOG:
				// 解除加载框
				FriendCardActivity.this.dismissLoadDialog();
				// msg.obj is read as a String. A null or empty status only closes the dialog, with
				// no toast.
				String requestStatus = (String) msg.obj;
				if (!TextUtils.isEmpty(requestStatus)) {
					PengUtils.show(getApplicationContext(), requestStatus);
				}

				break;

			case MessageHandlerWhat.WHAT_CALL_SYS_ACTIVITY:
				// msg.obj is the action code 0 to 3 set by the menu buttons.
				GroupActionUtils.callSystemActivity(
						FriendCardActivity.this, handler,
						FriendCardActivity.this.contact, (Integer) msg.obj);
				break;

			default:
				break;
			}

		}
	};

	/**
	 * 释放资源
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Template bitmaps are recycled here, so nothing may draw them after onDestroy; the Flash
		// image is the Resources' cached bitmap, which home shows too, so it is only let go.
		if (templateCard != null) {
			Bitmap bitmap = templateCard.getBackgroud();
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}

			bitmap = templateCard.getIcon();
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
		templateCard = null;

		// 释放Flash图片
		flashImage1 = null;

		// Requests a collection after the template and Flash references have been dropped.
		System.gc();
	}

	/**
	 * key事件处理
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back hides the friend menu when it is visible and otherwise finishes with a fade. The
		// verify menu is not checked, so pressing back while it is open finishes the screen. Other
		// keys return the superclass result.
		boolean result = true;
		// 返回键
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:

			if (myFriendCardMenu != null
					&& myFriendCardMenu.getVisibility() == View.VISIBLE) {
				// 菜单隐藏
				myFriendCardMenu.setVisibility(View.GONE);

			} else {

				FriendCardActivity.this.finish();
				FriendCardActivity.this.overridePendingTransition(
						android.R.anim.fade_in, android.R.anim.fade_out);
			}
			break;

		default:
			result = super.onKeyUp(keyCode, event);
			break;
		}
		return result;
	}

}
