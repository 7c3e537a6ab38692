/*
 * Shows the members of one card group and the actions that group type allows. The group arrives as
 * a serialized extra: groupId -5 is the pending-verification group with pass-all and delete-all,
 * -15 is a company group with a message board, and any other id gets the custom-group settings
 * menu. initData collects the members from ContactManager into contactList and rebuilds the list,
 * and it runs at creation, on resume when a dirty flag in PengSettings is set, and after rename,
 * pass or delete messages from GroupActionUtils. Bulk actions open CardSelectActivity with a flag
 * string and a copy of the members.
 */
package com.elnetro.peng.android.newactivity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.elnetro.peng.PengSettings;
import com.elnetro.peng.R;
import com.elnetro.peng.android.activity.BaseActivity;
import com.elnetro.peng.android.activity.CardSelectActivity;
import com.elnetro.peng.android.activity.MessageBoardActivity;
import com.elnetro.peng.data.BasicContact;
import com.elnetro.peng.data.CompanyCard;
import com.elnetro.peng.http.MessageHandlerWhat;
import com.elnetro.peng.model.ContactManager;
import com.elnetro.peng.util.GroupActionUtils;
import com.elnetro.peng.util.PengUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 名片组: 待验证组(-5)、企业组(-15)、自定义组(-1)的成员和组操作
 */
public class GroupCardActivity extends BaseActivity {

	/**
	 * Replaced by nothing else, but its name is updated in place after a rename so that later
	 * matching uses the new name.
	 */
	private CompanyCard groupContact;// 当前组
	/**
	 * Rebuilt as a new list by each initData; click handlers read the field at click time, so they
	 * always act on the latest members.
	 */
	private List<BasicContact> contactList;// 组成员
	private TextView title;
	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The extra must be present: every later step reads groupContact without a null check.
		groupContact = (CompanyCard) getIntent().getSerializableExtra("groupContact");

