/*
 * Lets the user send a contact's card details by SMS to up to seven phone numbers, then records
 * the exchange with a server. The contact arrives as a serialized intent extra. Number rows are
 * inflated into a layout and tracked in a map keyed by row position, and each row's pick button
 * opens the system contacts picker, whose result showContact writes back into that row. Sending
 * joins the non-empty numbers with semicolons, builds a text body and opens the SMS composer. When
 * the composer returns, doExchangeRecord posts the contact and numbers through an async task,
 * whose handler saves returned contacts for "my" records and closes the screen.
 */
package com.elnetro.peng.android.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.elnetro.audio.VoiceManager;
import com.elnetro.peng.PengSettings;
import com.elnetro.peng.R;
import com.elnetro.peng.contact.ContactHelper;
import com.elnetro.peng.data.ApiPostMobileRecord;
import com.elnetro.peng.data.Contact;
import com.elnetro.peng.data.ContactPhone;
import com.elnetro.peng.model.ContactManager;
import com.elnetro.peng.task.ApiPostMobileRecordAsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PengDoubleExchangeCardActivity extends BaseActivity {

    private final int REQUEST_CODE_PICK_CONTACT = 1;
    private final int REQUEST_CODE_SMS_SEND = 2;
    private Contact contact;
    private Button addContactButton;
    /**
     * Number fields keyed by row position 0, 1, 2 and so on; each key is the map size at
     * insertion, so it also equals the tag of that row's pick button.
     */
    private Map<Integer, EditText> map;
    private LinearLayout inputView;
    private VoiceManager voiceManager;
    /**
     * Key of the row whose pick button was pressed last; showContact reads it when the picker
     * returns, because the picker result carries no row information.
     */
    private int index = 0;
    /**
     * Record type sent with the exchange: stays "my" unless the incoming contact is not the user's
     * own business card, and the handler saves returned contacts only for "my".
     */
    private String activeRecordType = "my";

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            // The extra is expected to be present, since isMyBusinessCard is called on it at once
            // and the send and record paths use the same object later.
            contact = (Contact) intent.getSerializableExtra("contact");
            if (!contact.isMyBusinessCard()) {
                activeRecordType = "other";
            }
        }

        setContentView(R.layout.peng_double_exchange_card_layout);
        Button backButton = (Button) findViewById(R.id.peng_api_back_btn);
        backButton.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                finish();
                PengDoubleExchangeCardActivity.this.overridePendingTransition(R.anim.default_anim, R.anim.out_to_up);
            }
        });
        Button refreshButton = (Button) findViewById(R.id.peng_api_refresh_btn);
        // Hidden at start, yet still wired to resetUI.
        refreshButton.setVisibility(View.GONE);
        refreshButton.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                resetUI();
            }
        });

        inputView = (LinearLayout) findViewById(R.id.inputLayout);
        map = new HashMap<Integer, EditText>();
        // Start with a single number row, key 0.
        addInputView();
        addContactButton = (Button) findViewById(R.id.peng_api_add_contact_btn);
        addContactButton.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                // Each press adds three rows, so the count goes 1, 4, 7; at seven addInputView
                // hides this button, capping the screen at seven rows.
                addInputView();
                addInputView();
                addInputView();
            }
        });

        Button sendCardButton = (Button) findViewById(R.id.peng_api_send_btn);
        sendCardButton.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                // 发送短信

                StringBuffer sb = new StringBuffer();
                // Collect non-empty numbers, each followed by ';', e.g. rows "123", "" and "456"
                // give "123;456;".
                Set<Map.Entry<Integer, EditText>> entrySet = map.entrySet();
                for (Iterator<Map.Entry<Integer, EditText>> iterator = entrySet.iterator(); iterator.hasNext(); ) {
                    Map.Entry<Integer, EditText> entry = iterator.next();
                    EditText eidEditText = entry.getValue();
                    String value = eidEditText.getText().toString();
                    if (!TextUtils.isEmpty(value)) {
                        sb.append(value).append(";");
                    }
                }
                try {
                    if (!TextUtils.isEmpty(sb.toString())) {
                        StringBuffer msg = new StringBuffer();
                        // One labelled line each for name, position, mail, company and address;
                        // formatString turns a null field into empty text so the label is left
                        // blank.
                        msg.append("姓名：").append(formatString(contact.getDisplayName())).append("\n");
                        msg.append("职位：").append(formatString(contact.getPosition())).append("\n");
                        msg.append("邮件：").append(formatString(contact.getMail())).append("\n");
                        msg.append("公司：").append(formatString(contact.getDefaultCompany())).append("\n");
                        msg.append("地址：").append(formatString(contact.getAddress())).append("\n");
                        msg.append("名片碰碰=你的电子名片\r\n下载地址：http://download.example");

                        // Drop the trailing separator, e.g. "123;456;" becomes "123;456", which
                        // serves as the recipient list of the smsto URI.
                        sendMsgForTip(sb.toString().substring(0, sb.length() - 1), msg.toString());
                    } else {
                        Toast.makeText(getApplicationContext(), "请输入电话号码", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // Any exception while building or starting the message ends in a short toast
                    // instead of closing the screen.
                    Toast.makeText(getApplicationContext(), "无法发送短信", Toast.LENGTH_SHORT).show();
                }
            }
        });

        voiceManager = new VoiceManager(this);
    }

    /**
     * Opens the SMS composer addressed to phoneNo with msg prefilled through the sms_body extra;
     * it is started for a result so onActivityResult can record the exchange once the composer
     * returns.
     */
    private void sendMsgForTip(String phoneNo, String msg) {
        try {
            Uri smsToUri = Uri.parse("smsto:" + phoneNo);
            Intent mIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
            mIntent.putExtra("sms_body", msg);
            startActivityForResult(mIntent, REQUEST_CODE_SMS_SEND);
        } catch (Exception e) {
            Toast.makeText(this, "无法发送短信", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Applies the same slide-out transition the back button uses.
        finishMySelf();
    }

    /**
     * Inflates one number row, appends it to inputView and registers its field under the next key;
     * the tag is set from map.size() before the put, so tag and key match (first row: tag 0, key
     * 0).
     */
    private void addInputView() {
        View inputSubView = getLayoutInflater().inflate(R.layout.double_exchange_item, null);
        final EditText editText = (EditText) inputSubView.findViewById(R.id.contact_number);
        final Button button = (Button) inputSubView.findViewById(R.id.get_contact);

        button.setTag(map.size());
        button.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                // Remember which row asked for a contact.
                index = (Integer) button.getTag();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hide the keyboard before the picker takes over the screen.
                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                startActivityForResult(intent, REQUEST_CODE_PICK_CONTACT);
            }
        });

        inputView.addView(inputSubView);
        map.put(map.size(), editText);

        // Reached on the seventh row; after that only resetUI shows the add button again.
        if (map.size() >= 7) {
            addContactButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_CODE_PICK_CONTACT:
                // showContact does nothing for a null intent, which covers a picker closed without
                // a choice.
                showContact(data);
                break;
            // The record is posted and the screen closed whatever resultCode the composer returns.
            case REQUEST_CODE_SMS_SEND:
                // 进行交换记录
                doExchangeRecord(activeRecordType, contact);

                finishMySelf();
                break;
        }
    }

    /**
     * Clears every row and starts over with one row; clearing map first makes new keys start again
     * from 0, and the add button returns because the count is back below seven.
     */
    private void resetUI() {
        map.clear();
        inputView.removeAllViews();
        addInputView();
        addContactButton.setVisibility(View.VISIBLE);
    }

    private void finishMySelf() {
        finish();
        overridePendingTransition(R.anim.default_anim, R.anim.out_to_up);
    }

    /**
     * Marks the contact as referred by the user's own card (its uuid, its name, type "other"),
     * fills device and session fields from PengSettings plus the user's name and default phone,
     * attaches the non-empty numbers of every row and posts it all through
     * ApiPostMobileRecordAsyncTask, which reports back to handler.
     */
    public void doExchangeRecord(String type, Contact contact) {
        Contact myContact = ContactManager.getInstance().getMyCard();
        // Changes the contact object passed in, which here is the one held in the field.
        contact.setRefuuid(myContact.getUuid());
        contact.setReftype("other");
        contact.setRefname(myContact.getDisplayName());

        ApiPostMobileRecord params = new ApiPostMobileRecord();
        params.setImei(PengSettings.imei);
        params.setDevice(PengSettings.model);
        params.setDeviceid(PengSettings.imei);
        params.setOs("android");
        params.setVersion("4.3.0");
        params.setUuid(PengSettings.uuid);
        params.setToken(PengSettings.token);
        params.setName(myContact.getDisplayName());
        params.setMobile(myContact.getDefaultPhone());
        params.setContact(contact);
        params.setType(type);

        // Same non-empty filter as the send button, but kept as a list instead of a joined string.
        List<String> tmpList = new ArrayList<String>();
        Set<Map.Entry<Integer, EditText>> entrySet = map.entrySet();
        for (Iterator<Map.Entry<Integer, EditText>> iterator = entrySet.iterator(); iterator.hasNext(); ) {
            Map.Entry<Integer, EditText> entry = iterator.next();
            EditText eidEditText = entry.getValue();
            String value = eidEditText.getText().toString();
            if (!TextUtils.isEmpty(value)) {
                tmpList.add(value);
            }
        }
        params.setTargetmobile(tmpList);

        new ApiPostMobileRecordAsyncTask(getContentResolver(), handler).execute(params, null, null);
    }

    // 拿到联系人并显示出来
    private void showContact(Intent intent) {
        if (intent != null) {
            // Field of the row that opened the picker; cleared first so a failed lookup leaves it
            // empty.
            final EditText changeCardInputEdit = map.get(index);
            changeCardInputEdit.setText("");
            Uri contactData = intent.getData();
            Contact tempContact = ContactHelper.getContact(getContentResolver(), contactData.toString());
            if (tempContact != null) {
                List<ContactPhone> phones = tempContact.getPhones();
                if (phones != null && !phones.isEmpty()) {
                    List<String> phoneList = new ArrayList<String>();
                    for (ContactPhone contactPhone : phones) {
                        if (contactPhone != null) {
                            // Normalised before the type checks, so a number made only of
                            // separators or "+86" counts as empty and is skipped.
                            String phone = formatPhoneNo(contactPhone.getValue());
                            // Only the types workmobile, mobile and other are kept; any other
                            // phone type is ignored.
                            if ("workmobile".equals(contactPhone.getType()) && !TextUtils.isEmpty(phone)) {
                                phoneList.add(phone);
                            } else if ("mobile".equals(contactPhone.getType()) && !TextUtils.isEmpty(phone)) {
                                phoneList.add(phone);
                            } else if ("other".equals(contactPhone.getType()) && !TextUtils.isEmpty(phone)) {
                                phoneList.add(phone);
                            }
                        }
                    }

                    // No usable number gives a toast, several open a chooser dialog, exactly one
                    // is filled in directly.
                    if (phoneList.isEmpty()) {
                        Toast.makeText(this, "联系人手机号码为空", Toast.LENGTH_SHORT).show();
                    } else if (phoneList.size() > 1) {
                        final String[] items = new String[phoneList.size()];
                        for (int i = 0; i < phoneList.size(); i++) {
                            items[i] = phoneList.get(i);
                        }
                        // The chosen entry is written into the row captured above, even if index
                        // changes while the dialog is open.
                        new AlertDialog.Builder(this).setTitle("请选择电话号码").setItems(items, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                changeCardInputEdit.setText(items[which]);
                            }
                        }).show();
                    } else {
                        changeCardInputEdit.setText(phoneList.get(0));
                    }
                } else {
                    Toast.makeText(this, "联系人手机号码为空", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, "无法获取联系人手机号码", Toast.LENGTH_SHORT).show();
            }
        }
    }

    // 进行数据操作
    private Handler handler = new Handler() {

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            // For what 0, msg.obj is cast to a list of contacts; for "my" records they are saved
            // to the database and the user's contact list and ContactManager reloads, then the
            // screen closes either way. Other what values do nothing.
            switch (msg.what) {
                case 0:
                    if ("my".equals(activeRecordType)) {
                        List<Contact> list = (List<Contact>) msg.obj;
                        dbHelper.saveContacts2(list, true);
                        CardDetailUtil.saveToMyContactList(PengDoubleExchangeCardActivity.this, list);
                        ContactManager.getInstance().initData();
                    }

                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Maps null to empty text so the message body never contains "null".
     */
    public static String formatString(String str) {
        return str == null ? "" : str;
    }

    private String formatPhoneNo(String phone) {
        // Strips every dash, space and "+86", e.g. "+86 138-0000-0000" becomes "13800000000"; null
        // becomes empty text.
        return phone == null ? "" : phone.replaceAll("-", "").replaceAll(" ", "").replace("+86", "");
    }
}
