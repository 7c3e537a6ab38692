/*
 * Builds one request record per server call and starts the matching AsyncTask, returning at once.
 * Every do method copies the same six identity values, imei, model as device, the fixed OS and
 * VERSION, uuid and token, from the static PengSettings at the moment it is called, so a token
 * changed later affects only records built later. Methods that also send the user's own card take
 * name and mobile from a Contact, and several set deviceid to the imei. checkHttpPost is a
 * separate connectivity check on the application context.
 */
package com.elnetro.peng.http;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import com.google.gson.Gson;
import com.elnetro.peng.PengApplication;
import com.elnetro.peng.PengSettings;
import com.elnetro.peng.contact.ContactHelper;
import com.elnetro.peng.data.ActiveRecord;
import com.elnetro.peng.data.BackupRegisteRecord;
import com.elnetro.peng.data.Contact;
import com.elnetro.peng.data.FriendDeleteRecord;
import com.elnetro.peng.data.GetAllPushsRecord;
import com.elnetro.peng.data.GetCardsByContactMatchRecord;
import com.elnetro.peng.data.GetGroupCommentsRecord;
import com.elnetro.peng.data.GetUpdatedCardsRecord;
import com.elnetro.peng.data.PostCommentRecord;
import com.elnetro.peng.data.PostContactRecord;
import com.elnetro.peng.data.PostExchangeRequestRecord;
import com.elnetro.peng.data.PostMobileRecord;
import com.elnetro.peng.data.PostPrivateCards;
import com.elnetro.peng.data.RegisteRecord;
import com.elnetro.peng.data.ReportCardRecord;
import com.elnetro.peng.data.RestoreRecord;
import com.elnetro.peng.data.SendCardsToEmailRecord;
import com.elnetro.peng.db.DBHelper;
import com.elnetro.peng.model.ContactManager;
import com.elnetro.peng.task.ActiveRecordAsyncTask;
import com.elnetro.peng.task.BackupRegisterRecordAsyncTask;
import com.elnetro.peng.task.FriendDeleteRecordAsyncTask;
import com.elnetro.peng.task.GetAllPushsRecordAsyncTask;
import com.elnetro.peng.task.GetCardByContactMatchRecordAsyncTask;
import com.elnetro.peng.task.GetGroupCommentsAsyncTask;
import com.elnetro.peng.task.GetUpdateCardsRecordAsyncTask;
import com.elnetro.peng.task.PostCommentRecordAsyncTask;
import com.elnetro.peng.task.PostContactRecordAsyncTask;
import com.elnetro.peng.task.PostExchangeRequestRecordAsyncTask;
import com.elnetro.peng.task.PostMobileRecordAsyncTask;
import com.elnetro.peng.task.PostPrivateCardsAsyncTask;
import com.elnetro.peng.task.RegisteRecordAsyncTask;
import com.elnetro.peng.task.ReportCardRecordAsyncTask;
import com.elnetro.peng.task.RestoreRecordAsyncTask;
import com.elnetro.peng.task.SendCardsToEmailAsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * 向服务器提交请求: 按设备信息 (imei, device, os, version, uuid, token) 生成请求记录, 交给对应的 AsyncTask
 */
public class CardPostUtils {

	/**
	 * Sent as os in every record built here.
	 */
	private static final String OS = "android";
	/**
	 * Sent as version in every record; one edit here changes it for all requests at once.
	 */
	private static final String VERSION = "4.3.0";

	/**
	 * 网络是否可用
	 */
	public static boolean checkHttpPost() {
		// Uses the static application context, so it works with no Activity at hand.
		ConnectivityManager manager = (ConnectivityManager) PengApplication.context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when there is no active network, as in airplane mode,
		// giving false; a network that is still connecting also gives false.
		return info != null && info.isConnected();
	}

	/**
	 * 上传名片前检查网络
	 */
	public static boolean checkHttpPostContact() {
		// Returns exactly what checkHttpPost returns.
		return checkHttpPost();
	}

	/**
	 * 注册设备, 取回 token、uuid、自己的名片、好友及企业群组
	 */
	public static void doRegisterRecord(Handler handler, DBHelper dbHelper, SharedPreferences settings) {
		RegisteRecord record = new RegisteRecord();
		record.setImei(PengSettings.imei);
		record.setDevice(PengSettings.model);
		record.setOs(OS);
		record.setVersion(VERSION);
		record.setUuid(PengSettings.uuid);
		record.setToken(PengSettings.token);
		// dbHelper and settings go to the task together with the Handler; execute only schedules
		// the work and returns.
		new RegisteRecordAsyncTask(new Gson(), handler, dbHelper, settings).execute(record);
	}

