/*
 * Shows one contact card passed in the launching intent under "contact", fills the avatar and text
 * fields from it, and wires the call, SMS, email, website and address buttons plus a
 * save-to-contacts button. Each action button turns its view id into an integer code and posts
 * message 225 to the activity's handler. The handler passes that code, the contact and itself to
 * GroupActionUtils.callSystemActivity, and also reacts to codes 2000 (open map), 2001 (dismiss
 * dialog and toast) and 2002 (compose email). Email composing uses request code 5 and the
 * isSendEmailException flag, which onActivityResult reads to decide whether to show the finished
 * toast.
 */
package com.elnetro.peng.android.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elnetro.peng.LogUtil;
import com.elnetro.peng.R;
import com.elnetro.peng.android.activity.hunt.MyMapActivity;
import com.elnetro.peng.contact.ContactHelper;
import com.elnetro.peng.contact.ContactStoreSDK5;
import com.elnetro.peng.data.Contact;
import com.elnetro.peng.data.ContactEmail;
import com.elnetro.peng.data.ContactIM;
import com.elnetro.peng.data.ContactPhone;
import com.elnetro.peng.data.ContactWebsite;
import com.elnetro.peng.util.GroupActionUtils;
import com.elnetro.peng.util.PengUtils;

public class MyFriendCardDetailActivity extends BaseActivity {

	
	private Button btnBack;

	private Button btnCard;
	
	/**
	 * Set by sendEmailTip before and after launching the mail app; when true, onActivityResult
	 * skips the "sent" toast for request 5.
	 */
	private boolean isSendEmailException = false;
	
	/**
	 * Read once from the launching intent; getMyFriendCardViews dereferences it right away, so the
	 * extra must be present.
	 */
	private Contact contact;
	
