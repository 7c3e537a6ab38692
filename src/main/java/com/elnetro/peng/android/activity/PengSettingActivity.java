/*
 * Runs a system-tools screen where one tool list swaps, inside a single layout, to sub-screens for
 * emailing cards, restoring the cloud card, opening phone-contact friends, personal settings, and
 * an about page with a feedback form. Four boolean flags record which sub-screen is open, and
 * back() reads them to step back one level before it finishes the activity. Network calls go
 * through CardPostUtils and an SMS-code async task, each handed the one shared Handler. That
 * Handler's cases dismiss the shared progressDialog, write flags to the pengParamsSave
 * preferences, and show the result to the user.
 */
package com.elnetro.peng.android.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.elnetro.peng.ActivityStackManager;
import com.elnetro.peng.PengSettings;
import com.elnetro.peng.R;
import com.elnetro.peng.adapter.AdvanceToolAdapter;
import com.elnetro.peng.adapter.PersonalSettingAdapter;
import com.elnetro.peng.android.activity.hunt.TongXunLuFriendActivity;
import com.elnetro.peng.android.newactivity.MyCardActivity;
import com.elnetro.peng.data.Contact;
import com.elnetro.peng.data.PostContactRecordResponse;
import com.elnetro.peng.data.PostSMSVerifyRecord;
import com.elnetro.peng.http.CardPostUtils;
import com.elnetro.peng.model.ContactManager;
import com.elnetro.peng.task.PostSMSVerifyRecordAsyncTask;
import com.elnetro.peng.util.PengUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * 系统工具界面：名片导出、名片恢复、个人设置与关于
 */