	/**
	 * 上传自己的名片
	 * @param privacydispath 隐私设置是否通知好友
	 */
	public static void doPostContactRecord(Handler handler, Contact contact, int privacydispath, int flag) {
		PostContactRecord record = new PostContactRecord();
		record.setImei(PengSettings.imei);
		record.setDevice(PengSettings.model);
		record.setOs(OS);
		record.setVersion(VERSION);
		record.setUuid(PengSettings.uuid);
		record.setToken(PengSettings.token);
		// deviceid repeats the imei, so both fields carry the same value.
		record.setDeviceid(PengSettings.imei);
		// contact is dereferenced here, so a null contact throws NullPointerException on the
		// calling thread before any task starts.
		record.setName(contact.getDisplayName());
		record.setMobile(contact.getDefaultPhone());
		record.setContact(contact);
		// privacydispath and flag are passed through unchanged; no range is checked here.
		record.setPrivacydispath(privacydispath);
		record.setFlag(flag);
		new PostContactRecordAsyncTask(new Gson(), handler).execute(record);
	}

	/**
	 * 碰一碰: 激活并带上要交换的名片, "my" 为自己的名片, "other" 为推荐的好友名片
	 */
	public static void doActiveRecord(Handler handler, String type, Contact contact) {
		// The own card may be missing; name and mobile are then sent as null rather than failing.
		Contact myCard = ContactManager.getInstance().getMyCard();
		ActiveRecord record = new ActiveRecord();
		record.setImei(PengSettings.imei);
		record.setDevice(PengSettings.model);
		record.setOs(OS);
		record.setVersion(VERSION);
		record.setUuid(PengSettings.uuid);
		record.setToken(PengSettings.token);
		record.setDeviceid(PengSettings.imei);
		record.setName(myCard == null ? null : myCard.getDisplayName());
		record.setMobile(myCard == null ? null : myCard.getDefaultPhone());
		// mode is fixed to normal for every call of this method.
		record.setMode("normal");
		record.setType(type);
		// Without a last known location both coordinates become 0.0.
		Location location = PengApplication.getInstance().getLastKnownSysLocation();
		record.setLatitude(location == null ? 0.0 : location.getLatitude());
		record.setLongitue(location == null ? 0.0 : location.getLongitude());
		String address = PengApplication.getInstance().getLocationInfo();
		// A null or empty address falls back to the coordinates, e.g. latitude 31.2 and longitude
		// 121.5 give 31.2,121.5, and no location at all gives 0.0,0.0.
		record.setAddress(address == null || address.length() == 0
				? record.getLatitude() + "," + record.getLongitue() : address);
		// The list holds exactly one entry, the passed contact, even when it is null.
		List<Contact> contacts = new ArrayList<Contact>();
		contacts.add(contact);
		record.setContacts(contacts);
		new ActiveRecordAsyncTask(new Gson(), handler).execute(record);
	}

	/**
	 * 按手机号把名片发给对方, 并取回对方的名片
	 */
	public static void doPostMobileRecord(Handler handler, Contact contact, String mobile, String type) {
		// The own card may be null here too; then name and mobile go out as null while the passed
		// contact is still sent.
		Contact myCard = ContactManager.getInstance().getMyCard();
		PostMobileRecord record = new PostMobileRecord();
		record.setImei(PengSettings.imei);
		record.setDevice(PengSettings.model);
		record.setOs(OS);
		record.setVersion(VERSION);
		record.setUuid(PengSettings.uuid);
		record.setToken(PengSettings.token);
		record.setDeviceid(PengSettings.imei);
		record.setName(myCard == null ? null : myCard.getDisplayName());
		record.setMobile(myCard == null ? null : myCard.getDefaultPhone());
		record.setType(type);
		record.setContact(contact);
		// targetmobile is the recipient's number; the mobile field above is the sender's own.
		record.setTargetmobile(mobile);
		new PostMobileRecordAsyncTask(new Gson(), handler).execute(record);
	}

