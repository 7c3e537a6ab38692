/*
 * An activity with two modes, chosen by the "flag" int extra. With flag 1, the default, it adds a
 * CallLinearLayout overlay showing the serialized "contact" extra, stores the overlay and window
 * manager in GalaxyNoteConstant, and then finishes. Any other flag shows a dialog offering to save
 * the person named in GalaxyNoteConstant.friendName, a value that the flag 1 mode sets. Confirming
 * sends a PostMobileRecord for the incoming number through CallPostMobileRecordAsyncTask. The
 * handler treats message 3 as its PostMobileRecordResponse, saves the resulting contact to the
 * database, the system contacts and the friend list cache, and then finishes.
 */
package com.elnetro.peng.callmanage;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.elnetro.peng.PengSettings;
import com.elnetro.peng.android.activity.BaseActivity;
import com.elnetro.peng.contact.ContactStoreSDK5;
import com.elnetro.peng.data.BasicContact;
import com.elnetro.peng.data.Contact;
import com.elnetro.peng.data.PostMobileRecord;
import com.elnetro.peng.data.PostMobileRecordResponse;
import com.elnetro.peng.data.PostMobileRecordResponseData;
import com.elnetro.peng.model.ContactManager;
import com.elnetro.peng.task.CallPostMobileRecordAsyncTask;

import java.util.ArrayList;
import java.util.List;

public class GalaxyNoteReceiverViewActivity extends BaseActivity{
	private CallLinearLayout overlay = null;
	String phoneNumber = null;
	private Contact contact = null;
	private int type = 1;
	private SharedPreferences settings;
	
	//处理关闭界面及交换名片的结果
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message 0 is this class's own close request. Every other code also ends in finish.
			if(msg.what == 0){
				finish();
			}else if(msg.what == 3){
				PostMobileRecordResponse response = (PostMobileRecordResponse) msg.obj;
				if(response != null){
					PostMobileRecordResponseData data = response.getData();
					if(data != null){
						Contact contact = data.getContact();
						// A returned contact with a non-empty uuid is used first. If there is
						// none, the contact held in GalaxyNoteConstant is saved instead.
						if(contact!=null && contact.getUuid()!=null && !"".equals(contact.getUuid())){
							// The contact is saved into group 1 under parent group 0, with the
							// current time as its creation time.
							contact.setGroupId(1);
							contact.setParentGroupId(0);
							contact.setCreated(System.currentTimeMillis());
							//保存联系人
							dbHelper.saveContact2(contact,true);
							//同步到通讯录
							ContactStoreSDK5.saveContact2(getContentResolver(),contact, getApplicationContext());
							 //加入缓存
							addBasicContact(contact);
						}else if(GalaxyNoteConstant.currentContact!=null){
							GalaxyNoteConstant.currentContact.setGroupId(1);
							GalaxyNoteConstant.currentContact.setParentGroupId(0);
							GalaxyNoteConstant.currentContact.setCreated(System.currentTimeMillis());
							//保存联系人
							dbHelper.saveContact2(GalaxyNoteConstant.currentContact,true);
							//同步到通讯录
							ContactStoreSDK5.saveContact2(getContentResolver(),GalaxyNoteConstant.currentContact, getApplicationContext());
							//加入缓存
							 addBasicContact(GalaxyNoteConstant.currentContact);
						}
						// This flag is set whenever data is non-null, even if neither branch saved
						// a contact.
						PengSettings.needRefreshGallery = true;
					}
				}
				finish();
			}else{
				finish();
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// When the extra is absent the value is 1, which selects the overlay mode.
		type = getIntent().getIntExtra("flag", 1);
		if(type==1){
			Bundle bundle = getIntent().getExtras();
			if (bundle != null) {
				contact = (Contact) bundle.getSerializable("contact");
				show();
			}
			// This is sent even without extras, so flag 1 always closes the activity. The message
			// is handled only after onCreate returns, by which time the overlay is already on
			// screen.
			handler.sendEmptyMessage(0);
		}else{
			// settings is loaded only in this branch, and doExchangeCard, which reads it, can only
			// be reached from this branch's dialog.
			settings = getSharedPreferences("pengParamsSave", MODE_PRIVATE);
			phoneNumber = getIntent().getStringExtra("incoming_number");
			showDialog();
		}
	}
	