public class PengSettingActivity extends BaseActivity {
	/**
	 * Sub-screen flags read by back(): isPersonal for the settings list, isBackup for the backup
	 * or restore area, isBackupForm for a form opened from the backup/recovery list, and isAbout
	 * for the about page.
	 */
	private boolean isPersonal = false;
	private boolean isBackup = false;
	private boolean isBackupForm = false;
	private boolean isAbout = false;
	private SharedPreferences settings;
	private RelativeLayout backupRecovery;
	private RelativeLayout backupLayoutView;
	private RelativeLayout recoveryLayoutView;
	private RelativeLayout aboutPengView;
	private ListView advanceToolList;
	private ListView personalSettingList;
	private TextView title;
	private Button btnBack;
	/**
	 * Reassigned on each request so the Handler can dismiss the most recently shown dialog. It
	 * stays null until the first request opens one.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Read once in onCreate and used to prefill phone and email fields. postContactCallBack
	 * updates it in place.
	 */
	private Contact myCardContact;
	/**
	 * Created with no Looper argument, so it is bound to the thread that builds the activity. Each
	 * case is keyed on the integer that the sender puts in msg.what.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what)
			{
			// Stores a flag in the shared preferences for later reading and shows nothing on
			// screen.
			case -102:
			{
				//标记需要重新上传我的名片
				SharedPreferences.Editor editor = settings.edit();
				editor.putBoolean("isNeedPostMyCard", true);
				editor.commit();
				break;
			}
			case 102:
				postContactCallBack(msg);
				break;
			// Setting backupRegister here is what later makes the backup list item show the
			// already-backed-up notice instead of the form.
			case 1001:
				//备份成功,打开自动备份开关
				progressDialog.dismiss();
				SharedPreferences.Editor editor = settings.edit();
				editor.putBoolean("backupRegister", true);
				editor.commit();
				new AlertDialog.Builder(PengSettingActivity.this)
				.setTitle("提示")
				.setMessage("您的名片已成功备份到云端并已开启自动备份")
				.setPositiveButton("确定", null)
				.show();
				break;
			case 1002:
				PengUtils.show(getApplicationContext(), (String)msg.obj);
				progressDialog.dismiss();
				break;
			// Code 1003 is handled the same way as 1006. Each clears both backup flags and returns
			// to the tool list, so a later back() press finishes the activity.
			case 1003:
				//备份返回界面
				isBackup = false;
				isBackupForm = false;
				advanceToolList.setVisibility(View.VISIBLE);
				backupLayoutView.setVisibility(View.GONE);
				progressDialog.dismiss();
				break;
			// The dialog cannot be cancelled, so the user must press OK. That exits the tracked
			// activity stack, opens MyCardActivity with a fade, and finishes this screen.
			case 1004:
				//恢复成功提示框
				progressDialog.dismiss();
				new AlertDialog.Builder(PengSettingActivity.this)
				.setCancelable(false)
				.setTitle("提示")
				.setMessage("您的云端名片已成功恢复到本地")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ActivityStackManager.getInstance().exitActivity();
						Intent intent = new Intent(PengSettingActivity.this, MyCardActivity.class);
						startActivity(intent);
						overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
						finish();
					}
				})
				.show();
				break;
			case 1005:
				//恢复失败
				progressDialog.dismiss();
				PengUtils.show(getApplicationContext(), (String)msg.obj);
				break;
			case 1006:
				//恢复返回界面
				isBackup = false;
				isBackupForm = false;
				advanceToolList.setVisibility(View.VISIBLE);
				backupLayoutView.setVisibility(View.GONE);
				progressDialog.dismiss();
				break;
			case 2000:
				//获取验证码
				progressDialog.dismiss();
				PengUtils.show(getApplicationContext(), "验证码已发，请查收");
				break;
			case 2001:
				//网络异常
				progressDialog.dismiss();
				PengUtils.show(getApplicationContext(), "网络异常：请检查网络");
				break;
			// Clears the feedback box only after the reply arrives, so a failed submit keeps the
			// user's text.
			case 250:
				PengUtils.show(getApplicationContext(), "意见反馈提交成功");
				((EditText) aboutPengView.findViewById(R.id.call_back_input)).setText("");
				break;
			case 251:
				PengUtils.show(getApplicationContext(), "发送名片资料成功");
				break;
			case -2:
				PengUtils.show(getApplicationContext(), "发送失败,请稍候再试");
				break;
			// Unknown codes still close a dialog that is showing. This is the only place that
			// checks progressDialog for null first.
			default:
				if(progressDialog != null && progressDialog.isShowing())
					progressDialog.dismiss();
			}
		}
		
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.peng_setting_layout);
		// This preferences file is shared with the Handler cases, which write backupRegister and
		// isNeedPostMyCard to it.
		settings = getSharedPreferences("pengParamsSave", MODE_PRIVATE);
		myCardContact = ContactManager.getInstance().getMyCard();
		backupRecovery = (RelativeLayout) findViewById(R.id.backup_recovery_list_view);
		backupLayoutView = (RelativeLayout) findViewById(R.id.backup_layout);
		recoveryLayoutView = (RelativeLayout) findViewById(R.id.recovery_layout);
		aboutPengView = (RelativeLayout) findViewById(R.id.aboutPeng);
		title = (TextView) findViewById(R.id.title);
		btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				back();
			}
		});
		advanceToolList = (ListView) findViewById(R.id.advanceListView);
		personalSettingList = (ListView) findViewById(R.id.personalListView);
		// The personal settings adapter receives the Handler, so messages it posts land in the
		// same switch as the network replies.
		personalSettingList.setAdapter(new PersonalSettingAdapter(this, inflater, handler));
		advanceToolList.setAdapter(new AdvanceToolAdapter(this, inflater, aq));
		advanceToolList.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions are matched by index to the rows that AdvanceToolAdapter supplies.
				// Reordering those rows means changing these cases to match.
				switch(position)
				{
				case 0:
					// 导出名片到邮箱
					showSendCardsToEmailDialog();
					break;
				case 1:
					//名片恢复
					title.setText("名片恢复");
					recoveryCard();
					break;
				case 2:
					//手机通讯录好友
					Intent intent = new Intent(PengSettingActivity.this, TongXunLuFriendActivity.class);
					startActivity(intent);
					break;
				case 3:
					//个人设置
					advanceToolList.setVisibility(View.GONE);
					personalSettingList.setVisibility(View.VISIBLE);
					title.setText("个人设置");
					// Setting isPersonal lets back() hide the settings list and show the tool list
					// again.
					isPersonal = true;
					break;
				case 4:
					//关于名片碰碰
					title.setText("关于名片碰碰");
					aboutPeng();
					break;
				}
			}
			
		});
	}
	
	/**
	 * Back walks one level up the sub-screen flags before leaving. isPersonal is checked first,
	 * then isBackup, whose second level is isBackupForm, then isAbout. Only when none is set does the
	 * activity finish.
	 */
	private void back()
	{
		if(isPersonal)
		{
			isPersonal = false;
			advanceToolList.setVisibility(View.VISIBLE);
			personalSettingList.setVisibility(View.GONE);
			title.setText("系统工具");
		}
		else if(isBackup)
		{
			// isBackupForm means a backup or restore form was opened from the backup/recovery list,
			// so back returns to that list instead of the tool list.
			if(isBackupForm)
			{
				isBackupForm = false;
				if(backupLayoutView.getVisibility() == View.VISIBLE)
					backupLayoutView.setVisibility(View.GONE);
				if(recoveryLayoutView.getVisibility() == View.VISIBLE)
					recoveryLayoutView.setVisibility(View.GONE);
				backupRecovery.setVisibility(View.VISIBLE);
				title.setText("名片备份与恢复");
			}
			else
			{
				isBackup = false;
				advanceToolList.setVisibility(View.VISIBLE);
				backupLayoutView.setVisibility(View.GONE);
				title.setText("系统工具");
			}
		}
		else if(isAbout)
		{
			isAbout = false;
			advanceToolList.setVisibility(View.VISIBLE);
			aboutPengView.setVisibility(View.GONE);
			title.setText("系统工具");
		}else{
			this.finish();
			overridePendingTransition(R.anim.default_anim, R.anim.out_to_up);
		}
	}
	