	/**
	 * Created only by showLoadDialog and dismissed when message 2001 arrives.
	 */
	private ProgressDialog loadDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_friend_card_detail_layout);
		
		Intent intent = getIntent();
		if(intent != null) {
				contact = (Contact) getIntent().getSerializableExtra("contact");
		}
				
		// Must follow setContentView, since every field is filled through findViewById on that
		// layout.
		getMyFriendCardViews();
		
		
		btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.default_anim, R.anim.out_to_up);
				
			}
		});
		
		btnCard = (Button) findViewById(R.id.visi);
		btnCard.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Cancelling only closes the dialog; confirming is the only path to
				// insertToContact.
				new AlertDialog.Builder(MyFriendCardDetailActivity.this).setTitle("提示")
				.setMessage("您确定要保存到手机通讯录吗？").setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						insertToContact();
					}
				}).show();
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.default_anim, R.anim.out_to_up);
	}
	
	/**
	 * Created as a field on the activity's main thread, so every case runs on the UI thread and
	 * may touch views.
	 */
	private Handler handler = new Handler() {
		
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 225:
				// msg.obj is the Integer code chosen by the icon listener, for example 2 after the
				// message icon is tapped.
				GroupActionUtils.callSystemActivity(MyFriendCardDetailActivity.this,handler,contact, (Integer)msg.obj);
				break;
			
			case 2000:
				// The same string in msg.obj is sent as both the map key and the screen title.
				Intent intent = new Intent(MyFriendCardDetailActivity.this,MyMapActivity.class);
				intent.putExtra("key", (String)msg.obj);
				intent.putExtra("title", (String)msg.obj);
				startActivity(intent);
				break;
			
			case 2001:
				dismissLoadDialog();
				String str = (String)msg.obj;
				// An empty or null text only closes the dialog, with no toast.
				if(!TextUtils.isEmpty(str)) {
					PengUtils.show(MyFriendCardDetailActivity.this.getApplicationContext(), str);
				}
				break;
				
			case 2002:
				sendEmailTip();
				break;
				
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		 super.onActivityResult(requestCode, resultCode, data); 
	        // Matches the request code used in sendEmailTip; resultCode is not checked, so the
	        // toast appears whenever the mail app returns and no launch error was recorded.
	        if(requestCode == 5){
	        	if(!isSendEmailException)
	        	Toast.makeText(this, "邮件发送完毕", Toast.LENGTH_SHORT).show();
	        }
	}

	private void sendEmailTip(){
		String mail = contact.getMail();
		// Falls back to the email list only when the single mail field is empty; with several
		// "work" entries the last one wins, e.g. a then b gives b.
		if(TextUtils.isEmpty(mail)){
			if(contact.getEmails()!=null&&contact.getEmails().size()>0){
				for(ContactEmail emailBean:contact.getEmails()){
					LogUtil.logD("BanditTest","mail:"+emailBean.getValue());
					if("work".equals(emailBean.getType())){
						mail = emailBean.getValue();
					}
				}
			}
		}
		
		if(TextUtils.isEmpty(mail)){
			Toast.makeText(MyFriendCardDetailActivity.this, "该名片未填写Email邮箱地址", Toast.LENGTH_SHORT).show();
		}else{
			try{
				// Reset before each attempt so a failure on an earlier tap does not hide the toast
				// for this one.
				isSendEmailException = false;
				Uri uri = Uri.parse("mailto:"+mail );  
		        Intent it = new Intent( Intent.ACTION_SENDTO, uri );
		        // Prefills the message body with blank lines followed by a signature line.
		        it.putExtra(Intent.EXTRA_TEXT, "\r\n\r\n\r\n@名片碰碰　http://www.cardapp.example\r\n");
		        startActivityForResult(it, 5);  
			}catch (Exception e) {
				isSendEmailException = true;
				Toast.makeText(MyFriendCardDetailActivity.this, "无法发送Email邮件", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * 名片详情页面，填充各字段并设置操作按钮
	 */
	private void getMyFriendCardViews(){
		
		// Only "private" cards with a local contact id read the avatar from the device contact
		// store; Long.parseLong throws if the id is not numeric.
		if(!TextUtils.isEmpty(contact.getContactid())&&"private".equals(contact.getType())){
			Bitmap bmp = ContactStoreSDK5.loadContactAvatar(getContentResolver(), Long.parseLong(contact.getContactid()));
			if(bmp!=null){
				aq.id(findViewById(R.id.card_detail_default_img)).image(bmp);
			}else{
				((ImageView)findViewById(R.id.card_detail_default_img)).setImageResource(R.drawable.card_detail_user_default_icon);
			}
		}else{
			// A missing URL or parent group id -10 both give the default icon; intValue requires
			// the group id to be non-null.
			if(TextUtils.isEmpty(contact.getAvatarurl())||contact.getParentGroupId().intValue()==-10){
				((ImageView)findViewById(R.id.card_detail_default_img)).setImageResource(R.drawable.card_detail_user_default_icon);
			}else{
				aq.id(findViewById(R.id.card_detail_default_img)).image(contact.getAvatarurl(), true, true);
			}
		}
		
		((TextView)findViewById(R.id.card_detail_user_name_input)).setText(contact.getDisplayName());
		if(contact.getPhones()!=null&&contact.getPhones().size()>0){
			for(ContactPhone contactPhoneBean:contact.getPhones()){
				// Each phone type fills its own field; if two entries share a type, the later one
				// overwrites the earlier.
				if("workmobile".equals(contactPhoneBean.getType())){
					((TextView)findViewById(R.id.card_detail_user_mobile_input)).setText(contactPhoneBean.getValue());
				}else if("workfax".equals(contactPhoneBean.getType())){
					((TextView)findViewById(R.id.card_detail_user_fax_input)).setText(contactPhoneBean.getValue());
				}else if("worktel".equals(contactPhoneBean.getType())){
					((TextView)findViewById(R.id.card_detail_user_tel_input)).setText(contactPhoneBean.getValue());
				}
			}
		}
		// The mobile field is still empty only when no "workmobile" entry was found, in which case
		// the default phone is shown instead.
		String mobile = ((TextView)findViewById(R.id.card_detail_user_mobile_input)).getText().toString();
		if(TextUtils.isEmpty(mobile)){
			((TextView)findViewById(R.id.card_detail_user_mobile_input)).setText(contact.getDefaultPhone());
		}
		
		if(contact.getEmails()!=null&&contact.getEmails().size()>0){
			for(ContactEmail contactEmailBean:contact.getEmails()){
				// As with phones, the last "work" email is the one displayed.
				if("work".equals(contactEmailBean.getType())){
					((TextView)findViewById(R.id.card_detail_user_email_input)).setText(contactEmailBean.getValue());
				}
			}
		}
		
		if(contact.getWebsites()!=null&&contact.getWebsites().size()>0){
			for(ContactWebsite contactWebsiteBean:contact.getWebsites()){
				if("work".equals(contactWebsiteBean.getType())){
					((TextView)findViewById(R.id.card_detail_user_web_addr_input)).setText(contactWebsiteBean.getValue());
				}
			}
		}
		
		// Only the first organization and, below, the first postal entry are shown; any others are
		// ignored.
		if(contact.getOrganizations()!=null&&contact.getOrganizations().size()>0){
			((TextView)findViewById(R.id.card_detail_user_job_input)).setText(contact.getOrganizations().get(0).getPosition());
			((TextView)findViewById(R.id.card_detail_user_company_input)).setText(contact.getOrganizations().get(0).getCompany());
			((TextView)findViewById(R.id.card_detail_user_department_input)).setText(contact.getOrganizations().get(0).getDepartment());
			((TextView)findViewById(R.id.card_detail_user_industry_input)).setText(contact.getOrganizations().get(0).getIndustry());
			((TextView)findViewById(R.id.card_detail_user_introduction_input)).setText(contact.getOrganizations().get(0).getDescription());
		}
		
		if(contact.getStructedPostals()!=null&&contact.getStructedPostals().size()>0){
			((TextView)findViewById(R.id.card_detail_user_zipcode_input)).setText(contact.getStructedPostals().get(0).getPostcode());
			((TextView)findViewById(R.id.card_detail_user_addr_input)).setText(contact.getStructedPostals().get(0).getAddress());
		}
		
		if(contact.getIms()!=null&&contact.getIms().size()>0){
			for(ContactIM contactImBean:contact.getIms()){
				// Only "qq" and "msn" entries are displayed; other IM types are skipped.
				if("qq".equals(contactImBean.getType())){
					((TextView)findViewById(R.id.card_detail_user_qq_input)).setText(contactImBean.getValue());
				}else if("msn".equals(contactImBean.getType())){
					((TextView)findViewById(R.id.card_detail_user_msn_input)).setText(contactImBean.getValue());
				}
			}
		}
		
		// One listener serves all six icons: mobile 1, message 2, landline 0, email 3, website 5,
		// address 4; an unmatched id keeps 0, the same code as landline.
		View.OnClickListener listener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int where = 0;
				switch (v.getId()) {
				
				case R.id.btn_card_detail_mobile_icon://手机
					where = 1;
					break;
					
				case R.id.btn_card_detail_message_icon://短信
					where = 2;
					break;
					
				case R.id.btn_card_detail_tel_icon://座机
					where = 0;
					break;
					
				case R.id.btn_card_detail_email_icon://邮件
					where = 3;
					break;
					
				case R.id.btn_card_detail_webside_icon://网址
					where = 5;
					break;
					
				case R.id.btn_card_detail_addr_icon://地址
					where = 4;
					break;

				default:
					break;
				}
				// 操作类型交给GroupActionUtils处理
				Message msg = new Message();
				msg.what = 225;
				msg.obj = where;
				handler.sendMessage(msg);
				
			}
		};
		
		findViewById(R.id.btn_card_detail_mobile_icon).setOnClickListener(listener);//手机
		findViewById(R.id.btn_card_detail_message_icon).setOnClickListener(listener);//短信
		findViewById(R.id.btn_card_detail_tel_icon).setOnClickListener(listener);//座机
		findViewById(R.id.btn_card_detail_email_icon).setOnClickListener(listener);//邮件
		findViewById(R.id.btn_card_detail_webside_icon).setOnClickListener(listener);//网址
		findViewById(R.id.btn_card_detail_addr_icon).setOnClickListener(listener);//地址
		
		//英文信息
		((TextView) findViewById(R.id.card_detail_user_en_pos_input)).setText(contact.getEnPosition());
		((TextView) findViewById(R.id.card_detail_user_en_name_input)).setText(contact.getEnDisplayName());
		((TextView) findViewById(R.id.card_detail_user_en_add_input)).setText(contact.getEnAddress());
		((TextView) findViewById(R.id.card_detail_user_en_co_input)).setText(contact.getEnCompany());
		((TextView) findViewById(R.id.card_detail_user_en_dept_input)).setText(contact.getEnDepartment());
		
	}
	
	/**
	 * The success toast is shown as soon as saveContact returns, with no check of its outcome.
	 */
	public void insertToContact()
	{
		ContentResolver resolver = getContentResolver();
		ContactHelper.saveContact(resolver, contact ,this);
    	Toast.makeText(this, "名片保存到通讯录成功", Toast.LENGTH_SHORT).show();
	}
	
	private void showLoadDialog(String tipInfo) {
		// A new dialog is built only when none is showing, so a call while one is visible keeps
		// the first message.
		if(loadDialog==null||!loadDialog.isShowing()){
			loadDialog = new ProgressDialog(this);
			loadDialog.setMessage(tipInfo);
			loadDialog.setCancelable(false);
			loadDialog.show();
		}
	}
	private void dismissLoadDialog(){
		// Does nothing when showLoadDialog was never called.
		if(loadDialog!=null){
			loadDialog.dismiss();
		}
	}
}
