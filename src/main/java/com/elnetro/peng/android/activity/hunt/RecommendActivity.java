/*
 * Recommends a contact from the phone book for the job passed in the "jobSearchData" extra. The
 * contact picker opens right away, and the picked contact fills the name and phone fields, with a
 * choice dialog when there are several numbers. The recommend button checks the fields, then needs
 * the user's own card from ContactManager. If there is no card it opens MyCardDetailActivity and
 * tries again when that returns. It then sends a RecommendRequest through RecommendAsyncTask, and
 * the handler shows the result and offers to send the contact an SMS.
 */
package com.elnetro.peng.android.activity.hunt;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.elnetro.peng.PengSettings;
import com.elnetro.peng.R;
import com.elnetro.peng.android.activity.BaseActivity;
import com.elnetro.peng.android.activity.MyCardDetailActivity;
import com.elnetro.peng.data.Contact;
import com.elnetro.peng.data.ContactPhone;
import com.elnetro.peng.data.hunt.JobSearchData;
import com.elnetro.peng.data.hunt.RecommendRequest;
import com.elnetro.peng.data.hunt.Recommends;
import com.elnetro.peng.model.ContactManager;
import com.elnetro.peng.task.hunt.RecommendAsyncTask;

import java.util.ArrayList;
import java.util.List;

public class RecommendActivity extends BaseActivity {
	/**
	 * These request codes let onActivityResult tell a contact pick apart from the return of the
	 * own-card screen.
	 */
	private final int REQUEST_CODE_PICK_CONTACT = 1;
	private final int REQUEST_CODE_SAVE_MY_CONTACT = 2;

	private EditText nameEditText;
	private EditText mobileEditText;
	private ProgressDialog progressDialog;

	private String myMame;
	private String recommendName;
	private String recommendMobile;
	private JobSearchData jobSearchData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// jobSearchData is later used without a null check for the company name, job name and
		// position id, so the launching intent has to supply it.
		jobSearchData = (JobSearchData) getIntent().getSerializableExtra(
				"jobSearchData");
		this.setContentView(R.layout.recommend_ui);