	/**
	 * Listeners are attached each time the page opens, which replaces any earlier listener on the
	 * same button.
	 */
	private void aboutPeng()
	{
		isAbout = true;
		advanceToolList.setVisibility(View.GONE);
		aboutPengView.setVisibility(View.VISIBLE);
		Button sendBtn = (Button)aboutPengView.findViewById(R.id.btn_call_back_send);
		final EditText callbackEdit = (EditText)aboutPengView.findViewById(R.id.call_back_input);
		sendBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//发送意见反馈内容到服务器
				String res = callbackEdit.getText().toString();
				// Empty text never opens the dialog. The field gets focus and an inline error
				// instead.
				if(!TextUtils.isEmpty(res))
				{
					new AlertDialog.Builder(PengSettingActivity.this)
					.setTitle("提示")
					.setMessage("您确定要提交意见反馈吗？")
					.setNegativeButton("取消", null)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							// The text is read again on confirm, so edits made while the dialog
							// was open are the ones that get sent.
							String res = callbackEdit.getText().toString();
							// Feedback is sent only when checkHttpPost passes; otherwise the dialog
							// closes without any message. The field is cleared at 250, once the
							// server replies.
							if (CardPostUtils.checkHttpPost()) {
								// 提交意见反馈
								CardPostUtils.doPostCommentRecord(handler, res, ContactManager.getInstance().getMyCard());
							}
						}
					}).show();
				}
				else
				{
					callbackEdit.requestFocus();
					callbackEdit.setError("请输入意见反馈内容");
				}
			}
		});
	}
	 /**
	   * 返回键处理
	   */
	 @Override
	 public void onBackPressed() {
	    back();
	 }
	 
	 /**
	  * Runs for code 102, with a PostContactRecordResponse in msg.obj. A null response or null
	  * data leaves the card unchanged.
	  */
	 private void postContactCallBack(Message msg) {
		 	
			PostContactRecordResponse res = (PostContactRecordResponse) msg.obj;
			if (res != null && res.getData() != null){
				
				// The avatar URL is overwritten only when the server returns a non-empty one. The
				// update time is always copied when data is present.
				if (!TextUtils.isEmpty(res.getData().getAvatarurl())){
					myCardContact.setAvatarurl(res.getData().getAvatarurl());
				}
				
				myCardContact.setUpdatedtime(res.getData().getUpdatedtime());
				
				// The in-memory card is written to the database before the manager is asked for
				// the card again.
				dbHelper.saveMyContact(myCardContact, false);
				
				ContactManager.getInstance().getMyCard();
			}
			
		}

	 /**
	  * The input view is inflated fresh on each call, so no text carries over between openings
	  * except the card's own email.
	  */
	 private void showSendCardsToEmailDialog(){
			final View emailDialogInputView = ((LayoutInflater)
					getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_input_email, null);
			// The email field is prefilled only when the card has a non-empty email. Otherwise the
			// user types one.
			if (!TextUtils.isEmpty(myCardContact.getMail())) {
				((EditText)emailDialogInputView.findViewById(R.id.dialog_change_group_name_input)).setText(myCardContact.getMail());
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(PengSettingActivity.this);
			builder.setTitle("我的Email邮箱地址");
			builder.setView(emailDialogInputView);
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {

					String res = ((EditText)emailDialogInputView.findViewById(R.id.dialog_change_group_name_input)).getText().toString();
					// Empty input shows a toast, and the dialog still closes because it uses a
					// standard positive button. Any other text is sent as typed, with no format
					// check.
					if (TextUtils.isEmpty(res)) {
						Toast.makeText(PengSettingActivity.this, "请填写Email邮箱地址", Toast.LENGTH_SHORT).show();
					} else {
						CardPostUtils.doSendCardsToEmailRecord(handler, myCardContact, res);
					}
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			});
			builder.show();

		}
	 
	/**
	 * Builds a two-row list: row 0 opens the backup form and row 1 opens the recovery form. Each
	 * row maps "text" to item_text and "icon" to item_icon.
	 */
	private void backupAndRecovery()
	{
		isBackup = true;
		advanceToolList.setVisibility(View.GONE);
		backupRecovery.setVisibility(View.VISIBLE);
		ListView listView = (ListView)backupRecovery.findViewById(R.id.listView);
		List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("text", "备份我的名片到云端");
		map.put("icon", R.drawable.icon_backup_selected);
		data.add(map);
		Map<String, Object> map1 = new HashMap<String, Object>();
		map1.put("text", "恢复云端名片到本地");
		map1.put("icon", R.drawable.icon_recovery_selected);
		data.add(map1);
		SimpleAdapter sa = new SimpleAdapter(this, data,
				R.layout.card_utils_view_item, 
				new String[]{"text", "icon"}, 
				new int[]{R.id.item_text, R.id.item_icon});
		listView.setAdapter(sa);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Set before either form opens, so back() returns to this list rather than to the
				// tool list.
				isBackupForm = true;
				backupRecovery.setVisibility(View.GONE);
				switch(position)
				{
				case 0:
					//备份名片
					title.setText("名片备份");
					// Once a backup has succeeded (code 1001 stored true), only a notice is shown
					// and the form stays hidden.
					if(settings.getBoolean("backupRegister", false))
						//已注册
						new AlertDialog.Builder(PengSettingActivity.this)
						.setTitle("提示").setMessage("您的名片已成功备份到云端").setPositiveButton("确定", null).show();
					else
					{
						backupLayoutView.setVisibility(View.VISIBLE);
						Button validcodeBtn = (Button)backupLayoutView.findViewById(R.id.validcodeBtn);
						validcodeBtn.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								//获取验证码
								progressDialog = new ProgressDialog(PengSettingActivity.this);
								progressDialog.setMessage("正在请求获取验证码");
								progressDialog.show();
								EditText usernameEdit = (EditText)backupLayoutView.findViewById(R.id.username);
								String username = usernameEdit.getText().toString();
								//获取验证码接口
								getValidCode(username);
							}
						});
						EditText usernameEdit = (EditText)backupLayoutView.findViewById(R.id.username);
						usernameEdit.setText(myCardContact.getDefaultPhone());
						RelativeLayout backupLayout = (RelativeLayout)backupLayoutView.findViewById(R.id.backup_layout);
						backupLayout.setOnTouchListener(new View.OnTouchListener() {
							
							@Override
							public boolean onTouch(View v, MotionEvent event) {
								// Returning false leaves the touch unconsumed, so child views
								// still receive it. The only effect is the global flag.
								PengSettings.isMenuGone = true;
								return false;
							}
						});
						Button btnBackup = (Button)backupLayoutView.findViewById(R.id.register);
						btnBackup.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								EditText usernameEdit = (EditText)backupLayoutView.findViewById(R.id.username);
								String username = usernameEdit.getText().toString();
								EditText passwordEdit = (EditText)backupLayoutView.findViewById(R.id.password);
								String password = passwordEdit.getText().toString();
								EditText validEdit = (EditText)backupLayoutView.findViewById(R.id.validcode);
								String validcode = validEdit.getText().toString();
								// Username and password are required, but the verification code
								// may be empty when sent.
								if(!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password))
								{
									//进行名片备份操作
									progressDialog = new ProgressDialog(PengSettingActivity.this);
									progressDialog.setMessage("正在备份名片...");
									progressDialog.show();
									CardPostUtils.doBackupRegister(username, password, validcode, handler);
								}
								else
									PengUtils.show(getApplicationContext(), "账户和密码不能为空");
							}
						});
					}
					break;
				case 1:
					//名片恢复
					title.setText("名片恢复");
					recoveryLayoutView.setVisibility(View.VISIBLE);
					EditText usernameEdit = (EditText)recoveryLayoutView.findViewById(R.id.username);
					// Prefilled with the card's default phone. The user may overwrite it.
					usernameEdit.setText(myCardContact.getDefaultPhone());
					RelativeLayout recoveryLayout = (RelativeLayout)recoveryLayoutView.findViewById(R.id.recovery_layout);
					recoveryLayout.setOnTouchListener(new View.OnTouchListener() {
						
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							PengSettings.isMenuGone = true;
							return false;
						}
					});
					Button btnRecovery = (Button)recoveryLayoutView.findViewById(R.id.recovery);
					btnRecovery.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							EditText usernameEdit = (EditText)recoveryLayoutView.findViewById(R.id.username);
							String username = usernameEdit.getText().toString();
							EditText passwordEdit = (EditText)recoveryLayoutView.findViewById(R.id.password);
							String password = passwordEdit.getText().toString();
							if(!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password))
							{
								new AlertDialog.Builder(PengSettingActivity.this)
								.setTitle("提示").setMessage("云端备份名片会覆盖本地所有名片").setNegativeButton("取消", null).setPositiveButton("确定", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										progressDialog = new ProgressDialog(PengSettingActivity.this);
										progressDialog.setMessage("正在恢复名片...");
										progressDialog.setCancelable(false);
										progressDialog.show();
									}
								})
								.show();
							}
							else
								PengUtils.show(getApplicationContext(), "账户和密码不能为空");
						}
					});
					break;
				}
			}
		});
	}
	
	/**
	 * Recovery reuses the backup layout, not the recovery layout: the same username, code and
	 * register views now drive a restore. It sets isBackup but leaves isBackupForm false, so back()
	 * returns straight to the tool list and hides backupLayoutView.
	 */
	private void recoveryCard()
	{
		// Only isBackup is set here.
		isBackup = true;
		advanceToolList.setVisibility(View.GONE);
		backupLayoutView.setVisibility(View.VISIBLE);
		Button validcodeBtn = (Button)backupLayoutView.findViewById(R.id.validcodeBtn);
		validcodeBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//获取验证码
				progressDialog = new ProgressDialog(PengSettingActivity.this);
				progressDialog.setMessage("正在请求获取验证码");
				progressDialog.show();
				EditText usernameEdit = (EditText)backupLayoutView.findViewById(R.id.username);
				String username = usernameEdit.getText().toString();
				getValidCode(username);
			}
		});
		EditText usernameEdit = (EditText)backupLayoutView.findViewById(R.id.username);
		// Prefilled with the card's default phone, which becomes the mobile number for the code
		// request unless edited.
		usernameEdit.setText(myCardContact.getDefaultPhone());
		RelativeLayout recoveryLayout = (RelativeLayout)backupLayoutView.findViewById(R.id.backup_layout);
		recoveryLayout.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				PengSettings.isMenuGone = true;
				return false;
			}
		});
		Button btnBackup = (Button)backupLayoutView.findViewById(R.id.register);
		btnBackup.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				EditText usernameEdit = (EditText)backupLayoutView.findViewById(R.id.username);
				String username = usernameEdit.getText().toString();
				EditText validEdit = (EditText)backupLayoutView.findViewById(R.id.validcode);
				String validcode = validEdit.getText().toString();
				// The phone number is checked before the code, so when both are empty only the
				// phone prompt appears.
				if (TextUtils.isEmpty(username))
				{
					PengUtils.show(getApplicationContext(), "请输入手机号码");
				}else if(TextUtils.isEmpty(validcode)){
					PengUtils.show(getApplicationContext(), "请输入验证码");
				}
				else
				{
					new AlertDialog.Builder(PengSettingActivity.this)
					.setTitle("提示").setMessage("云端备份名片会覆盖本地所有名片").setNegativeButton("取消", null).setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The dialog cannot be cancelled. It stays up until a restore reply
							// (1004, 1005 or 1006) dismisses it.
							progressDialog = new ProgressDialog(PengSettingActivity.this);
							progressDialog.setMessage("正在恢复名片...");
							progressDialog.setCancelable(false);
							progressDialog.show();
							//凭手机号和验证码恢复，不使用密码
							CardPostUtils.doRestoreCard(username,"",validcode, handler, settings, dbHelper);
						}
					})
					.show();
				}
			}
		});
	}
	
	//获取验证码方法
	private void getValidCode(String mobile){
		// Device fields come from static values in PengSettings. The IMEI fills both imei and
		// deviceid.
		PostSMSVerifyRecord params = new PostSMSVerifyRecord();
		params.setToken(PengSettings.token);
		params.setUuid(PengSettings.uuid);
		params.setImei(PengSettings.imei);
		params.setDevice(PengSettings.model);
		params.setDeviceid(PengSettings.imei);
		params.setOs("android");
		params.setVersion("4.3.0");
		// The name is taken from the cached card.
		params.setName(myCardContact.getDisplayName());
		params.setMobile(mobile);
		// The task receives the Handler, whose cases 2000 and 2001 close the progress dialog
		// opened by the button and show the result.
		new PostSMSVerifyRecordAsyncTask(gson, handler).execute(params);
	}
}
