/*
 * Runs one business-card exchange screen for either the user's own card ("my") or a friend's card
 * being recommended ("other"), chosen from the Contact passed in the intent. The exchange starts
 * in one of two ways: after a one-second delay, or when the user types a phone number in two-point
 * mode. Starting launches a 30-second countdown timer, a flashing image loop and a voice prompt,
 * then posts the request through CardPostUtils with the main-thread handler. Result, timeout,
 * cancel and back-press paths all go through that handler and share the cancel flag, so only the
 * first ending is acted on. Some failures lead on to an SMS offer and then a prompt to save the
 * number as a phone contact, chained through onActivityResult.
 */
package com.elnetro.peng.android.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elnetro.audio.VoiceManager;
import com.elnetro.peng.LogUtil;
import com.elnetro.peng.PengApplication;
import com.elnetro.peng.R;
import com.elnetro.peng.android.newactivity.FriendCardActivity;
import com.elnetro.peng.contact.ContactHelper;
import com.elnetro.peng.data.Contact;
import com.elnetro.peng.data.ContactPhone;
import com.elnetro.peng.data.ListRecordResponse;
import com.elnetro.peng.data.PostMobileRecordResponse;
import com.elnetro.peng.http.CardPostUtils;
import com.elnetro.peng.task.ActiveRecordAsyncTask;
import com.elnetro.peng.util.PengUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 交换名片Act
 * 
 */
public class ExchangeCardActivity extends BaseActivity {
    
    /**
     * Log tag used by the LogUtil calls in onCreate.
     */
    private static final String TAG = ExchangeCardActivity.class.getSimpleName();

    /**
     * Message codes for the handler below; PICK_CONTACT is also the request code for the contacts
     * picker, so onActivityResult routes its reply to showContact.
     */
    private final int BEGIN_EXCHANGE = 1;

    private final int BEGIN_DOUBLE_EXCHANGE = 2;

    private final int EXCHANGE_TIME = 3;

    private final int EXCHANGE_TIME_OVER = 4;

    private final int EXCHANGE_CANCEL = 5;

    private final int PICK_CONTACT = 6;

    // 交换倒计时秒数
    private final int CHANGE_SHOW_TIME = 30;

    /**
     * Seconds elapsed since startExchangerCard reset it; the timer thread reads it, and the UI
     * thread increments it in EXCHANGE_TIME.
     */
    private int changeCardTimeCount;

    private ImageView changeCreditCardFlashImage3;

    private ImageView changeCreditCardTips;

    private TextView changeCardTimeTips;

    /**
     * Replaced with a new Timer on every start, because a cancelled java.util.Timer cannot be
     * scheduled again.
     */
    private Timer timer;

    private VoiceManager voiceManager;

    /**
     * True when the intent asks for the phone-number mode; the exchange then waits for the input
     * field instead of starting by itself.
     */
    private boolean isTwoPointTouch = false;

    private EditText changeCardInputEdit;

    private RelativeLayout sendChangeCardLayout;

    /**
     * Filled by showContact with the usable numbers of a picked contact; items mirrors it as an
     * array for the chooser dialog.
     */
    private List<String> phoneList;

    private String[] items;

    private ImageView myContactHelpView2;

    /**
     * Stays "other" unless the passed contact is the user's own card; it selects every text, image
     * and save branch below.
     */
    private String activeRecordType = "other";

    /**
     * Number the user typed; it is used for the mobile-record post, as the SMS recipient and as
     * the phone of a contact saved afterwards.
     */
    private String exchangeMobile;

    private Button cancelChangeCardBtn;

    /**
     * Set once the exchange has ended for any reason; it stops the flash loop and makes later
     * result messages be ignored.
     */
    private boolean cancel = false;