		((TextView) findViewById(R.id.title)).setText("推        荐");
		Button backButton = (Button) findViewById(R.id.btn_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Button okButton = (Button) findViewById(R.id.visi);
		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_PICK,
						ContactsContract.Contacts.CONTENT_URI);
				startActivityForResult(intent, REQUEST_CODE_PICK_CONTACT);
			}

		});
		initView();
		Button recommendButton = (Button) findViewById(R.id.ok_button);
		recommendButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				recommendJob();
			}
		});

		// The picker opens at start so the user begins by choosing a contact; the visi button
		// opens it again.
		Intent intent = new Intent(Intent.ACTION_PICK,
				ContactsContract.Contacts.CONTENT_URI);
		startActivityForResult(intent, REQUEST_CODE_PICK_CONTACT);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK are dropped. After the own-card screen, recommendJob runs
		// again, so validation and the card check repeat, and the prompt comes back if there is
		// still no card.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_PICK_CONTACT:
				Uri contactData = data.getData();
				initInputData(contactData.toString());
				break;
			case REQUEST_CODE_SAVE_MY_CONTACT:
				recommendJob();
				break;
			default:
				break;
			}
		}
	}

	private void initView() {
		nameEditText = (EditText) findViewById(R.id.name);
		mobileEditText = (EditText) findViewById(R.id.mobile);
	}

	/**
	 * A null contact, from an empty cursor, leaves both fields unchanged. A contact with no phones
	 * fills only the name.
	 */
	private void initInputData(String contactURI) {
		Contact contact = getContact(this.getContentResolver(), contactURI);
		if (contact != null) {
			nameEditText.setText(contact.getDisplayName());
			final List<ContactPhone> list = contact.getPhones();
			int size = list.size();
			if (size > 0) {
				if (size == 1) {
					// 只有一个电话时不用弹出提示框
					ContactPhone contactPhone = list.get(0);
					mobileEditText.setText(contactPhone.getValue());
				} else {
					// 多个电话让用户进行选择
					final String[] items = new String[size];
					// items keeps the same order as list, so the dialog's which index points
					// straight to that phone's number.
					for (int i = 0; i < size; i++) {
						ContactPhone contactPhone = list.get(i);
						items[i] = contactPhone.getValue();
					}
					(new AlertDialog.Builder(this)).setTitle("请选择电话")
							.setCancelable(false).setItems(items,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.cancel();
											String value = items[which];
											mobileEditText.setText(value);
										}
									}).show();
				}
			}
		}
	}

	/**
	 * The checks run in order: name, then mobile, then own card. Only the first empty field gets
	 * an error. The values read here are kept in fields for the request, the success message and
	 * the SMS.
	 */
	private void recommendJob() {
		recommendName = nameEditText.getText().toString();
		if (TextUtils.isEmpty(recommendName)) {
			nameEditText.setError("被推荐人姓名不能为空");
		} else {
			recommendMobile = mobileEditText.getText().toString();
			if (TextUtils.isEmpty(recommendMobile)) {
				mobileEditText.setError("被推荐人电话不能为空");
			} else {
				Contact myContact = ContactManager.getInstance().getMyCard();
				if (myContact == null) {
					(new AlertDialog.Builder(this))
							.setTitle("提示")
							.setMessage("为了后续的赏金发放，请填写你的联系方式")
							.setCancelable(false)
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											Intent intent = new Intent(
													RecommendActivity.this,
													MyCardDetailActivity.class);
											startActivityForResult(intent, REQUEST_CODE_SAVE_MY_CONTACT);
										}
									}).show();
				} else {
					// The company name and the job name come from the job passed in at launch.
					runRequst(jobSearchData.getCompanyname(),
							jobSearchData.getName());
				}
			}
		}
	}

	/**
	 * The progress dialog cannot be cancelled and stays up until the handler dismisses it.
	 */
	private void runRequst(String company, String job) {
		progressDialog = new ProgressDialog(this);
		progressDialog.setCancelable(false);
		progressDialog.setMessage("推荐职位...");
		progressDialog.show();

		// recommendJob calls this only after getMyCard returned non-null, so contact is expected
		// to be present here.
		Contact contact = ContactManager.getInstance().getMyCard();
		RecommendRequest recommendRequest = new RecommendRequest();
		recommendRequest.setImei(PengSettings.imei);
		recommendRequest.setDevice(PengSettings.model);
		recommendRequest.setOs("android");
		recommendRequest.setVersion("4.3.0");
		recommendRequest.setName(contact.getDisplayName());
		recommendRequest.setMobile(contact.getDefaultPhone());
		recommendRequest.setCompany(company);
		recommendRequest.setPosition(job);
		recommendRequest.setPositionid(jobSearchData.getPositionid());
		// The request always holds exactly one Recommends entry, built from the name and mobile
		// fields.
		List<Recommends> list = new ArrayList<Recommends>();
		Recommends recommends = new Recommends();
		recommends.setName(recommendName);
		recommends.setMobile(recommendMobile);
		list.add(recommends);

		recommendRequest.setRecommends(list);

		// The task reports back only through handler, using the message codes below.
		new RecommendAsyncTask(handler).execute(recommendRequest);
	}

	/**
	 * These are values of msg.what; for the fail code, msg.obj carries a String that is shown to
	 * the user as is.
	 */
	private static final int MSG_REG_RECOMMEND_SUCCESS = 0;
	private static final int MSG_REG_RECOMMEND_FAIL = 1;
	private static final int MSG_REG_NETWORKERROR = -1;

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// The progress dialog is dismissed for every message, including unknown codes, before
			// the message is handled.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			switch (msg.what) {
			case MSG_REG_NETWORKERROR:
				Toast.makeText(getApplicationContext(), "网络连接异常",
						Toast.LENGTH_LONG).show();
				break;
			case MSG_REG_RECOMMEND_SUCCESS:
				recommendResult();
				break;
			case MSG_REG_RECOMMEND_FAIL:
				Toast.makeText(getApplicationContext(), (String) msg.obj,
						Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * The positive button closes the activity. The negative button opens an SMS composer addressed
	 * to recommendMobile through an smsto: URI, with the text preset through the "sms_body" extra.
	 * If startActivity throws, for example because no app handles ACTION_SENDTO, a short toast is
	 * shown and the activity stays open.
	 */
	private void recommendResult() {
		(new AlertDialog.Builder(this))
				.setTitle("提示")
				.setMessage(
						"您已成功推荐" + recommendName + "，我们的招聘顾问会迅速和他取得联系。您是否愿意发送一条短信提示他呢？")
				.setCancelable(false)
				.setPositiveButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				})
				.setNegativeButton("发送短信",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								/**
								 * 调用发短信界面
								 */
								try
								{
									String msgBody = "我在\"人人猎头\"上推荐你申请"
											+ jobSearchData.getCompanyname()
											+ "的" + jobSearchData.getName()
											+ "职位，稍后人人猎头人才顾问会联系你";
									Uri smsToUri = Uri.parse("smsto:"+recommendMobile);
									Intent intent = new Intent(Intent.ACTION_SENDTO,smsToUri);
									intent.putExtra("sms_body", msgBody);
									startActivity(intent);
								}				
								catch(Exception e)
								{									
									Toast.makeText(RecommendActivity.this,
											"无法发送短信",
									Toast.LENGTH_SHORT).show();
								}
							}
		}).show();

	}

	/**
	 * The contact row is read for its _id, display name and has-phone flag, and its cursor is
	 * closed before the phone query. Phones are then queried by CONTACT_ID and sorted by TYPE
	 * descending. For example, a contact with TYPE_MOBILE (2) and TYPE_HOME (1) lists the mobile
	 * first, so it also comes first in the choice dialog. The result is null only when the contact
	 * cursor is empty.
	 */
	private Contact getContact(ContentResolver cr, String contactUri) {
		Contact contact = null;
		List<ContactPhone> phones = new ArrayList<ContactPhone>();
		Cursor contactCursor = cr.query(Uri.parse(contactUri), null, null,
				null, null);
		if (contactCursor.moveToFirst()) {
			long contactid = contactCursor.getLong(contactCursor
					.getColumnIndex("_id"));
			String idResults = contactCursor.getString(contactCursor
					.getColumnIndex("_id"));
			String name = contactCursor
					.getString(contactCursor
							.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));
			String HasPhone = contactCursor
					.getString(contactCursor
							.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
			// The flag is changed to a "true" or "false" string so Boolean.parseBoolean can read
			// it: "1" becomes true and any other value becomes false.
			if (HasPhone.equalsIgnoreCase("1")) {
				HasPhone = "true";
			} else {
				HasPhone = "false";
			}

			contactCursor.close();
			contactCursor = null;

			if (Boolean.parseBoolean(HasPhone)) {
				// You know it has a number so now query it like this
				Cursor phones_cursor = cr.query(
						ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
						null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID
								+ " = " + idResults, null,
						ContactsContract.CommonDataKinds.Phone.TYPE + " DESC ");

				while (phones_cursor.moveToNext()) {
					String number = phones_cursor
							.getString(phones_cursor
									.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
					// Null numbers become empty strings and are then skipped, so phones holds only
					// non-empty numbers.
					if (number == null) {
						number = "";
					}
					if (!TextUtils.isEmpty(number)) {
						int type = phones_cursor
								.getInt(phones_cursor
										.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
						// number是电话号码，type是电话类型，系统提供，type
						// ==1,home;type
						// ==2,mobile;type==3,work;type==17,workmobile.
						ContactPhone contactPhone = new ContactPhone();
						contactPhone.setValue(number);
						switch (type) {
						case ContactsContract.CommonDataKinds.Phone.TYPE_HOME: // 住宅电话
							contactPhone.setType("hometel");
							phones.add(contactPhone);
							break;
						case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE: // 手机
							contactPhone.setType("mobile");
							phones.add(contactPhone);
							break;
						case ContactsContract.CommonDataKinds.Phone.TYPE_WORK: // 工作座机
							contactPhone.setType("worktel");
							phones.add(contactPhone);
							break;
						// TYPE_FAX_WORK falls through to the TYPE_FAX_HOME break, so neither kind
						// of fax number is added to phones.
						case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK:

						case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME: // 住宅传真
							break;
						case ContactsContract.CommonDataKinds.Phone.TYPE_WORK_MOBILE:
							contactPhone.setType("workmobile");
							phones.add(contactPhone);
							break;
						case ContactsContract.CommonDataKinds.Phone.TYPE_COMPANY_MAIN:
							contactPhone.setType("companytel");
							phones.add(contactPhone);
							break;
						// Every type not named above is kept and labelled "other".
						default:
							contactPhone.setType("other");
							phones.add(contactPhone);
							break;
						}
					}
				}

				if (phones_cursor != null) {
					phones_cursor.close();
					phones_cursor = null;
				}
			}

			// A Contact is returned even when phones is empty, and the name falls back to an empty
			// string so setText never gets null.
			contact = new Contact();
			if (name == null) {
				name = "";
			}
			contact.setDisplayName(name);
			contact.setPhones(phones);
		} else {
			contactCursor.close();
		}

		return contact;
	}

}