		// The layout depends on the group type, so findViewById-style lookups must come after this
		// choice.
		if (groupContact.getGroupId() == -5) {
			// 待验证组: 全部通过、全部删除
			setContentView(R.layout.card_verify_group_layout);
			aq.id(R.id.verify_btn1).clicked(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Passes this activity's handler so the helper can report
					// WHAT_PASS_VERIFY_GROUP back; the handler then reloads the members.
					GroupActionUtils.passAllVerifyCard(GroupCardActivity.this, handler, contactList);
				}
			});
			aq.id(R.id.verify_btn2).clicked(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					GroupActionUtils.deleteAllVerifyCard(GroupCardActivity.this, handler, contactList);
				}
			});
		} else {
			// 企业组和自定义组: 群发短信、邮件、存入通讯录
			setContentView(R.layout.card_custom_group_layout);
			aq.id(R.id.group_sms).clicked(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectCards("0", contactList);
				}
			});
			aq.id(R.id.group_email).clicked(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectCards("1", contactList);
				}
			});
			aq.id(R.id.group_contact).clicked(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectCards("2", contactList);
				}
			});
			// Company groups (-15) hide the settings entry and show the message board; every other
			// non-verify id hides the board and shows settings.
			if (groupContact.getGroupId() == -15) {
				aq.id(R.id.group_setting).gone();
				aq.id(R.id.group_msg).clicked(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 企业留言板
						Intent intent = new Intent();
						intent.putExtra("companyUUID", groupContact.getCompanyUUID());
						intent.putExtra("companyName", groupContact.getCompanyName());
						intent.setClass(GroupCardActivity.this, MessageBoardActivity.class);
						startActivity(intent);
						overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
					}
				});
			} else {
				aq.id(R.id.group_msg).gone();
				aq.id(R.id.group_setting).clicked(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showSettingDialog();
					}
				});
			}
		}

		// Both layouts must contain title, btn_back and my_gallery, because these lookups run for
		// every group type.
		title = aq.id(R.id.title).getTextView();
		aq.id(R.id.btn_back).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			}
		});

		listView = aq.id(R.id.my_gallery).getListView();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Row positions match contactList indexes, because initData builds the adapter
				// rows from contactList in the same order.
				BasicContact bc = contactList.get(position);
				Intent intent = new Intent();
				intent.putExtra("uuid", bc.getUuid());
				intent.putExtra("companyUUID", bc.getGroupUuid());
				intent.putExtra("parentGroupId", bc.getParentGroupId());
				intent.setClass(GroupCardActivity.this, FriendCardActivity.class);
				startActivity(intent);
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			}
		});

		// Runs last, since it writes to title and listView, which are only assigned just above.
		initData();
	}

	@Override
	protected void onResume() {
		// 成员在别处改过(选择名片、名片页的通过和删除): 重新载入
		if (PengSettings.backCustomGroup || PengSettings.fixCustomGroup || PengSettings.fixScanGroup
				|| PengSettings.fixCompanyGroup) {
			PengSettings.backCustomGroup = false;
			PengSettings.fixCustomGroup = false;
			PengSettings.fixScanGroup = false;
			PengSettings.fixCompanyGroup = false;
			initData();
		}
		super.onResume();
	}

	/**
	 * 从 ContactManager 取本组成员: 企业组按 companyUUID 找, 其他组按组名
	 */
	private void initData() {
		// A new list is built each time, so lists already passed to CardSelectActivity are not
		// changed.
		contactList = new ArrayList<BasicContact>();
		List<CompanyCard> groups = ContactManager.getInstance().getBasicGroupList();
		if (groups != null) {
			for (CompanyCard cc : groups) {
				// A group matches when its groupId equals this group's id, and then by companyUUID
				// for company groups (-15) or by name for all others; groups with the same id and
				// name all add their members, e.g. two entries named "Sales" with 2 and 3 cards
				// give 5 members.
				if (cc.getGroupId() == groupContact.getGroupId()
						&& (groupContact.getGroupId() == -15 ? TextUtils.equals(cc.getCompanyUUID(), groupContact.getCompanyUUID())
								: TextUtils.equals(cc.getCompanyName(), groupContact.getCompanyName()))) {
					contactList.addAll(cc.getContacts());
				}
			}
		}
		// Shows the member count after the group name, e.g. "Sales(5)".
		title.setText(groupContact.getCompanyName() + "(" + contactList.size() + ")");

		List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
		for (BasicContact bc : contactList) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("name", bc.getDisplayName());
			// Empty position or company fields show placeholder text; the keys here must match the
			// from array given to SimpleAdapter below.
			map.put("position", TextUtils.isEmpty(bc.getPosition()) ? "职位未填写" : bc.getPosition());
			map.put("company", TextUtils.isEmpty(bc.getDefaultCompany()) ? "公司未填写" : bc.getDefaultCompany());
			data.add(map);
		}
		// A new adapter is set on each reload instead of notifying the old one.
		listView.setAdapter(new SimpleAdapter(this, data, R.layout.cards_list_item2,
				new String[] { "name", "position", "company" },
				new int[] { R.id.cards_list_name, R.id.cards_list_position, R.id.cards_list_info }));
	}

	/**
	 * 自定义组设置: 改名、添加成员、移除成员、解散
	 */
	private void showSettingDialog() {
		final String[] items = { "修改组名", "添加组成员", "移除组成员", "解散名片组" };
		new AlertDialog.Builder(this).setTitle(groupContact.getCompanyName())
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							GroupActionUtils.updateCustomGroupNameDialog(groupContact, GroupCardActivity.this, handler);
							break;
						case 1:
							// 可添加的是不在本组的好友
							List<BasicContact> others = new ArrayList<BasicContact>();
							List<BasicContact> friends = ContactManager.getInstance().getBasicFriendContactList();
							if (friends != null) {
								for (BasicContact bc : friends) {
									if (!(bc.getParentGroupId() == -1 && groupContact.getCompanyName().equals(bc.getGroupName()))) {
										others.add(bc);
									}
								}
							}
							// Flag "3" makes CardsListAdapter start with no card checked.
							selectCards("3", others);
							break;
						case 2:
							// Flag "4" removes members, offering the current member list with
							// nothing checked.
							selectCards("4", contactList);
							break;
						case 3:
							GroupActionUtils.disbandGroupDialog(groupContact, GroupCardActivity.this, handler);
							break;
						}
					}
				}).show();
	}

	/**
	 * 选择名片: flag 0 短信, 1 邮件, 2 存入通讯录, 3 添加组成员, 4 移除组成员
	 */
	private void selectCards(String flag, List<BasicContact> list) {
		Intent intent = new Intent();
		intent.putExtra("flag", flag);
		intent.putExtra("groupName", groupContact.getCompanyName());
		// Copies the list into an ArrayList, which is Serializable, so it can travel in the
		// intent, and so that the picker works on a snapshot.
		intent.putExtra("contactList", new ArrayList<BasicContact>(list));
		intent.setClass(this, CardSelectActivity.class);
		startActivity(intent);
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	/**
	 * A field initializer, so it exists before onCreate wires the click listeners that pass it to
	 * GroupActionUtils.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MessageHandlerWhat.WHAT_DISBAND_GROUP:// 解散
				// Marks search data as stale before closing, since the group no longer exists.
				PengSettings.fixSearch = true;
				PengUtils.show(getApplicationContext(), groupContact.getCompanyName() + "组已解散");
				finish();
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				break;
			case MessageHandlerWhat.WHAT_UPDATE_GROUP:// 改名
				// The new name must be stored before initData, because custom groups are matched
				// by name; the title then shows the new name.
				groupContact.setCompanyName((String) msg.obj);
				initData();
				break;
			case MessageHandlerWhat.WHAT_PASS_VERIFY_GROUP:// 全部通过
			case MessageHandlerWhat.WHAT_DELETE_VERIFY_GROUP:// 全部删除
				// Passing or deleting every pending card changes search results as well as this
				// list, so both are refreshed.
				PengSettings.fixSearch = true;
				initData();
				break;
			default:
				break;
			}
		}
	};
}