	/**
	 * 交换名片请求 ("request") 或通过请求 ("reply")
	 */
	public static void doPostExchangeRequestRecord(Handler handler, Contact myCard, String type,
			List<String> targetuuid) {
		PostExchangeRequestRecord record = new PostExchangeRequestRecord();
		record.setImei(PengSettings.imei);
		record.setDevice(PengSettings.model);
		record.setOs(OS);
		record.setVersion(VERSION);
		record.setUuid(PengSettings.uuid);
		record.setToken(PengSettings.token);
		record.setDeviceid(PengSettings.imei);
		// Unlike doActiveRecord, myCard is dereferenced without a null check and is also sent as
		// the contact, so it must be non-null.
		record.setName(myCard.getDisplayName());
		record.setMobile(myCard.getDefaultPhone());
		record.setType(type);
		record.setContact(myCard);
		record.setTargetuuid(targetuuid);
		new PostExchangeRequestRecordAsyncTask(new Gson(), handler).execute(record);
	}

	/**
	 * 从服务器删除名片, type 为 "private" 或 "friend"
	 */
	public static void doFriendDelete(Handler handler, String uuid, String type) {
		FriendDeleteRecord record = new FriendDeleteRecord();
		record.setImei(PengSettings.imei);
		record.setDevice(PengSettings.model);
		record.setOs(OS);
		record.setVersion(VERSION);
		record.setUuid(PengSettings.uuid);
		record.setToken(PengSettings.token);
		// The uuid parameter is the card to delete and goes to targetuuid; the record's own uuid
		// stays the current user's from PengSettings.
		record.setTargetuuid(uuid);
		record.setType(type);
		new FriendDeleteRecordAsyncTask(new Gson(), handler).execute(record);
	}

	/**
	 * 举报企业群组中的名片
	 */
	public static void doReportCardRecord(String companyUUID, String groupName, String uuid, String displayName) {
		// No Handler is taken and the task is built with no arguments, so the caller gets no
		// result from this method.
		ReportCardRecord record = new ReportCardRecord();
		record.setImei(PengSettings.imei);
		record.setDevice(PengSettings.model);
		record.setOs(OS);
		record.setVersion(VERSION);
		record.setUuid(PengSettings.uuid);
		record.setToken(PengSettings.token);
		record.setCompanyUUID(companyUUID);
		record.setGroupName(groupName);
		// As in doFriendDelete, the uuid parameter is the reported card's and goes to targetuuid.
		record.setTargetuuid(uuid);
		record.setDisplayName(displayName);
		new ReportCardRecordAsyncTask().execute(record);
	}

	/**
	 * 取回所有推送消息
	 */
	public static void doGetAllPushs(Handler handler) {
		// Only the six identity values are sent.
		GetAllPushsRecord record = new GetAllPushsRecord();
		record.setImei(PengSettings.imei);
		record.setDevice(PengSettings.model);
		record.setOs(OS);
		record.setVersion(VERSION);
		record.setUuid(PengSettings.uuid);
		record.setToken(PengSettings.token);
		new GetAllPushsRecordAsyncTask(new Gson(), handler).execute(record);
	}

	/**
	 * 更新好友名片, 任务填写各名片的更新时间
	 */
	public static void doGetUpdateCardsRecord(Handler handler, DBHelper dbHelper) {
		// The record carries only identity values when it leaves this method; dbHelper goes to the
		// task.
		GetUpdatedCardsRecord record = new GetUpdatedCardsRecord();
		record.setImei(PengSettings.imei);
		record.setDevice(PengSettings.model);
		record.setOs(OS);
		record.setVersion(VERSION);
		record.setUuid(PengSettings.uuid);
		record.setToken(PengSettings.token);
		new GetUpdateCardsRecordAsyncTask(new Gson(), handler, dbHelper).execute(record);
	}

	/**
	 * 企业留言板: comment 为 null 时读取 lastCommentIndex 之后的留言, 否则发表留言
	 */
	public static void doGetGroupComments(String comment, int lastCommentIndex, String companyUUID, Handler handler) {
		GetGroupCommentsRecord record = new GetGroupCommentsRecord();
		record.setImei(PengSettings.imei);
		record.setDevice(PengSettings.model);
		record.setOs(OS);
		record.setVersion(VERSION);
		record.setUuid(PengSettings.uuid);
		record.setToken(PengSettings.token);
		// All three of comment, lastCommentIndex and companyUUID are set in both modes, so a post
		// also carries lastCommentIndex.
		record.setComment(comment);
		record.setLastCommentIndex(lastCommentIndex);
		record.setCompanyUUID(companyUUID);
		new GetGroupCommentsAsyncTask(new Gson(), handler).execute(record);
	}