    /**
     * Card received through the intent: the user's own card or the friend's card being
     * recommended.
     */
    private Contact contact;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = this.getIntent();
        this.isTwoPointTouch = intent.getBooleanExtra("isTwoPointTouch", false);
        // The contact extra is required, since the next lines dereference it without a null check.
        contact = (Contact)intent.getSerializableExtra("contact");
        setContentView(R.layout.exchange_card_layout);
        if(contact.isMyBusinessCard()){
            LogUtil.logD(TAG, "getDisplayName:" + contact.getDisplayName());
            LogUtil.logD(TAG, "isMyBusinessCard:" + contact.isMyBusinessCard());
            LogUtil.logD(TAG, "getType:" + contact.getType());
            this.activeRecordType = "my";
        } 
        LogUtil.logD(TAG, "activeRecordType:" + activeRecordType);
        this.initExchangeCardView();
        this.voiceManager = new VoiceManager(this);
        // In normal mode the exchange starts by itself after one second; in two-point mode it
        // starts only from the input field's editor action.
        if (!this.isTwoPointTouch) {
            this.handler.sendEmptyMessageDelayed(BEGIN_EXCHANGE, 1000);
        }
    }

    /**
     * Ends the screen through finishMySelf instead of calling super, so the flipping sound and
     * fade transition are used and the timer and voice are stopped first.
     */
    public void onBackPressed() {
        cancel = true;
        this.cancel();
        PengUtils.show(this.getApplicationContext(), "操作已取消");
        this.finishMySelf();
        // 通知进行中的交换任务已取消
        ActiveRecordAsyncTask.isCancel = true;
        
    }

    protected void onStart() {
        // Unregisters the application-wide acceleration sensor and shake listener every time this
        // screen becomes visible.
        PengApplication.getInstance().UnRegisteAcceSensor();
        PengApplication.getInstance().UnRegisteShakeListener();
        super.onStart();
    }

    protected void onDestroy() {
        super.onDestroy();
        // Stops the timer and voice even when the activity is destroyed without going through a
        // cancel path.
        this.cancel();
    }

    private void initExchangeCardView() {
        myContactHelpView2 = aq.id(R.id.my_contact_help_view2).getImageView();
        changeCreditCardTips = aq.id(R.id.change_credit_card_tips).getImageView();
        // The tip image comes from both flags, four drawables in all: tips3 or tips4 in two-point
        // mode, tips or tips2 otherwise, the first of each pair for "my".
        if (this.isTwoPointTouch) {
            if(this.activeRecordType.equals("my")){
                changeCreditCardTips.setBackgroundResource(R.drawable.change_credit_card_tips3);
            } else {
                changeCreditCardTips.setBackgroundResource(R.drawable.change_credit_card_tips4);
            }
        } else {
            if(this.activeRecordType.equals("my")){
                changeCreditCardTips.setBackgroundResource(R.drawable.change_credit_card_tips);
            } else {
                changeCreditCardTips.setBackgroundResource(R.drawable.change_credit_card_tips2);
            }
        }

        changeCardTimeTips = aq.id(R.id.change_card_time_tips).getTextView();
        changeCardTimeTips.setVisibility(View.INVISIBLE);
        changeCreditCardFlashImage3 = aq.id(R.id.chang_credit_card_flash_img3).getImageView();
        if(activeRecordType.equals("my")){
            changeCreditCardFlashImage3.setImageResource(R.drawable.main_flash_img_bg3);
        } else {
            changeCreditCardFlashImage3.setImageResource(R.drawable.main_flash_img_bg4);
        }

        this.sendChangeCardLayout = (RelativeLayout)aq.id(R.id.change_card_input_layout).getView();
        // The number input row is shown only in two-point mode; startExchangerCard hides it again
        // once the exchange begins.
        if (this.isTwoPointTouch) {
            this.sendChangeCardLayout.setVisibility(View.VISIBLE);
        } else {
            this.sendChangeCardLayout.setVisibility(View.GONE);
        }
        this.changeCardInputEdit = aq.id(R.id.send_change_card_input).getEditText();
        // 双指撞名片: 输入对方号码后发送
        this.changeCardInputEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            // Any editor action, including Enter, starts the exchange with the trimmed text; the
            // text is not checked here, so an empty number is posted as it is.
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                exchangeMobile = v.getText().toString().trim();
                handler.sendEmptyMessage(BEGIN_DOUBLE_EXCHANGE);
                return true;
            }
        });

        this.cancelChangeCardBtn = aq.id(R.id.btn_cancel_change_card).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel = true;
                // Disabled right away so a second tap cannot queue another EXCHANGE_CANCEL.
                cancelChangeCardBtn.setEnabled(false);
                handler.sendEmptyMessage(EXCHANGE_CANCEL);
            }
        }).getButton();
    }

    /**
     * Bound to the main looper, so every case runs on the UI thread even when the message comes
     * from the timer thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Failure code -104: stops the timer and voice, marks the exchange ended and shows
                // a network-failure toast.
                case -104: {
                    // 交换请求失败
                    cancel();
                    cancel = true;
                    if (activeRecordType.equals("my")) {
                        PengUtils.show(getApplicationContext(), "交换失败，请检查网络");
                    } else {
                        PengUtils.show(getApplicationContext(), "推荐失败，请检查网络");
                    }
                    SharedPreferences settings = getSharedPreferences("pengParamsSave", Context.MODE_PRIVATE);
                    // The flag defaults to true, so the first failure ever shows the help image
                    // and waits for a tap before finishing; once the flag is committed as false,
                    // later failures finish at once.
                    if (settings.getBoolean("isFirstExchangeCard", true)) {
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putBoolean("isFirstExchangeCard", false);
                        editor.commit();
                        myContactHelpView2.setVisibility(View.VISIBLE);
                        myContactHelpView2.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                myContactHelpView2.setVisibility(View.GONE);
                                finishMySelf();
                            }
                        });
                        break;
                    }
                    finishMySelf();
                    break;
                }
                // Starts the countdown and voice, posts the active record with the handler, the
                // record type and the contact, and then starts the flash loop with message 53.
                case BEGIN_EXCHANGE:
                    startExchangerCard();
                    CardPostUtils.doActiveRecord(handler, activeRecordType, contact);
                    handler.sendEmptyMessage(53);
                    
break;
                // Same sequence as BEGIN_EXCHANGE, but it posts the mobile record with the number
                // typed into the input field.
                case BEGIN_DOUBLE_EXCHANGE:
                    startExchangerCard();
                    CardPostUtils.doPostMobileRecord(handler, contact, exchangeMobile, activeRecordType);
                    handler.sendEmptyMessage(53);
                    
                    break;
                // Shows the seconds left before incrementing: the first tick shows 30, and after
                // 30 ticks the count is 30, so the next timer run posts EXCHANGE_TIME_OVER
                // instead.
                case EXCHANGE_TIME:
                    changeCardTimeTips.setText(String.valueOf(CHANGE_SHOW_TIME - changeCardTimeCount));
                    changeCardTimeCount++;
                    break;
                // Timeout: shows the final value (0 when the count reached 30), disables cancel,
                // stops the timer and voice, finishes, and raises the static cancel flag of
                // ActiveRecordAsyncTask.
                case EXCHANGE_TIME_OVER:
                    voiceManager.stopVoice();
                    changeCardTimeTips.setText(String.valueOf(CHANGE_SHOW_TIME - changeCardTimeCount));
                    cancelChangeCardBtn.setEnabled(false);
                    PengUtils.show(getApplicationContext(), "交换没成功，请再试一次");
                    cancel = true;
                    cancel();
                    finishMySelf();
                    ActiveRecordAsyncTask.isCancel = true;
                    break;
                case EXCHANGE_CANCEL: {
                    cancel = true;
                    cancel();
                    PengUtils.show(getApplicationContext(), "操作已取消");
                    finishMySelf();
                    
                    // 通知进行中的交换任务已取消
                    ActiveRecordAsyncTask.isCancel = true;
                    break;
                }
                // Opens the system contacts picker; the chosen contact comes back through
                // onActivityResult.
                case PICK_CONTACT:
                    Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                    startActivityForResult(intent, PICK_CONTACT);
                    break;

                // Code 1004 ends the exchange and finishes without any toast.
                case 1004: {
                    cancel();
                    cancel = true;
                    finishMySelf();
                    break;
                }
                case 53:
                    // 闪烁图片：可见时淡出，不可见时淡入
                    if (!cancel) {
                        // Flash cycle of about two seconds: a visible image fades out over one
                        // second, then 54 hides it and posts 53 again, which fades it in and posts
                        // 55 to show it; the fade is the same for both record types.
                        if (changeCreditCardFlashImage3.getVisibility() == View.VISIBLE) {
                            if(activeRecordType.equals("my")){
                                AlphaAnimation disappear3 = new AlphaAnimation(1, 0);
                                disappear3.setDuration(1000);
                                changeCreditCardFlashImage3.startAnimation(disappear3);
                            }else {
                                AlphaAnimation disappear3 = new AlphaAnimation(1, 0);
                                disappear3.setDuration(1000);
                                changeCreditCardFlashImage3.startAnimation(disappear3);
                            }
                            Message newMs = new Message();
                            newMs.what = 54;
                            handler.sendMessageDelayed(newMs, 1000);
                        } else {
                            if(activeRecordType.equals("my")){
                                AlphaAnimation disbled3 = new AlphaAnimation(0, 1);
                                disbled3.setDuration(1000);
                                changeCreditCardFlashImage3.startAnimation(disbled3);
                            }else {
                                AlphaAnimation disbled3 = new AlphaAnimation(0, 1);
                                disbled3.setDuration(1000);
                                changeCreditCardFlashImage3.startAnimation(disbled3);
                            }
                            Message newMs = new Message();
                            newMs.what = 55;
                            handler.sendMessageDelayed(newMs, 1000);
                        }
                    }

                    break;
                // Makes the visibility match the finished fade-out, so the next 53 takes the
                // fade-in branch.
                case 54:
                    changeCreditCardFlashImage3.setVisibility(View.INVISIBLE);
                    handler.sendEmptyMessage(53);
                    break;
                case 55:
                    changeCreditCardFlashImage3.setVisibility(View.VISIBLE);
                    handler.sendEmptyMessage(53);
                    break;
                // Code 104 carries a ListRecordResponse in msg.obj; cancel() runs first whatever
                // the flag, so the timer and voice stop even for a result that arrives late.
                case 104:
                    // 单位交换结果
                    cancel();
                    // A result that arrives after a timeout, a cancel or an earlier result finds
                    // the flag set and is dropped.
                    if (!cancel) {
                        // The result ends the exchange: the flash loop stops with it.
                        cancel = true;
                        singleExchangeCallBack(msg);
                    }
                    break;
                // Code 105 carries a PostMobileRecordResponse; the same first-result-only rule
                // applies.
                case 105:
                    // 双震交换结果
                    cancel();
                    if (!cancel) {
                        cancel = true;
                        doubleExchangeCallBack(msg);
                    }
                    break;
                // Any other code stops the timer and voice but leaves the activity open.
                default:
                    cancel();
                    break;
            }
        }
    };

    /**
     * 开始撞名片
     */
    private void startExchangerCard() {
        // The timer thread only posts messages; all view and counter changes happen on the UI
        // thread in the handler.
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                if (changeCardTimeCount >= CHANGE_SHOW_TIME) {
                    handler.sendEmptyMessage(EXCHANGE_TIME_OVER);
                    return;
                } else {
                    handler.sendEmptyMessage(EXCHANGE_TIME);
                }
            }
        };
        // Reset before scheduling so each start counts down from the full 30 seconds.
        changeCardTimeCount = 0;
        // Daemon timer with a zero delay and a one-second period: the first tick fires
        // immediately, and it keeps firing until cancel() stops it.
        timer = new Timer(true);
        timer.schedule(task, 0, 1000);
        changeCreditCardFlashImage3.setVisibility(View.VISIBLE);
        
        // 双指撞名片,隐藏输入框
        if (this.isTwoPointTouch) {
            sendChangeCardLayout.setVisibility(View.GONE);
        }
        changeCardTimeTips.setVisibility(View.VISIBLE);
        voiceManager.playChangeCardVoice();
    }

    /**
     * 单位交换结果回调
     * 
     * @param msg
     */
    private void singleExchangeCallBack(Message msg) {
        // Success needs a non-null response whose data list has at least one contact; any other
        // case takes the failure branch.
        String notificationTips;
        ListRecordResponse response = (ListRecordResponse)msg.obj;
        cancelChangeCardBtn.setEnabled(false);
        if (response != null && response.getData() != null && response.getData().size() > 0) {
            List<Contact> list = response.getData();
            if(this.activeRecordType.equals("my")){
                // Own-card mode saves every returned contact into the database and the user's
                // contact list, and the toast gives the count, for example 2 cards.
                dbHelper.saveContacts2(list, true);
                CardDetailUtil.saveToMyContactList(this, list);
                notificationTips = "您收到了" + list.size() + "张名片";
                PengUtils.show(this.getApplicationContext(), notificationTips);
                voiceManager.playFlippingCardVoice();
                // This local contact hides the field; the last returned card is reloaded by uuid,
                // and its detail screen opens only when its parent group id is 0 or -1.
                Contact contact = dbHelper.getContactByUuid(list.get(list.size() - 1).getUuid(), false);
                if (contact != null) {
                    if (contact.getParentGroupId() == 0) {
                        Intent intent = new Intent();
                        intent.putExtra("contact", contact);
                        intent.setClass(ExchangeCardActivity.this, FriendCardActivity.class);
                        startActivity(intent);
                    } else {
                        if (contact.getParentGroupId() == -1) {
                            Intent intent = new Intent();
                            intent.putExtra("contact", contact);
                            intent.setClass(ExchangeCardActivity.this, FriendCardActivity.class);
                            startActivity(intent);
                        }
                    }
                }
                // Uses finish with a slide-up transition instead of finishMySelf, because the
                // flipping sound has already been played above.
                this.overridePendingTransition(R.anim.default_anim, R.anim.out_to_up);
                finish();
            } else {// 朋友名片撞名片
                // The else branch uses the contact field, the recommended friend; with 3 returned
                // cards the toast reports the count, and with one it names that card.
                if (response.getData().size() > 1) {
                    notificationTips = "您成功给" + contact.getDisplayName() + "引荐了" + response.getData().size() + "张名片";
                } else {
                    notificationTips = "您成功给" + contact.getDisplayName() + "引荐给了"
                            + response.getData().get(0).getDisplayName();
                }
                PengUtils.show(this.getApplicationContext(), notificationTips);
                
                // The first returned card is saved only when the recommended friend has a
                // non-empty contact id.
                if (!TextUtils.isEmpty(this.contact.getContactid())) {
                    Contact con = list.get(0);
                    dbHelper.saveContact2(con, true);
                }
                
                this.finishMySelf();
            }
        } else {// 交换失败，未检测出交换
            if(this.activeRecordType.equals("my")){
                notificationTips = "交换没成功，请再试一次";
            } else {
                notificationTips = "推荐没成功，请再试一次";
            }
            // Marks the exchange ended, then applies the same one-time help image rule as the -104
            // case.
            cancel = true;
            PengUtils.show(this.getApplicationContext(), notificationTips);
            SharedPreferences settings = ExchangeCardActivity.this.getSharedPreferences("pengParamsSave",
                    Context.MODE_PRIVATE);
            if (settings.getBoolean("isFirstExchangeCard", true)) {
                SharedPreferences.Editor editor = settings.edit();
                editor.putBoolean("isFirstExchangeCard", false);
                editor.commit();
                myContactHelpView2.setVisibility(View.VISIBLE);
                myContactHelpView2.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        myContactHelpView2.setVisibility(View.GONE);
                        finishMySelf();
                    }
                });
            } else {
                this.finishMySelf();
            }
        }
    }

    /**
     * 双震交换结果回调
     * 
     * @param msg
     */
    private void doubleExchangeCallBack(Message msg) {
        String notificationTips;
        PostMobileRecordResponse res = (PostMobileRecordResponse)msg.obj;
        cancelChangeCardBtn.setEnabled(false);
        // Success needs a response with data whose contact has a non-empty display name; otherwise
        // the user is offered an SMS card.
        if (res != null && res.getData() != null) {
            Contact tempContact = res.getData().getContact();
            if (tempContact != null && !TextUtils.isEmpty(tempContact.getDisplayName())) {// 交换成功
                if (this.activeRecordType.equals("my")) {// 自己名片
                    // The received card is stored as group 1, parent group 0 and not the user's
                    // own card before it is saved.
                    tempContact.setGroupId(1);
                    tempContact.setParentGroupId(0);
                    tempContact.setMyBusinessCard(false);
                    dbHelper.saveContact2(tempContact, true);

                    List<Contact> list = new ArrayList<Contact>();
                    list.add(tempContact);
                    CardDetailUtil.saveToMyContactList(this, list);

                    notificationTips = "您收到了" + tempContact.getDisplayName() + "的名片";
                    PengUtils.show(this.getApplicationContext(), notificationTips);
                    voiceManager.playFlippingCardVoice();
                    // The reloaded record decides the navigation: the detail screen opens only for
                    // a parent group id of 0 or -1.
                    Contact contact = dbHelper.getContactByUuid(tempContact.getUuid(), false);
                    if (contact != null) {
                        if (contact.getParentGroupId() == 0) {
                            Intent intent = new Intent();
                            intent.putExtra("contact", contact);
                            intent.setClass(ExchangeCardActivity.this, FriendCardActivity.class);
                            startActivity(intent);
                        } else {
                            if (contact.getParentGroupId() == -1) {
                                Intent intent = new Intent();
                                intent.putExtra("contact", contact);
                                intent.setClass(ExchangeCardActivity.this, FriendCardActivity.class);
                                startActivity(intent);
                            }
                        }

                    }
                    overridePendingTransition(R.anim.default_anim, R.anim.out_to_up);
                    finish();
                } else {// 朋友名片撞名片
                    // Here contact is the field, so the toast names the recommended friend and
                    // then the card they were introduced to.
                    notificationTips = "您成功给" + contact.getDisplayName() + "引荐给了" + tempContact.getDisplayName();
                    PengUtils.show(this.getApplicationContext(), notificationTips);
                    this.finishMySelf();
                }
            } else {// 交换失败,询问是否发送短信
                if (this.activeRecordType.equals("my")) {
                    notificationTips = "交换没成功，请再试一次";
                } else {
                    notificationTips = "推荐没成功，请再试一次";
                }

                // Marks the exchange ended, shows the failure toast and then asks whether to send
                // the card by SMS.
                cancel = true;
                PengUtils.show(this.getApplicationContext(), notificationTips);
                this.showAskSendMsgDialog();
            }
        } else {// 交换失败,询问是否发送短信
            // When the response itself is missing, no failure toast is shown before the dialog.
            this.showAskSendMsgDialog();
        }
    }

    /**
     * 交换结束后,finish自己,播放翻名片声音
     */
    private void finishMySelf() {
        // Every normal ending path comes through here, so the flipping sound plays once on each of
        // them.
        voiceManager.playFlippingCardVoice();
        finish();
        // Called after finish so the fade replaces the default exit animation.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * 取消交换
     */
    private void cancel() {
        // The timer is null until an exchange has started, for example when the user backs out of
        // two-point mode before sending a number.
        if (timer != null) {
            timer.cancel();
        }
        // Stops any voice that is still playing; voiceManager is created in onCreate, so this must
        // not run before it.
        voiceManager.stopVoice();
    }

    /**
     * Maps null to an empty string, because StringBuffer.append would otherwise write the text
     * "null" into the SMS body.
     */
    public static String formatString(String str) {
        return str == null ? "" : str;
    }

    /**
     * 弹出是否发送短信名片的dialog
     */
    private void showAskSendMsgDialog() {
        // Not cancelable, so the user has to choose: cancel finishes the screen, and send goes on
        // to the SMS app.
        new AlertDialog.Builder(this).setMessage("对方不是名片碰碰用户或网络连接异常，是否发送短信名片？").setCancelable(false)
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        ExchangeCardActivity.this.finishMySelf();
                    }
                }).setPositiveButton("发送短信", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        StringBuffer sb = new StringBuffer();
                        // The body describes the contact field with name, position, mail, company
                        // and address lines, then a closing line about the app.
                        sb.append("姓名：").append(formatString(contact.getDisplayName())).append("\n");
                        sb.append("职位：").append(formatString(contact.getPosition())).append("\n");
                        sb.append("邮件：").append(formatString(contact.getMail())).append("\n");
                        sb.append("公司：").append(formatString(contact.getDefaultCompany())).append("\n");
                        sb.append("地址：").append(formatString(contact.getAddress())).append("\n");
                        sb.append("名片碰碰=你的电子名片\r\n下载地址：http://m.cardapp.example");
                        // Sends to the number typed in two-point mode, not to a number taken from
                        // the contact.
                        sendMsgForTip(exchangeMobile, sb.toString());
                    }
                }).show();
    }

    /**
     * 发送短信
     * 
     * @param phoneNo
     * @param msg
     */
    private void sendMsgForTip(String phoneNo, String msg) {
        // An exception here, such as no app handling ACTION_SENDTO, shows a toast and finishes the
        // screen.
        try {
            // 默认发送短信的号码
            final Uri smsToUri = Uri.parse("smsto:" + phoneNo);
            // 发送短信Action
            final Intent mIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
            // 默认发送短信内容
            mIntent.putExtra("sms_body", msg);
            // Request code 4 makes onActivityResult show the save-contact prompt when the SMS
            // screen returns, whatever its result code.
            startActivityForResult(mIntent, 4);
        } catch (Exception e) {
            Toast.makeText(this, "无法发送短信", Toast.LENGTH_SHORT).show();
            finishMySelf();
        }
    }

    /**
     * Dialog提示用户是否保存联系人到手机通讯录
     */
    private void showSendSMSTip() {
        // Not cancelable; "yes" moves on to the name input, and the neutral "no" button finishes
        // the screen.
        AlertDialog.Builder b = new AlertDialog.Builder(this).setTitle("精准交换名片").setMessage("是否要保存此联系人进入手机通讯录？").setCancelable(false);

        b.setPositiveButton("是", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
                showInputNameDialog();
            }
        }).setNeutralButton("否", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
                finishMySelf();
            }
        }).show();
    }

    /**
     * Dialog提示输入联系人名称
     */
    private void showInputNameDialog() {
        // The view is inflated again on every call, so each retry gets a new empty input field.
        final View dialogInputView = inflater.inflate(R.layout.dialog_input_name, null);
        AlertDialog.Builder b = new AlertDialog.Builder(this).setTitle("请输入对方姓名").setView(dialogInputView).setCancelable(false);

        b.setPositiveButton("保存", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                EditText editText = (EditText)dialogInputView.findViewById(R.id.dialog_name_input);
                String name = editText.getText().toString().trim();
                // AlertDialog buttons dismiss the dialog by default, so an empty name is handled
                // by toasting and opening a new copy of this dialog.
                if (TextUtils.isEmpty(name)) {
                    Toast.makeText(ExchangeCardActivity.this, "请输入对方姓名", Toast.LENGTH_LONG).show();
                    showInputNameDialog();
                } else {
                    // A new local contact that hides the field: it holds only the typed number and
                    // the entered name before it is written to the phone contacts.
                    Contact contact = new Contact();
                    contact.setDefaultPhone(exchangeMobile);
                    contact.setDisplayName(name);
                    CardDetailUtil.insertToContact(contact, ExchangeCardActivity.this);

                    dialog.cancel();
                    PengUtils.show(ExchangeCardActivity.this.getApplicationContext(), "联系人保存成功");
                    finishMySelf();
                }
            }
        }).setNeutralButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
                finishMySelf();
            }
        }).show();
    }

    /**
     * 从选中的联系人中取手机号码填入输入框
     * 
     * @param intent
     */
    private void showContact(Intent intent) {
        // A null intent, as when the picker is left without a choice, changes nothing.
        if (intent != null) {
            // Cleared first so a failed lookup does not leave an old number in the field.
            changeCardInputEdit.setText("");

            Uri contactData = intent.getData();
            // The contact is looked up from the string form of the returned content URI.
            Contact contact = ContactHelper.getContact(getContentResolver(), contactData.toString());
            if (contact != null) {
                List<ContactPhone> phones = contact.getPhones();
                if (phones != null && !phones.isEmpty()) {
                    // Rebuilt for each pick; only numbers typed workmobile, mobile or other that
                    // are still non-empty after formatting are kept.
                    phoneList = new ArrayList<String>();
                    for (ContactPhone contactPhone : phones) {
                        if (contactPhone != null) {
                            String phone = formatPhoneNo(contactPhone.getValue());
                            if ("workmobile".equals(contactPhone.getType()) && !TextUtils.isEmpty(phone)) {
                                phoneList.add(phone);
                            } else if ("mobile".equals(contactPhone.getType()) && !TextUtils.isEmpty(phone)) {
                                phoneList.add(phone);
                            } else if ("other".equals(contactPhone.getType()) && !TextUtils.isEmpty(phone)) {
                                phoneList.add(phone);
                            }
                        }
                    }

                    // No usable number gives a toast; two or more open a chooser; exactly one is
                    // filled in at once.
                    if (phoneList.isEmpty()) {
                        Toast.makeText(this, "联系人手机号码为空", Toast.LENGTH_SHORT).show();
                    } else if (phoneList.size() > 1) {
                        items = new String[phoneList.size()];
                        for (int i = 0; i < phoneList.size(); i++) {
                            items[i] = phoneList.get(i);
                        }
                        AlertDialog.Builder dialog = new AlertDialog.Builder(this).setTitle("请选择电话号码").setItems(items,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                        // Reads from the items field, which still holds this
                                        // pick's numbers when the user taps.
                                        changeCardInputEdit.setText(items[which]);
                                    }
                                });
                        dialog.show();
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

    /**
     * 去掉号码中的"-"、空格和"+86"前缀
     * 
     * @param phone
     * @return
     */
    private String formatPhoneNo(String phone) {
        // Removes every "-", every space and every "+86" anywhere in the string, not only at the
        // start; for example "+86 123-456" becomes "123456", and null becomes an empty string.
        return phone == null ? "" : phone.replaceAll("-", "").replaceAll(" ", "").replace("+86", "");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Routes by request code only; the result code is not checked, and other request codes are
        // ignored.
        switch (requestCode) {
            case PICK_CONTACT:
                showContact(data);
                break;
            case 4:
                showSendSMSTip();
                break;
        }
    }
}
