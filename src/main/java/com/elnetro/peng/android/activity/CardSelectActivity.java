/*
 * Lets the user pick contacts from a list passed in the intent and then act on the picked ones,
 * chosen by the "flag" extra: "0" group SMS, "1" group email, "2" save to the phone's contacts,
 * "3" and "4" add to or remove from a custom group. onCreate filters the incoming list by flag
 * into cardsList and sets the title count. showCards then binds the list, and row clicks record
 * each row's state in the static CardsListAdapter.isSelected map, keyed by position in cardsList.
 * The confirm button splits cardsList into selected and unselected rows. It then either starts an
 * SMS or email intent, or starts a worker thread that reports back through the handler's message
 * codes, which close dialogs, set PengSettings flags and finish the activity.
 */
package com.elnetro.peng.android.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elnetro.peng.LogUtil;
import com.elnetro.peng.PengSettings;
import com.elnetro.peng.R;
import com.elnetro.peng.adapter.CardsListAdapter;
import com.elnetro.peng.contact.ContactStoreSDK5;
import com.elnetro.peng.data.BasicContact;
import com.elnetro.peng.data.Contact;
import com.elnetro.peng.data.ContactEmail;
import com.elnetro.peng.model.ContactManager;
import com.elnetro.peng.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 名片选择界面
 */
public class CardSelectActivity extends BaseActivity {

	private String flag;// 标志操作类型：短信、邮件、存入通讯录、添加或移除组成员
	private Button btnChooseAll, btnBack;// 确定、返回
	private List<BasicContact> cardsList, selectCardsList, leftCardsList;// 成员名称、选中的成员、未选择的成员
	private TextView title;// 标题栏文字
	private int sendCount;// 群发人数
	private ListView myListView;// 联系人列表控件
	private AutoCompleteTextView autoCompleteTextView;
	private ProgressDialog progressDialog = null;
	CustomProgressDialog customProgressDialog = null;
	private String groupName;// 组名称（自定义分组时用到）
	private Contact parentGroupContact;
	private Contact myContact = null;

	/**
	 * Checked-row count used only for flags 3 and 4; it starts at 0 and each row click adds or
	 * subtracts one.
	 */
	private int groupCheckedCount = 0;
	private int progressPercent = 0;// 存入通讯录的进度百分比