	//弹出对话框，问用户是否将该联系人保存到名片碰碰中
	private void showDialog(){
		// With no friend name recorded there is nothing to offer, so the activity closes.
		if(TextUtils.isEmpty(GalaxyNoteConstant.friendName)){
			handler.sendEmptyMessage(0);
		}else{
			String message = "您可以立刻将"+GalaxyNoteConstant.friendName+"的名片信息完善到手机通讯录【名片碰碰】";
			AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle("提醒").setMessage(message);
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					// The activity stays open until the task's result reaches the handler, which
					// calls finish.
					doExchangeCard();
					dialog.cancel();
				}
			}).setNeutralButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
					finish();
				}
			});
			builder.create();
			// Because the dialog is not cancelable, only its two buttons can close it.
			builder.setCancelable(false);
			builder.show();
		}
	}
	
	//点击确定将该条信息加入到名片碰碰中
	private void doExchangeCard(){
		//获取我的名片
		Contact myContact =  dbHelper.getContactByUuid(settings.getString("uuid", null), true);
		
		//通过获取对方名片的信息来找名片信息,并保存到数据库中
		PostMobileRecord params = new PostMobileRecord();
		params.setImei(GalaxyNoteConstant.getIMEI(this));
		params.setDevice(Build.MODEL);
		params.setOs("android");
		params.setVersion("4.3.0");
		// uuid and token come from the preferences loaded in onCreate, and both are null if they
		// were never saved.
		params.setUuid(settings.getString("uuid", null));
		params.setToken(settings.getString("token", null));
		params.setTargetmobile(phoneNumber);
		params.setDeviceid(PengSettings.imei);
		params.setType("my");
		// Without a stored card of your own, the request carries no contact, name or mobile.
		if(myContact!=null){
			params.setContact(myContact);
			params.setName(myContact.getDisplayName());
			params.setMobile(myContact.getDefaultPhone());
		}
		// The handler is passed in so the task's result can come back to handleMessage.
		new CallPostMobileRecordAsyncTask(gson,handler).execute(params,null,null);
	}
	
	
	  /**
	   * Builds a BasicContact from the contact's list fields and appends it to ContactManager's
	   * friend list. The group uuid is taken from the company uuid, and the creation time is the
	   * current time.
	   */
	  private void addBasicContact(Contact contact) {
	        List<BasicContact> list = ContactManager.getInstance().getFriendList();
	        if (list == null){
	        	list = new ArrayList<BasicContact>();
	        }
	        BasicContact basicContact = new BasicContact();
	        basicContact.setUuid(contact.getUuid());
	        basicContact.setGroupUuid(contact.getCompanyUUID());
	        basicContact.setAvatarurl(contact.getAvatarurl());
	        basicContact.setDefaultCompany(contact.getDefaultCompany());
	        basicContact.setDefaultPhone(contact.getDefaultPhone());
	        basicContact.setDisplayName(contact.getDisplayName());
	        basicContact.setGroupId(contact.getGroupId());
	        basicContact.setParentGroupId(contact.getParentGroupId());
	        basicContact.setPosition(contact.getPosition());
	        basicContact.setSearchKey(contact.getSearchKey());
	        basicContact.setEmail(contact.getMail());
	        basicContact.setCreateTime(System.currentTimeMillis());
	        basicContact.setUpdatedtime(contact.getUpdatedtime());

	        list.add(basicContact);
	    }
	
	private void show() {
		Rect frame = new Rect();
		// The visible frame's top edge, which is the status bar height, is stored for MyTextView
		// to subtract from raw touch y.
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		MyTextView.TOOL_BAR_HIGH = frame.top;

		WindowManager wm = (WindowManager) getApplicationContext().getSystemService(WINDOW_SERVICE);
		
		// This is the same static object that CallLinearLayout's drag handler writes to, so
		// dragging changes these values.
		WindowManager.LayoutParams params = CallLinearLayout.params;
		// TYPE_APPLICATION_OVERLAY is used from Android O onward, and TYPE_PRIORITY_PHONE on
		// earlier versions.
		params.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
		// Together these flags let key presses, and touches outside the card, pass through to the
		// windows behind it.
		params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		
		params.width = WindowManager.LayoutParams.WRAP_CONTENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		params.alpha = 0.998f;
		// Centre gravity makes params.x and params.y offsets from the screen centre, which is what
		// CallLinearLayout's drag calculation assumes.
		params.gravity = Gravity.CENTER;
		overlay = new CallLinearLayout(this, wm,handler);
		// The text is filled in before the view is added to the window.
		setFrameValues();
		wm.addView(overlay, params);
		
		// These are kept in GalaxyNoteConstant so other code can reach the overlay after this
		// activity finishes.
		GalaxyNoteConstant.wm = wm;
		GalaxyNoteConstant.overlay = overlay;
	}
	
	private void setFrameValues(){
		
		String name = null;
		String company = null;
		String position = null;
		if(contact!=null){
			name = contact.getDisplayName();
			company = contact.getDefaultCompany();
			position = contact.getPosition();
			// Only a non-empty name sets friendName and fills the card. Without one the card keeps
			// its layout text, and the other mode's dialog closes the activity straight away.
			if (name != null && !"".equals(name)) {
				GalaxyNoteConstant.friendName = name;
				overlay.setVisibility(View.VISIBLE);
				overlay.setName(name);
				overlay.setPosition(position);
				overlay.setCompany(company);
			}
		}
	}
}
