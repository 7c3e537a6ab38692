/*
 * Static helpers behind group and card actions: dialogs create, rename or disband a group, bulk
 * actions accept or delete pending cards, and a dispatcher turns an index into a call, SMS,
 * e-mail, map or web action for a contact. Each data change goes through the shared dbHelper, then
 * ContactManager.initData() reloads the in-memory data, and only then is a MessageHandlerWhat code
 * sent to the caller's Handler. Map viewing takes two steps: callSystemActivity posts the address
 * to the handler, and viewMapOfAddress geocodes it on a new thread through getGeoInfo, which
 * checks the database cache before calling the geocoding web service.
 */
package com.elnetro.peng.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.elnetro.peng.LogUtil;
import com.elnetro.peng.PengSettings;
import com.elnetro.peng.R;
import com.elnetro.peng.data.BasicContact;
import com.elnetro.peng.data.CompanyCard;
import com.elnetro.peng.data.Contact;
import com.elnetro.peng.data.ContactPhone;
import com.elnetro.peng.data.ContactStructedPostal;
import com.elnetro.peng.data.GeoInfo;
import com.elnetro.peng.db.DBHelper;
import com.elnetro.peng.http.CardPostUtils;
import com.elnetro.peng.http.MessageHandlerWhat;
import com.elnetro.peng.http.NetWorkManager;
import com.elnetro.peng.model.ContactManager;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupActionUtils {

	private static final String TAG = GroupActionUtils.class.getSimpleName();
	/**
	 * Taken from the ContactManager singleton once, when the class is first loaded; every method
	 * here shares this one helper.
	 */
	private static DBHelper dbHelper = ContactManager.getInstance().getDBhelper();

	/**
	 * 新建分组
	 * 
	 * @param context
	 * @param handler
	 */
	public static void createCustomGroupDialog(final Context context,
			final Handler handler) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Same layout as the rename dialog; the input field is read back only when the positive
		// button is clicked.
		final View dialogInputView = inflater.inflate(
				R.layout.dialog_change_group_name, null);

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("新建组名称");

		builder.setView(dialogInputView);

		// 用户点击确定按钮
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				EditText groupInputEdit = (EditText) dialogInputView
						.findViewById(R.id.dialog_change_group_name_input);
				String inputNameStr = groupInputEdit.getText().toString();
				BasicContact cont = new BasicContact();
				// An empty entry falls back to the default name 未命名, which is then checked for
				// duplicates like any typed name.
				if (TextUtils.isEmpty(inputNameStr)) {
					cont.setDisplayName("未命名");
				} else {
					cont.setDisplayName(inputNameStr);
				}
				if (dbHelper.isExistGroup(cont.getDisplayName())) {
					// On a duplicate name a fresh dialog with empty input is shown again and a
					// toast explains why; nothing is saved.
					createCustomGroupDialog(context, handler);
					Toast.makeText(
							context,
							"组名" + cont.getDisplayName()
									+ "已存在，请重新修改组名",
							Toast.LENGTH_SHORT).show();
				} else {
					// The group is saved, its name and the search flag are recorded in
					// PengSettings, and ContactManager is reloaded, all before the handler message
					// is sent.
					dbHelper.saveCustomGroup(cont);

					PengSettings.groupName = cont.getDisplayName();
					PengSettings.fixSearch = true;
					ContactManager.getInstance().initData();
					handler.sendEmptyMessage(MessageHandlerWhat.WHAT_CREATE_GROUP);
				}
			}
		});
		// 用户点击取消按钮
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {

			}
		});
		builder.show();
	}

	/**
	 * 对话框修改分组名字
	 * 
	 * @param bundleContact
	 * @param context
	 */
	public static void updateCustomGroupNameDialog(
			final CompanyCard bundleContact, final Context context,
			final Handler handler) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View dialogInputView = inflater.inflate(
				R.layout.dialog_change_group_name, null);

		// The current name is read before the dialog is built and captured for the click handler,
		// where it identifies the group to rename; an empty name leaves the field blank.
		final String groupName = bundleContact.getCompanyName();
		if (!TextUtils.isEmpty(groupName)) {
			EditText groupInputEdit = (EditText) dialogInputView
					.findViewById(R.id.dialog_change_group_name_input);
			groupInputEdit.setText(groupName);
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("修改组名称");

		builder.setView(dialogInputView);

		// 用户点击确定按钮
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				EditText groupInputEdit = (EditText) dialogInputView
						.findViewById(R.id.dialog_change_group_name_input);
				String inputNameStr = groupInputEdit.getText().toString();
				if (TextUtils.isEmpty(inputNameStr)) {
					inputNameStr = "未命名";
				}
				// A name that already exists only shows a notice; the dialog closes without
				// renaming.
				if (dbHelper.isExistGroup(inputNameStr)) {
					PengUtils.show(context, "组名" + inputNameStr
							+ "已存在，请重新修改组名");
				} else {
					dbHelper.updateCompanyCard(groupName, inputNameStr);
					ContactManager.getInstance().initData();

					PengSettings.fixSearch = true;
					// The new name travels in msg.obj together with WHAT_UPDATE_GROUP so the
					// receiver can use it.
					Message msg = new Message();
					msg.obj = inputNameStr;
					msg.what = MessageHandlerWhat.WHAT_UPDATE_GROUP;
					handler.sendMessage(msg);
				}
			}
		});
		// 用户点击取消按钮
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {

			}
		});
		builder.show();
	}

	/**
	 * 解散分组
	 * 
	 * @param bundleContact
	 * @param context
	 */
	public static void disbandGroupDialog(final CompanyCard bundleContact,
			Context context, final Handler handler) {
		// Nothing is changed until the user confirms; the cancel button does nothing.
		new AlertDialog.Builder(context)
				.setTitle("提示")
				.setMessage("您确定要解散名片组吗？")
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						})
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {

								// disbandGroup runs synchronously, including the data reload,
								// before the handler is notified.
								disbandGroup(bundleContact);
								handler.sendEmptyMessage(MessageHandlerWhat.WHAT_DISBAND_GROUP);
							}
						}).show();
	}

	/**
	 * 解散组
	 * 
	 * @param bundleContact
	 */
	private static void disbandGroup(CompanyCard bundleContact) {
		LogUtil.logD(TAG, "disbandGroup.GroupName:"
				+ bundleContact.getCompanyName());
		// The group is identified by the card's company name.
		dbHelper.disbandBasicGroup(bundleContact.getCompanyName());
		ContactManager.getInstance().initData();
	}

	/**
	 * 全部通过
	 * 
	 * @param context
	 * @param handler
	 */
	public static void passAllVerifyCard(final Context context,
			final Handler handler, List<BasicContact> verifyContactList) {
		// An empty list does nothing and sends no message.
		if (verifyContactList.size() > 0) {
			LogUtil.logD(TAG, "passAllVerifyCard----全部通过---");

			List<String> targetList = new ArrayList<String>();

			// Each pending card is moved to group id 1 under parent 0, saved with its contact
			// data, and its uuid collected for the server request.
			for (BasicContact cont : verifyContactList) {
				cont.setGroupId(1);
				cont.setParentGroupId(0);
				dbHelper.saveBasicAndContact(cont);
				targetList.add(cont.getUuid());
			}
			ContactManager.getInstance().initData();
			// One exchange-record request of type "reply" is sent for all collected uuids, using
			// the user's own card, after the local data has been reloaded.
			CardPostUtils.doPostExchangeRequestRecord(handler,ContactManager.getInstance().getMyCard(),"reply",targetList);
			handler.sendEmptyMessage(MessageHandlerWhat.WHAT_PASS_VERIFY_GROUP);
		}
	}

	/**
	 * 全部删除
	 * 
	 * @param context
	 * @param handler
	 */
	public static void deleteAllVerifyCard(final Context context,
			final Handler handler, List<BasicContact> verifyContactList) {
		if (verifyContactList.size() > 0) {
			LogUtil.logD(TAG, "deleteAllVerifyCard----全部删除---");

			// Pending cards are removed one by one; the reload and the message happen once, after
			// the loop.
			for (BasicContact cont : verifyContactList) {
				dbHelper.deleteBasicAndContact(cont);
			}
			ContactManager.getInstance().initData();
			handler.sendEmptyMessage(MessageHandlerWhat.WHAT_DELETE_VERIFY_GROUP);
		}
	}

	/**
	 * 
	 * @param context
	 * @param bundleContact
	 * @param idx
	 */
	public static void callSystemActivity(Context context, Handler handler,
			Contact bundleContact, int idx) {
		// idx selects the action: 0 work phone, 1 default phone, 2 SMS, 3 e-mail (only a handler
		// message), 4 map, 5 website; any other value or a null contact does nothing.
		if (bundleContact != null) {
			if (idx == 0) {// 工作电话
				List<ContactPhone> phones = bundleContact.getPhones();
				String tel = "";
				if (phones != null && phones.size() > 0) {
					// The loop does not stop at a match, so with several worktel entries the last
					// one is dialed; null entries and other types are skipped.
					for (ContactPhone contactPhone : phones) {
						if (contactPhone != null
								&& "worktel".equals(contactPhone.getType())) {
							tel = contactPhone.getValue();
						}
					}
				}
				if ("".equals(tel)) {
					Toast.makeText(context, "该名片未填写电话号码",
							Toast.LENGTH_SHORT).show();
				} else {
					// ACTION_CALL dials directly; any exception from startActivity becomes a toast
					// instead of reaching the caller.
					try {
						Intent intent = new Intent(Intent.ACTION_CALL,
								Uri.parse("tel:" + tel));
						context.startActivity(intent);
					} catch (Exception e) {
						Toast.makeText(context, "无法拨打电话", Toast.LENGTH_SHORT)
								.show();
					}
				}
			} else if (idx == 1) { // 手机号码
				try {
					Intent intent = new Intent(Intent.ACTION_CALL,
							Uri.parse("tel:"
									+ bundleContact.getDefaultPhone()));
					context.startActivity(intent);
				} catch (Exception e) {
					Toast.makeText(context, "无法拨打手机", Toast.LENGTH_SHORT)
							.show();
				}
			} else if (idx == 2) { // 发短信
				sendMsg(context, bundleContact.getDefaultPhone(), "");
			} else if (idx == 3) {
				handler.sendEmptyMessage(MessageHandlerWhat.WHAT_SEND_EMAIL_TIP);
			} else if (idx == 4) { // 查看地图
				List<ContactStructedPostal> structedPostal = bundleContact
						.getStructedPostals();
				String address = "";
				if (structedPostal != null) {
					// Only the first non-null postal entry is used, even if its address is empty.
					for (ContactStructedPostal contactStructedPostal : structedPostal) {
						if (contactStructedPostal != null) {
							address = contactStructedPostal.getAddress();
							break;
						}
					}
				}
				if (TextUtils.isEmpty(address)) {
					Toast.makeText(context, "该名片未填写地址信息",
							Toast.LENGTH_SHORT).show();
				} else {
					// The address goes to the handler in msg.obj; viewMapOfAddress reads its
					// address from exactly that field.
					Message msg = new Message();
					msg.what = MessageHandlerWhat.WHAT_SHOW_MAP_ADDRESS;
					msg.obj = address;
					handler.sendMessage(msg);
				}
			} else if (idx == 5) { // 查看网页
				if (TextUtils.isEmpty(bundleContact.getWebsite())) {
					Toast.makeText(context, "该名片未填写网址", Toast.LENGTH_SHORT)
							.show();
				} else {
					try {
						String website = bundleContact.getWebsite();
						if (!website.contains("http://")
								&& !website.contains("https://")) {
							website = "http://" + website;
						}
						Uri uri = Uri.parse(website);
						Intent it = new Intent(Intent.ACTION_VIEW, uri);
						context.startActivity(it);
					} catch (Exception e) {
						Toast.makeText(context, "无法查看网站信息",
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}

	/**
	 * 打开短信
	 * 
	 * @param context
	 * @param phoneNo
	 * @param msg
	 */
	public static void sendMsg(Context context, String phoneNo, String msg) {
		// The smsto: URI opens a messaging app addressed to phoneNo with msg prefilled through the
		// sms_body extra; failures become a toast.
		try {
			Uri smsToUri = Uri.parse("smsto:" + phoneNo);
			Intent mIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
			mIntent.putExtra("sms_body", msg);
			context.startActivity(mIntent);
		} catch (Exception e) {
			Toast.makeText(context, "无法发送短信", Toast.LENGTH_SHORT).show();
		}
	}

	public static void viewMapOfAddress(final Context context,
			final Handler handler, Message msg) {
		// The address comes from msg.obj, as set by the map branch of callSystemActivity.
		final String address = (String) msg.obj;
		if (!TextUtils.isEmpty(address)) {
			// Geocoding may need a network request, so it runs on a new thread and reports back
			// through the handler.
			new Thread() {
				@Override
				public void run() {
					// WHAT_DISMISS_LOAD_DIALOG is sent exactly once: obj stays null when the map
					// opened and holds the error text when it did not.
					Message msg = new Message();
					msg.what = MessageHandlerWhat.WHAT_DISMISS_LOAD_DIALOG;

					GeoInfo geoInfo = getGeoInfo(address, context);
					if (geoInfo == null || geoInfo.getLat() == null
							|| geoInfo.getLng() == null) {
						msg.obj = "无法查看地址信息";
					} else {
						try {
							// Zoom level 12 is fixed; lat 31.2 and lng 121.5 give
							// geo:31.2,121.5?z=12.
							Uri uri = Uri.parse("geo:" + geoInfo.getLat() + ","
									+ geoInfo.getLng() + "?z=12");
							Intent it = new Intent(Intent.ACTION_VIEW, uri);
							context.startActivity(it);
						} catch (Exception e) {
							msg.obj = "无法查看地址信息";
						}
					}

					handler.sendMessage(msg);
				}
			}.start();
		} else {
			// With no address nothing is looked up, but the dismiss message is still sent, without
			// text.
			handler.sendEmptyMessage(MessageHandlerWhat.WHAT_DISMISS_LOAD_DIALOG);
		}

	}

	/**
	 * Returns coordinates for address from the database cache when present, otherwise from the
	 * geocoding web service, caching a successful answer; gives null for an empty address, no
	 * result, or an I/O or JSON error.
	 */
	public static GeoInfo getGeoInfo(String address, Context context) {
		GeoInfo geoInfo = null;
		if (!TextUtils.isEmpty(address)) {
			try {
				geoInfo = dbHelper.getGeoInfoByAddress(address);
				if (geoInfo == null) {
					// The address is URL-encoded as UTF-8 so spaces and non-ASCII characters
					// survive in the query string.
					String encodedAddress = URLEncoder.encode(address, "utf-8");

					NetWorkManager netWorkManager = new NetWorkManager(context);
					String reply = netWorkManager
							.sendGet(
									"http://maps.googleapis.com/maps/api/geocode/json?address="
											+ encodedAddress + "@&sensor=true",
									"utf-8");
					LogUtil.print("address : "+reply);
					if (!TextUtils.isEmpty(reply)) {
						JSONObject locations = new JSONObject(reply);
						if (locations != null) {
							// getJSONArray and getJSONObject throw JSONException when a key is
							// absent, which lands in the catch below with geoInfo still null.
							JSONArray results = locations
									.getJSONArray("results");
							if (results != null && results.length() > 0) {
								// Only the first result is used, reading geometry.location.lat and
								// lng.
								JSONObject firstResult = (JSONObject) results
										.get(0);
								JSONObject location = null;
								if (firstResult != null) {
									location = firstResult
											.getJSONObject("geometry");
									if (location != null) {
										location = location
												.getJSONObject("location");
										if (location != null) {
											geoInfo = new GeoInfo();
											geoInfo.setAddress(address);
											geoInfo.setLat(location
													.getDouble("lat"));
											geoInfo.setLng(location
													.getDouble("lng"));
											// Saved so later lookups of the same address are
											// answered from the database.
											dbHelper.saveGeoInfo(geoInfo);
										}
									}
								}
							}
						}
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return geoInfo;
	}
}