	/**
	 * Used by isValidPhone with matches(), so the whole phone string must fit the pattern, not
	 * just part of it.
	 */
	private static String regEx_phone = "[(^(\\+)?)|(^(\\d+))][0-9-\\s]{0,}\\d+$";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.card_select_layout);
		
		// My card, used in flags 0 to 2 to leave my own entry out of the list by uuid and, for SMS
		// and saving, by phone.
		myContact = ContactManager.getInstance().getMyCard();

		Intent intent = getIntent();
		if (intent != null) {
			// 取得标记
			flag = intent.getStringExtra("flag");
			cardsList = new ArrayList<BasicContact>();
			// When the extra is null or empty, cardsList stays empty and the check further down
			// shows a toast and finishes without showing a list.
			List<BasicContact> list = (List<BasicContact>) intent.getSerializableExtra("contactList");
			title = (TextView) findViewById(R.id.title);
			if (list != null && !list.isEmpty()) {
				// 我要群发短信
				if ("0".equals(flag)) {
					StringBuffer tel = new StringBuffer();
					for (BasicContact contact : list) {
						// Null contacts and phones that fail isValidPhone are dropped before any
						// other check.
						if (contact != null && isValidPhone(contact.getDefaultPhone())) {
							
							// With no card of my own, or one with an empty uuid, no contact is
							// excluded by uuid.
							if(myContact == null 
									|| TextUtils.isEmpty(myContact.getUuid())
									|| !myContact.getUuid().equals(contact.getUuid())) {
								
								// Keeps a contact only if its phone differs from both my card and
								// the first my-card, and is not already in tel. The check looks for
								// the whole ";"-ended number, so a number that only appears inside an
								// earlier one (for example 1234 after 51234) is kept.
								if (!TextUtils.isEmpty(contact.getDefaultPhone())
										&& (myContact == null || !contact.getDefaultPhone().equals(myContact.getDefaultPhone()))
										&& !TextUtils.isEmpty(contact.getDefaultPhone()) && //
										!contact.getDefaultPhone().equals(ContactManager.getInstance().getFirstMyCard().getDefaultPhone())
										&& (";" + tel).indexOf(";" + contact.getDefaultPhone() + ";") == -1) {
									tel.append(contact.getDefaultPhone()).append(";");
									cardsList.add(contact);
								}
							}
						}
					}
					// The count is taken after filtering, so it shows only the numbers that
					// survived.
					title.setText("群发短信" + "(" + cardsList.size() + ")");
				}
				// 我要群发邮件
				else if ("1".equals(flag)) {
					// First email of the first my-card; it stays null when that card has no
					// emails, and then no address is excluded for matching it.
					String myCardEmail = null;
					Contact myCard = ContactManager.getInstance().getFirstMyCard();
					List<ContactEmail> myEmailList = myCard.getEmails();
					if (myEmailList != null && myEmailList.size() > 0) {
						ContactEmail contactEmail = myEmailList.get(0);
						if (contactEmail != null)
							myCardEmail = contactEmail.getValue();
					}

					StringBuffer emails = new StringBuffer();
					if (list != null && !list.isEmpty()) {
						String emailValue;
						HashSet<String> set = new HashSet<String>();
						for (BasicContact contact : list) {
							if(myContact == null 
									|| TextUtils.isEmpty(myContact.getUuid())
									|| !myContact.getUuid().equals(contact.getUuid())) {
								
								emailValue = contact.getEmail();
								if (!TextUtils.isEmpty(emailValue) && checkEmail(emailValue)
										&& !emailValue.equals(myCardEmail) && !set.contains(emailValue)) {
									emails.append(emailValue).append(";");
									set.add(emailValue);
									cardsList.add(contact);
								}
							}
						}
					}
					title.setText("群发邮件" + "(" + cardsList.size() + ")");
				}
				// 我要存入通讯录
				else if ("2".equals(flag)) {
					// Holds "name;phone;" pairs. A contact is dropped when its name or its phone
					// already appears as a whole entry. For example, with taken "Li;123;", a later
					// Li with phone 456 is dropped because ";Li;" is found.
					StringBuffer taken = new StringBuffer();
					for (BasicContact contact : list) {
						if(contact == null){
							continue;
						}
						
						if(myContact == null 
								|| TextUtils.isEmpty(myContact.getUuid())
								|| !myContact.getUuid().equals(contact.getUuid())) {
							
							if (contact != null && !TextUtils.isEmpty(contact.getDefaultPhone())
									&& (myContact == null || !contact.getDefaultPhone().equals(myContact.getDefaultPhone())) //
									&& !TextUtils.isEmpty(contact.getDisplayName()) && !TextUtils.isEmpty(contact.getDefaultPhone())
									&& (";" + taken).indexOf(";" + contact.getDisplayName() + ";") == -1 && (";" + taken).indexOf(";" + contact.getDefaultPhone() + ";") == -1) {
								taken.append(contact.getDisplayName()).append(";").append(contact.getDefaultPhone()).append(";");
								cardsList.add(contact);
							}
						}
					}
					title.setText("存入通讯录" + "(" + cardsList.size() + ")");
				}
				// 添加成员
				else if ("3".equals(flag)) {
					groupName = intent.getStringExtra("groupName");
					// Group add and remove take the incoming list unfiltered, so no row is
					// excluded.
					cardsList.addAll(list);
					title.setText("添加组成员" + "(0)");
				}
				// 移除成员
				else if ("4".equals(flag)) {
					groupName = intent.getStringExtra("groupName");
					cardsList.addAll(list);
					title.setText("移除组成员" + "(0)");
				}

				// For flags 0 to 2 every row starts counted, so the title count begins at the list
				// size and each click changes it by one; flags 3 and 4 count through groupCheckedCount from 0
				// instead.
				sendCount = cardsList.size();
			}
		}
		// Both lists are cleared and refilled on every confirm click.
		selectCardsList = new ArrayList<BasicContact>();// 选中的成员
		leftCardsList = new ArrayList<BasicContact>();// 未选中的成员

		// 确定按钮：根据选中的成员执行相应操作
		btnChooseAll = (Button) findViewById(R.id.visi);
		btnChooseAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectCardsList.clear();
				leftCardsList.clear();
				// Indexes cardsList and isSelected by list position, which relies on the adapter
				// being built over cardsList so that positions line up.
				for (int i = 0; i < myListView.getCount(); i++) {
					if (CardsListAdapter.isSelected.get(i)) {
						BasicContact con = cardsList.get(i);
						selectCardsList.add(con);
					} else {
						BasicContact con = cardsList.get(i);
						leftCardsList.add(con);
					}
				}

				// With nothing checked, no action runs and only a toast is shown.
				if (selectCardsList != null && selectCardsList.size() >= 1) {
					if ("0".equals(flag)) {
						// SMS and email finish right after starting the external intent; flags 2
						// to 4 finish later, from the handler, once their thread is done.
						sendMsg(selectCardsList);
						finish();
						overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
					} // 群发邮件
					else if ("1".equals(flag)) {
						sendEmail(selectCardsList);
						finish();
						overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
					} // 存入通讯录
					else if ("2".equals(flag)) {
						// Shows progress as a percentage; message 100 from the worker thread
						// updates it and message 0 dismisses it.
						customProgressDialog = new CustomProgressDialog(CardSelectActivity.this);
						customProgressDialog.setInfo("请稍等..." + "0%");
						customProgressDialog.show();
						saveToPhoneContactList();
					} // 添加分组成员
					else if ("3".equals(flag)) {
						// Not cancelable, so it stays up until the worker thread sends message 1
						// or 2.
						progressDialog = new ProgressDialog(CardSelectActivity.this);
						progressDialog.setMessage("添加组成员，请稍后...");
						progressDialog.setCancelable(false);
						progressDialog.show();
						saveBasicAndContactList();
					}
					// 移除分组成员
					else if ("4".equals(flag)) {
						progressDialog = new ProgressDialog(CardSelectActivity.this);
						progressDialog.setMessage("移除组成员，请稍后...");
						progressDialog.setCancelable(false);
						progressDialog.show();
						removeBasicAndContactList();
					}
				} else {
					Toast.makeText(getApplicationContext(), "请选择联系人", 2000).show();
				}
			}
		});

		// 返回键
		btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.default_anim, R.anim.out_to_up);
			}
		});

		// When filtering leaves nothing, a toast is shown for flags 0 to 2 only, and every flag
		// finishes without showing the list.
		if (cardsList != null && cardsList.size() >= 1) {
			// 显示联系人列表
			showCards();
		} else {
			if ("0".equals(flag)) {
				Toast.makeText(getApplicationContext(), "无成员可发送短信", 2000).show();
			}
			// 群发邮件
			else if ("1".equals(flag)) {
				Toast.makeText(getApplicationContext(), "无成员可发送邮件", 2000).show();
			}
			// 存入通讯录
			else if ("2".equals(flag)) {
				Toast.makeText(getApplicationContext(), "无成员可保存到手机通讯录", 2000).show();
			}
			finish();
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

		}

	}

	/**
	 * 保存选中的名片到手机通讯录
	 */
	private void saveToPhoneContactList() {
		// Worker thread. Each selected card is looked up as a full Contact by uuid, parent group
		// id and group uuid. Cards with no match are skipped but still counted in the progress.
		new Thread() {
			@Override
			public void run() {

				if (selectCardsList != null && !selectCardsList.isEmpty()) {
					progressPercent = 0;
					int progress = 0;
					int size = selectCardsList.size();
					Contact temContact = null;
					for (BasicContact bc : selectCardsList) {
						temContact = dbHelper.getContactByUuid(bc.getUuid(), bc.getParentGroupId(), bc.getGroupUuid());
						if (temContact != null) {
							// 将名片存入手机通讯录中
							ContactStoreSDK5.saveContactFromXmingdan(getContentResolver(), temContact, CardSelectActivity.this);
						}

						progress++;
						// Integer percentage; for example, with size 3 it goes 33, 66, 100.
						progressPercent = (progress * 100) / size;
						LogUtil.print("progress = " + progressPercent);
						// Runs on the worker thread, so progress goes through the handler to
						// update the dialog on the UI thread; what 100 carries is the field progressPercent,
						// read when the message is handled.
						handler.sendEmptyMessage(100);
					}
				}
				// Sent even when nothing was selected, so the dialog is always dismissed and the
				// success toast is always shown.
				handler.sendEmptyMessage(0);
			}
		}.start();
	}

	/**
	 * 将选中的成员加入自定义分组并保存到本地数据库
	 */
	private void saveBasicAndContactList() {
		// Puts each selected card into groupName with parent group id -1 and saves it. The
		// ContactManager data is then reloaded before message 1 is sent, so other screens read the
		// new membership after this one finishes.
		new Thread(new Runnable() {
			public void run() {
				for (BasicContact con : selectCardsList) {
					con.setGroupName(groupName);
					con.setParentGroupId(-1);
					dbHelper.saveBasicAndContact(con);
				}
				ContactManager.getInstance().initData();
				handler.sendEmptyMessage(1);
			}
		}).start();
	}

	/**
	 * 自定义分组移除成员
	 */
	private void removeBasicAndContactList() {
		// Reverses the add: parent group id 0 and an empty group name, saved for each selected
		// card, then the same reload before message 2.
		new Thread(new Runnable() {
			public void run() {
				for (BasicContact con : selectCardsList) {
					con.setParentGroupId(0);
					con.setGroupName("");
					dbHelper.saveBasicAndContact(con);
				}
				ContactManager.getInstance().initData();
				handler.sendEmptyMessage(2);
			}
		}).start();
	}

	/**
	 * Created while the activity is built on the main thread, so handleMessage runs there and can
	 * touch the dialogs and views that the worker threads cannot.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Codes: 0 means the save to the phone is done, 1 the group add is done, 2 the group
			// remove is done, and 100 is a progress tick. Any other code just dismisses and
			// finishes.
			switch (msg.what) {

			// 显示是否成功保存到手机通讯录中
			case 0:
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				if (customProgressDialog != null && customProgressDialog.isShowing()) {
					customProgressDialog.dismiss();
				}
				Toast.makeText(getApplicationContext(), "成功保存名片到手机通讯录", 2000).show();
				finish();
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				break;

			case 1:
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				PengSettings.backCustomGroup = true;// 标记分组界面需要更新
				// Set together with backCustomGroup after both group changes.
				PengSettings.fixSearch = true;
				Toast.makeText(getApplicationContext(), "添加组成员成功", 2000).show();
				finish();
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				break;

			case 2:
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				PengSettings.backCustomGroup = true;// 标记分组界面需要更新
				PengSettings.fixSearch = true;
				Toast.makeText(getApplicationContext(), "移除组成员成功", 2000).show();
				finish();
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				break;

			case 100:
				if (customProgressDialog != null && customProgressDialog.isShowing()) {
					customProgressDialog.setInfo("请稍等..." + progressPercent + "%");
				}
				break;
			default:
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				finish();
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				break;
			}
		}
	};

	/**
	 * 按返回键时关闭界面
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// This local shadows the field of the same name; it holds only the key-handling result.
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.default_anim, R.anim.out_to_up);
			flag = true;
		} else
			flag = super.onKeyDown(keyCode, event);
		return flag;
	}

	/**
	 * 初始化搜索框
	 */
	public void initview() {
		// Suggestions come from the display names in cardsList order; with a threshold of 1 they
		// appear after the first typed character.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, getContactsName());
		autoCompleteTextView.setThreshold(1);
		autoCompleteTextView.setAdapter(adapter);

		autoCompleteTextView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Picking a suggestion scrolls the list to the first card with exactly that name.
				TextView view = (TextView) arg1;
				String text = view.getText().toString();
				int index = findContactByname(text);
				myListView.setSelection(index);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}

		});
		autoCompleteTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				TextView view = (TextView) arg1;
				String text = view.getText().toString();
				int index = findContactByname(text);
				myListView.setSelection(index);
			}
		});
		autoCompleteTextView.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				myListView.setSelection(actionId);
				return false;
			}
		});

	}

	/**
	 * 根据姓名查找名片位置
	 * 
	 * @param name
	 * @return
	 */
	public int findContactByname(String name) {
		// Returns the first exact display-name match, or 0 when there is none or name is null, so
		// an unknown name scrolls to the top.
		int index = 0;
		if (cardsList != null && name != null) {
			for (int i = 0; i < cardsList.size(); i++) {
				if (name.equals(cardsList.get(i).getDisplayName())) {
					return index = i;
				}
			}
		}
		return index;
	}

	/**
	 * 显示成员列表
	 */
	private void showCards() {
		myListView = (ListView) findViewById(R.id.cards_main_list);
		// The adapter receives the flag, and its static isSelected map is what the confirm button
		// reads.
		CardsListAdapter myadapter = new CardsListAdapter(cardsList, this, flag);
		myListView.setAdapter(myadapter);

		myListView.setItemsCanFocus(true);

		// 为ListView设置多选模式
		myListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row's tag must be the adapter's ViewHolder. Its checkbox is toggled here and
				// its new state is copied into isSelected, since the confirm button reads the map,
				// not the views.
				final CardsListAdapter.ViewHolder vHollder = (CardsListAdapter.ViewHolder) view.getTag();
				vHollder.cBox.toggle();
				CardsListAdapter.isSelected.put(position, vHollder.cBox.isChecked());
				// 添加成员入组或者从组移除成员的判断
				if ("3".equals(flag) || "4".equals(flag)) {
					if (vHollder.cBox.isChecked()) {
						groupCheckedCount++;
					} else {
						groupCheckedCount--;
					}
				} else {
					if (vHollder.cBox.isChecked()) {
						sendCount++;
					} else {
						sendCount--;
					}
				}
				// Flags 0 to 2 show sendCount and flags 3 and 4 show groupCheckedCount, matching
				// the counter changed just above.
				if ("0".equals(flag)) {
					title.setText("群发短信" + "(" + sendCount + ")");
				} else if ("1".equals(flag)) {
					title.setText("群发邮件" + "(" + sendCount + ")");
				} else if ("2".equals(flag)) {
					title.setText("存入通讯录" + "(" + sendCount + ")");
				} else if ("3".equals(flag)) {
					title.setText("添加组成员" + "(" + groupCheckedCount + ")");
				} else if ("4".equals(flag)) {
					title.setText("移除组成员" + "(" + groupCheckedCount + ")");
				}
			}
		});
	}

	/**
	 * 加载名称
	 * 
	 * @return
	 */
	public String[] getContactsName() {
		// One name per card, in cardsList order, so positions match the list; duplicate names are
		// kept.
		List<String> names = new ArrayList<String>();
		for (BasicContact con : cardsList) {
			names.add(con.getDisplayName());
		}
		return names.toArray(new String[names.size()]);
	}

	/**
	 * 群发短信
	 */
	private void sendMsg(List<BasicContact> list) {
		// Joins the selected phones with ";" and removes the trailing separator. For example,
		// "111;222;" becomes "smsto:111;222". Any exception ends in the same toast.
		try {
			if (list != null) {
				StringBuffer tel = new StringBuffer();
				if (list != null && !list.isEmpty()) {
					for (BasicContact contact : list) {
						tel.append(contact.getDefaultPhone()).append(";");
					}
				}

				LogUtil.logD("SmsTest", "tel = " + tel);

				if (!TextUtils.isEmpty(tel.toString())) {
					Uri smsToUri = Uri.parse("smsto:" + tel.toString().substring(0, tel.length() - 1));
					Intent mIntent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);
					// Opens the messaging app with an empty body for the user to fill in.
					mIntent.putExtra("sms_body", "");
					startActivity(mIntent);
				} else {
					Toast.makeText(this, "无法发送短信", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(this, "无法发送短信", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "无法发送短信", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 群发邮件
	 */
	private void sendEmail(List<BasicContact> list) {
		// Repeats the onCreate email filter on the selected cards (valid, not my own address, no
		// duplicates) and opens a mailto with the addresses joined by ";".
		try {
			if (list != null) {
				String myCardEmail = null;
				Contact myCard = ContactManager.getInstance().getFirstMyCard();
				List<ContactEmail> myEmailList = myCard.getEmails();
				if (myEmailList != null && myEmailList.size() > 0) {
					ContactEmail contactEmail = myEmailList.get(0);
					if (contactEmail != null)
						myCardEmail = contactEmail.getValue();
				}

				StringBuffer emails = new StringBuffer();
				if (list != null && !list.isEmpty()) {
					String emailValue;
					HashSet<String> set = new HashSet<String>();
					for (BasicContact contact : list) {
						emailValue = contact.getEmail();
						if (!TextUtils.isEmpty(emailValue) && checkEmail(emailValue)
								&& !emailValue.equals(myCardEmail) && !set.contains(emailValue)) {
							emails.append(emailValue).append(";");
							set.add(emailValue);
						}
					}
				}

				if (!TextUtils.isEmpty(emails.toString())) {
					Uri uri = Uri.parse("mailto:" + emails.toString().substring(0, emails.length() - 1));
					Intent intent = new Intent(android.content.Intent.ACTION_SENDTO, uri);
					// The body is a few blank lines followed by a fixed signature line.
					intent.putExtra(Intent.EXTRA_TEXT, "\r\n\r\n\r\n@名片碰碰　http://www.namecard.example\r\n");
					startActivity(intent);
				} else {
					Toast.makeText(this, "无法发送Email邮件", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(this, "无法发送Email邮件", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "无法发送Email邮件", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Null gives false. Otherwise the whole string must match regEx_phone, which is compiled again
	 * on each call.
	 */
	public static boolean isValidPhone(String phone) {
		if (phone == null) {
			return false;
		}
		Pattern p = Pattern.compile(regEx_phone);
		Matcher m = p.matcher(phone);
		return m.matches();
	}

	public boolean checkEmail(String mail) {
		String regex = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(mail);
		return m.find();
	}

}
