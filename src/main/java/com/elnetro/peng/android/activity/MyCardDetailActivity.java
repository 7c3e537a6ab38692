/*
 * Lets the user view and edit their own business card. onCreate loads the stored card, or a blank
 * one, into the form. The avatar can be replaced by a camera capture or a gallery pick; either
 * image goes through the system crop and ends up in PengSettings.avatar. A confirmed save goes
 * through the handler to a worker thread that builds a new Contact from the form, stores it, makes
 * the stored copy the in-memory card and posts it with this handler. The handler's 102 and -102
 * cases then close the loading dialog and finish with RESULT_OK; back navigation finishes with
 * RESULT_CANCELED.
 */
package com.elnetro.peng.android.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.elnetro.peng.LogUtil;
import com.elnetro.peng.PengSettings;
import com.elnetro.peng.R;
import com.elnetro.peng.data.Contact;
import com.elnetro.peng.data.ContactEmail;
import com.elnetro.peng.data.ContactIM;
import com.elnetro.peng.data.ContactOrganization;
import com.elnetro.peng.data.ContactPhone;
import com.elnetro.peng.data.ContactStructedPostal;
import com.elnetro.peng.data.ContactWebsite;
import com.elnetro.peng.data.PostContactRecordResponse;
import com.elnetro.peng.http.CardPostUtils;
import com.elnetro.peng.model.ContactManager;
import com.elnetro.peng.util.ImageUtil;
import com.elnetro.peng.util.PengUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MyCardDetailActivity extends BaseActivity {

	/**
	 * Card the form was filled from: ContactManager's card at create time, or the stored card
	 * after a 102 reply. The save thread reads its style, avatar and avatar URL.
	 */
	private Contact contact;
	private Button btnBack;
	private Button btnCard;
	/**
	 * Content URI of the empty MediaStore row the camera writes into. callSysCamera sets it, and
	 * handlePhoto clears it in its finally block whatever the outcome.
	 */
	private Uri photoUri;

	/**
	 * File path read from that row's data column; it is used to hand the capture to the crop step.
	 */
	private String photoPath;

	private final static String IMAGE_UNSPECIFIED = "image/*";

	/**
	 * One loading dialog at a time. showLoadDialog only builds a new one when none is showing.
	 */
	private ProgressDialog progressDialog;

	/**
	 * Copied from the isUserSave argument of the latest saveBusinessCard call and read when
	 * message 102 arrives.
	 */
	private boolean showSavedToast = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_card_detail_layout);

		contact = ContactManager.getInstance().getMyCard();
		// 还没有自己的名片时(推荐职位前)从空白名片开始填写
		if (contact == null) {
			contact = new Contact();
		}
		LogUtil.logD("BanditTest", "getAvatarurl:" + contact.getAvatarurl());

		// Must run after the null check above, because it dereferences contact straight away.
		getMyCardViews();

		btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				 // Leaving here drops any edits in the form, since nothing is written until a
				 // confirmed save.
				 setResult(RESULT_CANCELED);
				MyCardDetailActivity.this.finish();
				MyCardDetailActivity.this.overridePendingTransition(
						R.anim.default_anim, R.anim.out_to_up);
			}
		});

		btnCard = (Button) findViewById(R.id.visi);
		btnCard.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// The negative button only closes the dialog. Only the positive button sends
				// message 31, so the save starts from the handler and not from inside the dialog
				// callback.
				new AlertDialog.Builder(MyCardDetailActivity.this)
						.setTitle("提示").setMessage("您确定要保存我的名片吗？")
						.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							}    
						})
						.setPositiveButton("确定",new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									handler.sendEmptyMessage(31);

								}
							}).show();

			}
		});
		
		
	}

	/**
	 * Built with no looper argument while the activity is constructed, so it is bound to that
	 * thread. Every case therefore runs there, including messages sent from the save thread. 31
	 * starts a save, 200 and 201 pick an avatar source, and 102 and -102 end the screen after a
	 * post.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Finishes with RESULT_OK but skips the toast and postContactCallBack. The stored card
			// keeps the avatar URL and time it was saved with.
			case -102:
				dismissLoadDialog();
				setResult(RESULT_OK);
				MyCardDetailActivity.this.finish();
				MyCardDetailActivity.this.overridePendingTransition(
						R.anim.default_anim, R.anim.out_to_up);
				break;

			// obj carries the PostContactRecordResponse. The toast shows only when the save was
			// user-initiated, and the reply is applied before the activity finishes.
			case 102:
				dismissLoadDialog();
				if (showSavedToast) {
					PengUtils.show(getApplicationContext(), "我的名片保存成功");
				}

				postContactCallBack(msg);
				setResult(RESULT_OK);
				MyCardDetailActivity.this.finish();
				MyCardDetailActivity.this.overridePendingTransition(
						R.anim.default_anim, R.anim.out_to_up);
				break;

			case 31:
				// The dialog is shown first because saveBusinessCard dismisses it itself when
				// validation fails. Otherwise it stays up until 102 or -102 arrives.
				showLoadDialog("正在保存...");
				saveBusinessCard(true);
				break;

			case 200:
				callSysCamera();
				break;

			case 201:
				// Picks from external images; the result comes back as request 2, which feeds the
				// crop step.
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						IMAGE_UNSPECIFIED);
				startActivityForResult(intent, 2);

				break;

			default:
				break;
			}
		};
	};

	/**
	 * Copies server values onto the stored card. With a null response or null data nothing is
	 * written. The avatar URL is replaced only when the reply has a non-empty one, while the
	 * update time is always taken.
	 */
	private void postContactCallBack(Message msg) {
		PostContactRecordResponse response = (PostContactRecordResponse) msg.obj;
		if (response != null && response.getData() != null) {
			// Re-reads the card from the manager so the URL and time land on the entity saved in
			// saveBusinessCard, not the one loaded in onCreate.
			contact = ContactManager.getInstance().getMyCard();
			if (!TextUtils.isEmpty(response.getData().getAvatarurl())) {
				contact.setAvatarurl(response.getData().getAvatarurl());
			}
			contact.setUpdatedtime(response.getData().getUpdatedtime());
			dbHelper.saveMyContact(contact, false);
			ContactManager.getInstance().getMyCard();
		}

	}

	/**
	 * Inserts an empty image row first so the camera writes the full-size photo to a known URI.
	 * Request 1's result is then read through photoUri, not the returned intent.
	 */
	private void callSysCamera() {
		final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// 下面这句指定调用相机拍照后的照片存储的路径
		ContentValues values = new ContentValues();
		photoUri = getContentResolver().insert(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);

		startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// resultCode is not consulted. Request 1 is the camera and always runs handlePhoto;
		// request 2 is the gallery pick; request 3 is the crop. Both 1 and 2 lead into the crop,
		// which returns as 3.
		switch (requestCode) {
		case 1:
			handlePhoto();
			break;

		case 2:
			if (data != null) {
				startPhotoZoom(data.getData(), 100, 100);
			}
			break;

		case 3:
			if (data != null) {
				Bundle extras = data.getExtras();
				if (extras != null) {
					// The cropped bitmap arrives under "data" because startPhotoZoom set
					// return-data.
					Bitmap temp=extras.getParcelable("data");
				    Bitmap photo=ImageUtil.zoomBitmap(temp, 100, 100);
				    temp.recycle();
				    System.gc();
					// Kept in the static avatar field, which the next save encodes into the card
					// and then clears. The view shows it at once, but nothing is stored until the
					// user confirms a save.
					PengSettings.avatar = photo;
					ImageView iv = (ImageView) findViewById(R.id.card_detail_default_img);
					if(iv!=null){
						iv.setImageBitmap(photo);
					}
					
				}

			}
			break;

		default:
			break;
		}
	};
	
	
	
	@Override
	public void onBackPressed() {
		// Ends the same way as the back button: no save, RESULT_CANCELED and the slide-out
		// animation.
		super.onBackPressed();
		setResult(RESULT_CANCELED);
		MyCardDetailActivity.this.finish();
		MyCardDetailActivity.this.overridePendingTransition(
				R.anim.default_anim, R.anim.out_to_up);
	};

	/**
	 * Turns the camera's MediaStore row into a file URI for the crop step. Any exception just
	 * returns. The finally block still closes the cursor and clears photoUri, so the next capture
	 * inserts a fresh row.
	 */
	private void handlePhoto() {
		 Cursor cursor = null;
		try {
			LogUtil.logD("BanditTest", "photoUri:" + photoUri);
			if (photoUri != null) {

		        ContentResolver cr = this.getContentResolver();
		        cursor = cr.query(photoUri, null, null, null, null);
		        if (cursor != null) {
					cursor.moveToFirst();
			        // The _data column holds the file path of the inserted image row.
			        photoPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
					LogUtil.logD("BanditTest", "path=" + photoPath);
			  
			        File picture=new File(photoPath);
			        
					// The crop is given a file URI built from the row's path, not the content URI
					// itself.
					startPhotoZoom(Uri.fromFile(picture),100,100);
					
					cursor.close();
		        }

			}
			
		} catch (Exception e) {
			return ;
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e2) {
				}
			}
			photoUri = null;
		}
	}

	/**
	 * Asks the system crop activity for a square (1:1) crop scaled to width by height; both
	 * callers pass 100 by 100. With return-data set, the bitmap comes back in the extras under
	 * request code 3.
	 */
	private void startPhotoZoom(Uri uri, int width, int height) {
		// 调用系统裁剪图片
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, IMAGE_UNSPECIFIED);
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", width);
		intent.putExtra("outputY", height);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 3);
	}

	private void getMyCardViews() {

		// With no avatar URL the bundled default icon is shown. Otherwise AQuery loads the URL
		// with both its memory and file caches enabled.
		if (TextUtils.isEmpty(contact.getAvatarurl())) {

			ImageView iv_detail_img = (ImageView) findViewById(R.id.card_detail_default_img);
	    	iv_detail_img.setImageResource(R.drawable.card_detail_user_default_icon);
		} else {
	    	aq.id(findViewById(R.id.card_detail_default_img)).image(contact.getAvatarurl(),true,true);
		}

		TextView name = (TextView) findViewById(R.id.card_detail_user_name_input);
		name.setText(contact.getDisplayName());
		String department = "";
		String industry = "";
		String description = "";
		// Only the first non-null organization supplies department, industry and description. For
		// example, with [null, A, B] the fields show A's values. The company field comes from
		// getDefaultCompany instead.
		if (contact.getOrganizations() != null) {
			for (int i = 0; i < contact.getOrganizations().size(); i++) {
				if (contact.getOrganizations().get(i) != null) {
					department = contact.getOrganizations().get(i)
							.getDepartment();
					industry = contact.getOrganizations().get(i).getIndustry();
					description = contact.getOrganizations().get(i)
							.getDescription();
					break;
				}
			}
		}

		TextView position = (TextView) findViewById(R.id.card_detail_user_job_input);
		position.setText(contact.getPosition());

		TextView company = (TextView) findViewById(R.id.card_detail_user_company_input);
		company.setText(contact.getDefaultCompany());

		TextView departmentView = (TextView) findViewById(R.id.card_detail_user_department_input);
		departmentView.setText(department);

		TextView industryView = (TextView) findViewById(R.id.card_detail_user_industry_input);
		industryView.setText(industry);

		TextView desc = (TextView) findViewById(R.id.card_detail_user_introduction_input);
		desc.setText(description);

		TextView mobile = (TextView) findViewById(R.id.card_detail_user_mobile_input);
		mobile.setText(contact.getDefaultPhone());

		TextView fax = (TextView) findViewById(R.id.card_detail_user_fax_input);
		fax.setText(contact.getFax());

		// This field shows getMobile(), while the mobile field above shows getDefaultPhone().
		TextView tel = (TextView) findViewById(R.id.card_detail_user_tel_input);
		tel.setText(contact.getMobile());

		TextView email = (TextView) findViewById(R.id.card_detail_user_email_input);
		email.setText(contact.getMail());

		TextView webAdd = (TextView) findViewById(R.id.card_detail_user_web_addr_input);
		webAdd.setText(contact.getWebsite());

		TextView address = (TextView) findViewById(R.id.card_detail_user_addr_input);
		address.setText(contact.getAddress());

		TextView zip = (TextView) findViewById(R.id.card_detail_user_zipcode_input);
		zip.setText(contact.getPostCode());

		String qq = "";
		String msn = "";
		if (contact.getIms() != null) {

			// The first qq and the first msn entry fill their fields. An entry with an empty value
			// leaves the slot open: with [qq:"", qq:"123"], the first sets qq to "" and the second
			// then sets it to "123". A qq entry arriving after qq is filled falls to the msn
			// branch and fails its type test.
			for (int i = 0; i < contact.getIms().size(); i++) {
				if ("".equals(qq) && contact.getIms().get(i) != null
						&& "qq".equals(contact.getIms().get(i).getType())) {
					qq = contact.getIms().get(i).getValue();
				} else if ("".equals(msn) && contact.getIms().get(i) != null
						&& "msn".equals(contact.getIms().get(i).getType())) {
					msn = contact.getIms().get(i).getValue();
				}

			}

		}

		TextView qqTextView = (TextView) findViewById(R.id.card_detail_user_qq_input);
		qqTextView.setText(qq);

		TextView msnTextView = (TextView) findViewById(R.id.card_detail_user_msn_input);
		msnTextView.setText(msn);

		TextView enPosition = (TextView) findViewById(R.id.card_detail_user_en_pos_input);
		enPosition.setText(contact.getEnPosition());

		TextView enName = (TextView) findViewById(R.id.card_detail_user_en_name_input);
		enName.setText(contact.getEnDisplayName());

		TextView enAddress = (TextView) findViewById(R.id.card_detail_user_en_add_input);
		enAddress.setText(contact.getEnAddress());

		TextView enCompany = (TextView) findViewById(R.id.card_detail_user_en_co_input);
		enCompany.setText(contact.getEnCompany());

		TextView enDepartment = (TextView) findViewById(R.id.card_detail_user_en_dept_input);
		enDepartment.setText(contact.getEnDepartment());

		ImageView userDefaultImage = (ImageView) findViewById(R.id.card_detail_default_img);
		// Tapping the avatar offers the choices in select_dialog_items. Index 0 sends 200
		// (camera), index 1 sends 201 (gallery), and any other index does nothing.
		userDefaultImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				new AlertDialog.Builder(MyCardDetailActivity.this)
						.setTitle(R.string.title)
						.setItems(R.array.select_dialog_items,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {

										if (which == 0) {
											// 使用相机作为头像
											handler.sendEmptyMessage(200);

										} else if (which == 1) {
											// 使用相册作为头像
											handler.sendEmptyMessage(201);

										}

									}
								}).show();

			}
		});

	}

	/**
	 * Builds a complete new card from the form and saves and posts it off the UI thread. When
	 * isUserSave is set, name and mobile are required and an empty one stops the save with an error on
	 * that field; isUserSave is also remembered to decide whether the success toast shows.
	 */
	public void saveBusinessCard(boolean isUserSave) {

		showSavedToast = isUserSave;

		final EditText busname = (EditText) findViewById(R.id.card_detail_user_name_input);
		final EditText mobile = (EditText) findViewById(R.id.card_detail_user_mobile_input);

		// Validation runs on the calling thread before any work starts, and only for user saves. A
		// non-user save proceeds even when both fields are blank.
		if (busname.getText().toString().equals("") && isUserSave) {
			busname.requestFocus();
			busname.setError("姓名不能为空");
			dismissLoadDialog();
		} else if (mobile.getText().toString().equals("") && isUserSave) {
			mobile.requestFocus();
			mobile.setError("手机号不能为空");
			dismissLoadDialog();
		} else {
			new Thread() {

				@Override
				public void run() {

					// The worker thread prepares a Looper so the post call below, which is handed
					// the UI handler, can run from a thread with a message queue; the loop is quit
					// before it starts, so it returns once the due messages are handled and the
					// thread ends after the post.
					Looper.prepare();
	
					// A new entity is built instead of editing contact. Of the old card, only
					// style, avatar and avatar URL carry over; everything else comes from the
					// form.
					Contact entity = new Contact();
					entity.setMyBusinessCard(true);
					entity.setImei(PengSettings.imei);
					entity.setDeviceid(PengSettings.imei);
					entity.setOs("android");
					entity.setOsversion("4.3.0");
					entity.setDevice(android.os.Build.MODEL);
					entity.setType("my");
					entity.setStyle(contact.getStyle());
					entity.setCreated(System.currentTimeMillis());
					entity.setUuid(PengSettings.uuid);
					// A pending cropped avatar wins and is encoded as a string. Clearing it means
					// later saves fall back to the card's existing avatar.
					if (PengSettings.avatar != null) {
						entity.setAvatar(PengSettings.bitmaptoString(PengSettings.avatar));
						PengSettings.avatar =null;
					} else {
						entity.setAvatar(contact.getAvatar()); 
					}

					// Name and default phone are set only when non-empty, so a non-user save can
					// leave them unset.
					if (!TextUtils.isEmpty(busname.getText().toString())) {
						entity.setDisplayName(busname.getText().toString());
					}

					if (!TextUtils.isEmpty(mobile.getText().toString())) {
						entity.setDefaultPhone(mobile.getText().toString()); // 手机号,必填
					}
					EditText job = (EditText) findViewById(R.id.card_detail_user_job_input);
					entity.setPosition(job.getText().toString()); // 职位
					EditText address = (EditText) findViewById(R.id.card_detail_user_addr_input);
					entity.setAddress(address.getText().toString());
					EditText enaddress = (EditText) findViewById(R.id.card_detail_user_en_add_input);
					entity.setEnAddress(enaddress.getText().toString());
					EditText encompany = (EditText) findViewById(R.id.card_detail_user_en_co_input);
					entity.setEnCompany(encompany.getText().toString());
					EditText endept = (EditText) findViewById(R.id.card_detail_user_en_dept_input);
					entity.setEnDepartment(endept.getText().toString());
					EditText enname = (EditText) findViewById(R.id.card_detail_user_en_name_input);
					entity.setEnDisplayName(enname.getText().toString());
					EditText enpos = (EditText) findViewById(R.id.card_detail_user_en_pos_input);
					entity.setEnPosition(enpos.getText().toString());

					// Always exactly two IM entries, qq then msn, even when blank. getMyCardViews
					// reads them back by type.
					List<ContactIM> imList = new ArrayList<ContactIM>();
					ContactIM contactIM = new ContactIM();
					contactIM.setType("qq");
					EditText qq = (EditText) findViewById(R.id.card_detail_user_qq_input);
					contactIM.setValue(qq.getText().toString());
					imList.add(contactIM);

					ContactIM contactIM1 = new ContactIM();
					contactIM1.setType("msn");
					EditText msn = (EditText) findViewById(R.id.card_detail_user_msn_input);
					contactIM1.setValue(msn.getText().toString());
					imList.add(contactIM1);

					entity.setIms(imList);

					List<ContactEmail> emailList = new ArrayList<ContactEmail>();
					ContactEmail contactEmail = new ContactEmail();
					contactEmail.setType("work");
					EditText email = (EditText) findViewById(R.id.card_detail_user_email_input);
					contactEmail.setValue(email.getText().toString());
					emailList.add(contactEmail);

					entity.setEmails(emailList);

					List<ContactOrganization> organizations = new ArrayList<ContactOrganization>();
					// A single work organization. The job field is written both here and to the
					// card's own position.
					ContactOrganization contactOrg = new ContactOrganization();
					EditText company = (EditText) findViewById(R.id.card_detail_user_company_input);
					contactOrg.setCompany(company.getText().toString());
					EditText depart = (EditText) findViewById(R.id.card_detail_user_department_input);
					contactOrg.setDepartment(depart.getText().toString());
					EditText orgPosition = (EditText) findViewById(R.id.card_detail_user_job_input);
					contactOrg.setPosition(orgPosition.getText().toString());
					contactOrg.setType("work");
					EditText industry = (EditText) findViewById(R.id.card_detail_user_industry_input);
					contactOrg.setIndustry(industry.getText().toString());
					EditText desc = (EditText) findViewById(R.id.card_detail_user_introduction_input);
					contactOrg.setDescription(desc.getText().toString());

					organizations.add(contactOrg);

					entity.setOrganizations(organizations);

					List<ContactStructedPostal> structedPostals = new ArrayList<ContactStructedPostal>();
					ContactStructedPostal contactPostal = new ContactStructedPostal();
					EditText postcode = (EditText) findViewById(R.id.card_detail_user_zipcode_input);
					contactPostal.setPostcode(postcode.getText().toString());
					contactPostal.setType("work");
					EditText contactAddress = (EditText) findViewById(R.id.card_detail_user_addr_input);
					contactPostal
							.setAddress(contactAddress.getText().toString());

					structedPostals.add(contactPostal);

					entity.setStructedPostals(structedPostals);

					List<ContactWebsite> websites = new ArrayList<ContactWebsite>();
					ContactWebsite website = new ContactWebsite();
					website.setType("work");
					EditText web = (EditText) findViewById(R.id.card_detail_user_web_addr_input);
					website.setValue(web.getText().toString());

					websites.add(website);

					entity.setWebsites(websites);

					// Three phones in a fixed order: workmobile (the mobile field again), workfax
					// and worktel.
					List<ContactPhone> phoneList = new ArrayList<ContactPhone>();
					ContactPhone phone = new ContactPhone();
					phone.setType("workmobile");
					phone.setValue(mobile.getText().toString());
					phoneList.add(phone);

					ContactPhone fax = new ContactPhone();
					fax.setType("workfax");
					EditText faxs = (EditText) findViewById(R.id.card_detail_user_fax_input);
					fax.setValue(faxs.getText().toString());

					phoneList.add(fax);

					ContactPhone tel = new ContactPhone();
					tel.setType("worktel");
					EditText tels = (EditText) findViewById(R.id.card_detail_user_tel_input);
					tel.setValue(tels.getText().toString());

					phoneList.add(tel);

					entity.setPhones(phoneList);
					entity.setGroupId(1);
					entity.setParentGroupId(0);

					// The form has no way to edit the avatar URL, so the current one is carried
					// over. A later 102 reply may replace it.
					if (MyCardDetailActivity.this.contact != null  && !TextUtils.isEmpty(MyCardDetailActivity.this.contact.getAvatarurl())) {
						entity.setAvatarurl(MyCardDetailActivity.this.contact.getAvatarurl());
					}
					
					// The stored card, with what the store takes from the lists (company, mail,
					// website), replaces the in-memory card before posting, so the post sends and
					// home shows exactly what was stored.
					dbHelper.saveMyContact(entity, true);
					ContactManager.getInstance().setMyCard(dbHelper.getMyContact());

					// Posts the card just read back from the store. Because this handler is passed
					// in, its 102 and -102 cases run on the UI thread.
					CardPostUtils.doPostContactRecord(handler, ContactManager
							.getInstance().getMyCard(), 0, 0);
					Looper.myLooper().quitSafely();
					Looper.loop();

				}

			}.start();

		}

	}
	
	private void showLoadDialog(String tipInfo) {
		// Does nothing while a dialog is already showing, so the first message text stays.
		if (progressDialog == null || !progressDialog.isShowing()) {
			progressDialog = new ProgressDialog(MyCardDetailActivity.this);
			progressDialog.setMessage(tipInfo);
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
	}

	private void dismissLoadDialog() {
		// Safe to call when no dialog was ever shown; validation failures rely on this.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

}