	/**
	 * 按通讯录中的电话号码查找名片
	 */
	public static void doGetCardsByContactMatch(Handler handler, Context context) {
		GetCardsByContactMatchRecord record = new GetCardsByContactMatchRecord();
		record.setImei(PengSettings.imei);
		record.setDevice(PengSettings.model);
		record.setOs(OS);
		record.setVersion(VERSION);
		record.setUuid(PengSettings.uuid);
		record.setToken(PengSettings.token);
		// The address book is read here, on the calling thread, before the task starts, so its
		// cost falls on the caller's thread.
		record.setContacts(ContactHelper.getSearchEntities(context.getContentResolver()));
		new GetCardByContactMatchRecordAsyncTask(new Gson(), handler).execute(record);
	}

	/**
	 * 意见反馈
	 */
	public static void doPostCommentRecord(Handler handler, String comment, Contact myCard) {
		PostCommentRecord record = new PostCommentRecord();
		record.setImei(PengSettings.imei);
		record.setDevice(PengSettings.model);
		record.setOs(OS);
		record.setVersion(VERSION);
		record.setUuid(PengSettings.uuid);
		record.setToken(PengSettings.token);
		record.setDeviceid(PengSettings.imei);
		// myCard must be non-null; its name and default phone identify the sender.
		record.setName(myCard.getDisplayName());
		record.setMobile(myCard.getDefaultPhone());
		record.setComment(comment);
		new PostCommentRecordAsyncTask(new Gson(), handler).execute(record);
	}

	/**
	 * 把名片夹发到邮箱
	 */
	public static void doSendCardsToEmailRecord(Handler handler, Contact myCard, String email) {
		SendCardsToEmailRecord record = new SendCardsToEmailRecord();
		record.setImei(PengSettings.imei);
		record.setDevice(PengSettings.model);
		record.setOs(OS);
		record.setVersion(VERSION);
		record.setUuid(PengSettings.uuid);
		record.setToken(PengSettings.token);
		record.setDeviceid(PengSettings.imei);
		record.setName(myCard.getDisplayName());
		record.setMobile(myCard.getDefaultPhone());
		// email is passed as given; no format check happens here.
		record.setEmail(email);
		new SendCardsToEmailAsyncTask(new Gson(), handler).execute(record);
	}

	/**
	 * 云端备份注册
	 */
	public static void doBackupRegister(String username, String password, String validcode, Handler handler) {
		BackupRegisteRecord record = new BackupRegisteRecord();
		record.setImei(PengSettings.imei);
		record.setDevice(PengSettings.model);
		record.setOs(OS);
		record.setVersion(VERSION);
		record.setUuid(PengSettings.uuid);
		record.setToken(PengSettings.token);
		// username, password and validcode go into the record exactly as passed.
		record.setUsername(username);
		record.setPassword(password);
		record.setValidcode(validcode);
		new BackupRegisterRecordAsyncTask(new Gson(), handler).execute(record);
	}

	/**
	 * 凭手机号和验证码恢复名片
	 */
	public static void doRestoreCard(String mobile, String password, String validcode, Handler handler,
			SharedPreferences settings, DBHelper dbHelper) {
		RestoreRecord record = new RestoreRecord();
		record.setImei(PengSettings.imei);
		record.setDevice(PengSettings.model);
		record.setOs(OS);
		record.setVersion(VERSION);
		record.setUuid(PengSettings.uuid);
		record.setToken(PengSettings.token);
		// mobile here is the account to restore from, not the own card's number; the identity
		// values are this device's.
		record.setMobile(mobile);
		record.setPassword(password);
		record.setValidcode(validcode);
		// The task takes dbHelper before settings, the reverse of this method's parameter order;
		// keep them matched when editing.
		new RestoreRecordAsyncTask(new Gson(), handler, dbHelper, settings).execute(record);
	}

	/**
	 * 上传旧版本保存的名片
	 */
	public static void doPostPrivateCards(Handler handler, List<Contact> contacts) {
		PostPrivateCards record = new PostPrivateCards();
		record.setImei(PengSettings.imei);
		record.setDevice(PengSettings.model);
		record.setOs(OS);
		record.setVersion(VERSION);
		record.setUuid(PengSettings.uuid);
		record.setToken(PengSettings.token);
		// contacts goes in as given; an empty list still starts a task.
		record.setContacts(contacts);
		new PostPrivateCardsAsyncTask(new Gson(), handler).execute(record);
	}
}
