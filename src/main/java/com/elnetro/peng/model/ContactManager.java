/*
 * Holds the app's in-memory contact state as a lazily created singleton. init stores the context
 * and runs initData, which loads short cards from the database and then splits them into friend,
 * verify, "my list" and custom buckets, plus a list of CompanyCard groups for display. Scan,
 * verify, custom and map data are not loaded here; callers hand them in, and the scan, verify and
 * custom setters drop repeated uuids, keeping the first. Several getters sort the stored list in
 * place and return that same list, not a copy. clear() empties and drops all of this, so initData
 * must run again before the groups exist.
 */
package com.elnetro.peng.model;

import android.content.Context;
import android.text.TextUtils;

import com.elnetro.peng.LogUtil;
import com.elnetro.peng.PengSettings;
import com.elnetro.peng.adapter.CompanyCardsCache;
import com.elnetro.peng.data.BasicCompanyCard;
import com.elnetro.peng.data.BasicContact;
import com.elnetro.peng.data.CompanyCard;
import com.elnetro.peng.data.Contact;
import com.elnetro.peng.db.DBHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ContactManager {

	/**
	 * Public and static, so it can also be read or replaced directly, bypassing getInstance.
	 */
	public static ContactManager instance = null;
	private DBHelper dbHelper;
	private Context context;
	private List<Contact> allContactList;// 所有联系人
	private List<BasicContact> allBasicContactList;
	private List<Contact> scanList;// 扫描名片
	private List<BasicContact> basicVerifyList;// 验证名片
	private List<Contact> verifyList;// 验证名片
	private List<BasicContact> friendList;// 好友名片
	private List<BasicContact> xmingdanList;// 我的名单
	private Contact emptyScanCard;
	private CompanyCard verifyGroup;
	private List<Contact> allCustomList;
	private Map<String, List<Contact>> customMap;
	private List<Contact> emptyCustomCard;
	/**
	 * The full display list built by initBasicListData: the verify group first, then one group per
	 * distinct company uuid, then the custom groups, then the "添加组" entry.
	 */
	private List<CompanyCard> allBasicGroupCards;
	/**
	 * Only the company groups built in initBasicListData end up here. clear() empties it and puts
	 * a new list in its place, so initBasicListData can run again after clear().
	 */
	private List<CompanyCard> companyCards = new ArrayList<CompanyCard>();

	private Contact myCard;

	public List<BasicContact> getBasicVerifyList() {
		return basicVerifyList;
	}

	public void setBasicVerifyList(List<BasicContact> basicVerifyList) {
		this.basicVerifyList = basicVerifyList;
	}

	public CompanyCard getVerifyGroup() {
		return verifyGroup;
	}

	/**
	 * Only the setter writes this field; initData and clear both leave it as it is.
	 */
	public List<BasicContact> getPhoneContactList() {
		return phoneContactList;
	}

	public void setPhoneContactList(List<BasicContact> phoneContactList) {
		this.phoneContactList = phoneContactList;
	}

	private List<BasicContact> phoneContactList;

	/**
	 * Synchronized on the class so that two threads racing here cannot each create an instance.
	 */
	public static synchronized ContactManager getInstance() {
		if (instance == null) {
			instance = new ContactManager();
		}
		return instance;
	}

	/**
	 * Fetching the helper lazily lets the private loaders work even if init was never called.
	 */
	public DBHelper getDBhelper() {
		if (dbHelper == null) {
			dbHelper = DBHelper.getInstance();
		}
		return dbHelper;
	}

	/**
	 * Runs the whole load on the caller's thread; initData is synchronized, so overlapping calls
	 * run one after the other.
	 */
	public void init(Context context) {
		this.context = context;
		dbHelper = DBHelper.getInstance();
		initData();
	}

	/**
	 * The order matters: initBasicListData reads allBasicContactList, which loadAllBasicContactList
	 * fills. The load flag is set only after both steps finish.
	 */
	public synchronized void initData() {
		LogUtil.logD("BanditTest", "initData...");
		long time_1 = System.currentTimeMillis();
		loadAllBasicContactList();
		long time_2 = System.currentTimeMillis();
		LogUtil.logD("BanditTest", "it took 1  " + (time_2 - time_1) + "ms");
		initBasicListData();
		long time_3 = System.currentTimeMillis();
		LogUtil.logD("BanditTest", "it took 2  " + (time_3 - time_2) + "ms");
		// Set even when the database returned no cards, because initBasicListData then just
		// returns early.
		PengSettings.isLoadDBOver = true;
	}

	/**
	 * 获取第一张名片
	 * 
	 * @return
	 */
	public Contact getFirstMyCard() {
		// Never touches the database: null until getMyCard or setMyCard has run, and again after
		// clear.
		return myCard;
	}

	/**
	 * 获取自己的名片
	 * 
	 * @return
	 */
	public Contact getMyCard() {
		// Queries the database only while no card is cached; after that the cached card is
		// returned until clear or setMyCard replaces it.
		myCard = getMySelfCard();
		return myCard;
	}

	/**
	 * 设置自己的名片
	 */
	public void setMyCard(Contact myCard) {
		this.myCard = myCard;
	}

	/**
	 * 获取完整数据的scanContact
	 * 
	 * @return
	 */
	public List<Contact> getScanList() {
		// Sorts the stored list in place by Contact's natural order, so every holder of this list
		// sees the new order.
		if (scanList != null && scanList.size() > 1) {
			Collections.sort(scanList);
		}
		return scanList;
	}

	/**
	 * 设置scanContact,按uuid去重
	 */
	public void setScanList(List<Contact> scanList) {
		// Keeps the first contact for each uuid: uuids [a, b, a] give [a, b]. Since HashSet admits
		// one null, only the first contact with a null uuid survives. Null or empty input stores
		// null, not an empty list.
		if (scanList != null && scanList.size() > 0) {
			List<Contact> tmpList = new ArrayList<Contact>();
			Set<String> set = new HashSet<String>();
			for (Contact con : scanList) {
				if (!set.contains(con.getUuid())) {
					set.add(con.getUuid());
					tmpList.add(con);
				}
			}
			this.scanList = tmpList;
		} else {
			this.scanList = null;
		}
	}

	/**
	 * 获取空的扫描名片
	 * 
	 * @return
	 */
	public Contact getEmptyScanCard() {
		return emptyScanCard;
	}

	public void setEmptyScanCard(Contact emptyScanCard) {
		this.emptyScanCard = emptyScanCard;
	}

	/**
	 * 获取待验证的Contact
	 * 
	 * @return
	 */
	public List<Contact> getVerifyList() {
		if (verifyList != null && verifyList.size() > 1) {
			Collections.sort(verifyList);
		}
		return verifyList;
	}

	public void setVerifyList(List<Contact> verifyList) {
		// Same uuid de-duplication as setScanList; null or empty input also leaves the field null.
		if (verifyList != null && verifyList.size() > 0) {
			List<Contact> tmpList = new ArrayList<Contact>();
			Set<String> set = new HashSet<String>();
			for (Contact con : verifyList) {
				if (!set.contains(con.getUuid())) {
					set.add(con.getUuid());
					tmpList.add(con);
				}
			}
			this.verifyList = tmpList;
		} else {
			this.verifyList = null;
		}
	}

	/**
	 * 获取好友名片
	 * 
	 * @return
	 */
	public List<BasicContact> getFriendList() {
		// Sorts in place the same list that getBasicFriendContactList returns unsorted.
		if (this.friendList != null && this.friendList.size() > 1) {
			Collections.sort(this.friendList);
		}
		return this.friendList;
	}

	/**
	 * 获取我的名单
	 * 
	 * @return
	 */
	public List<BasicContact> getXMingDanList() {
		return this.xmingdanList;
	}

	/**
	 * 自定义Map获取
	 * 
	 * @return
	 */
	public Map<String, List<Contact>> getCustomMap() {
		return customMap;
	}

	public void setCustomMap(Map<String, List<Contact>> customMap) {
		this.customMap = customMap;
	}

	/**
	 * 获取空的自定义名片
	 * 
	 * @return
	 */
	public List<Contact> getEmptyCustomCard() {
		return emptyCustomCard;
	}

	public void setEmptyCustomCard(List<Contact> emptyCustomCard) {
		this.emptyCustomCard = emptyCustomCard;
	}

	private void loadAllBasicContactList() {
		// Replaces any earlier list wholesale; initBasicListData then sorts it in place.
		allBasicContactList = getDBhelper().findAllShortCard();
	}

	private Contact getMySelfCard() {
		if (myCard == null) {
			myCard = getDBhelper().getMyContact();
		}
		return myCard;
	}

	/**
	 * 获取自定义组的联系人,联系人需排序
	 * 
	 * @return
	 */
	public List<Contact> getAllCustomList() {
		if (allCustomList != null && allCustomList.size() > 1) {
			Collections.sort(allCustomList);
		}
		return allCustomList;
	}

	public void setAllCustomList(List<Contact> allCustomList) {
		// Unlike the scan and verify setters, null or empty input keeps the previous list rather
		// than clearing it.
		if (allCustomList != null && allCustomList.size() > 0) {
			List<Contact> tmpList = new ArrayList<Contact>();
			Set<String> set = new HashSet<String>();
			for (Contact con : allCustomList) {
				if (!set.contains(con.getUuid())) {
					set.add(con.getUuid());
					tmpList.add(con);
				}
			}
			this.allCustomList = tmpList;
		}
	}

	/**
	 * 获取所有的好友
	 */
	public List<BasicContact> getBasicFriendContactList() {
		return this.friendList;
	}

	public void setBasicFriendContactList(List<BasicContact> friendList) {
		this.friendList = friendList;
	}

	/**
	 * 获取所有的自定组名片
	 * 
	 * @return
	 */
	public List<CompanyCard> getBasicGroupList() {
		return allBasicGroupCards;
	}

	/**
	 * 加载基本数据
	 * */
	private void initBasicListData() {
		// The field is emptied before the early returns, so a reload with no cards still leaves no
		// stale company groups.
		companyCards.clear();
		if (allBasicContactList == null) {
			return;
		}
		if (allBasicContactList.size() < 1) {
			return;
		}
		// Sorting before the split means each bucket and each group below keeps this sorted order.
		Collections.sort(allBasicContactList);
		List<BasicContact> verifyList = new ArrayList<BasicContact>();
		List<BasicContact> friendList = new ArrayList<BasicContact>();
		List<BasicContact> customList = new ArrayList<BasicContact>();
		List<BasicContact> xMingdanList = new ArrayList<BasicContact>();
		// This local list shadows the field: it becomes allBasicGroupCards, while the field only
		// receives the company groups.
		List<CompanyCard> companyCards = new ArrayList<CompanyCard>();

		for (BasicContact c : allBasicContactList) {
			String basicUuid = c.getUuid();
			// The branches are tried in order and each contact lands in the first match. A parent
			// -15 contact with an empty uuid fails the first test and, matching no other, ends up
			// in customList. Parent -1 contacts go into both friendList and customList.
			if (c.getParentGroupId() == -15 && !TextUtils.isEmpty(basicUuid)) {
				// 我的名单
				xMingdanList.add(c);

			} else if (c.getParentGroupId() == 0 && c.getGroupId() == 1) {
				// 好友名片
				friendList.add(c);
			} else if (c.getParentGroupId() == -5) {
				// 待验证名片
				verifyList.add(c);
			} else if (c.getParentGroupId() == -1) {
				// 自定义分组
				friendList.add(c);
				customList.add(c);
			} else {
				// 自定义分组
				customList.add(c);
			}
		}

		// The verify group is added even when verifyList is empty, so it is always the first
		// entry.
		CompanyCard verifyGroup = new CompanyCard();
		verifyGroup.setCompanyName("待验证名片");
		verifyGroup.setContacts(verifyList);
		verifyGroup.setGroupId(-5);
		companyCards.add(verifyGroup);

		// 我的名单中的Group
		Set<String> uuidSet = new HashSet<String>();
		// One group per distinct company uuid; for duplicate records the first wins. Members are
		// the "my list" contacts whose group uuid equals that company uuid.
		List<BasicCompanyCard> companyList = getDBhelper().findAllBasicCompanyCard();
		for (BasicCompanyCard basicCompanyCard : companyList) {
			String uuid = basicCompanyCard.getCompanyUUID();
			if (!uuidSet.contains(uuid)) {
				uuidSet.add(uuid);
				CompanyCard xMingdanGroup = new CompanyCard();

				// 这一段是基本信息
				xMingdanGroup.setCompanyName(basicCompanyCard.getCompanyName());
				xMingdanGroup.setGroupId(-15);
				xMingdanGroup.setCompanyUUID(uuid);

				xMingdanGroup.setCompanyName(basicCompanyCard.getCompanyName());
				xMingdanGroup.setAvatarurl(basicCompanyCard.getAvatarurl());
				xMingdanGroup.setLogourl(basicCompanyCard.getLogourl());
				xMingdanGroup.setAddress(basicCompanyCard.getAddress());
				xMingdanGroup.setCompanystatus(basicCompanyCard.getCompanystatus());
				xMingdanGroup.setCreateddate(basicCompanyCard.getCreateddate());
				xMingdanGroup.setDomain(basicCompanyCard.getDomain());
				xMingdanGroup.setIndustry(basicCompanyCard.getIndustry());
				xMingdanGroup.setJoinstatus(basicCompanyCard.getJoinstatus());
				xMingdanGroup.setJointime(basicCompanyCard.getJointime());
				xMingdanGroup.setNature(basicCompanyCard.getNature());
				xMingdanGroup.setSize(basicCompanyCard.getSize());
				xMingdanGroup.setStyle(basicCompanyCard.getStyle());
				xMingdanGroup.setUpdatedtime(basicCompanyCard.getUpdatedtime());
				xMingdanGroup.setDescription(basicCompanyCard.getDescription());

				List<BasicContact> subList = new ArrayList<BasicContact>();
				for (BasicContact c : xMingdanList) {
					if (c.getParentGroupId() == -15) {
						if (uuid.equals(c.getGroupUuid())) {
							subList.add(c);
						}
					}
				}
				xMingdanGroup.setContacts(subList);
				companyCards.add(xMingdanGroup);
				// Added to both lists, so getAllCompanyCards returns just these company groups.
				this.companyCards.add(xMingdanGroup);
			}
		}

		for (BasicContact c : customList) {
			// Custom entries with group id -1 act as group headers. Members are the entries with
			// parent group id -1 whose group name equals the header's display name, so a header
			// named "Family" collects every such contact with group name "Family".
			if (c.getGroupId() == -1) {
				CompanyCard customGroup = new CompanyCard();
				customGroup.setCompanyName(c.getDisplayName());
				customGroup.setGroupId(-1);
				customGroup.setCompanyUUID(c.getUuid());
				List<BasicContact> subList = new ArrayList<BasicContact>();
				String groupName = c.getDisplayName();
				for (BasicContact sc : customList) {
					if (sc.getParentGroupId() == -1) {
						if (groupName.equals(sc.getGroupName())) {
							subList.add(sc);
						}
					}
				}
				customGroup.setContacts(subList);
				companyCards.add(customGroup);
			}
		}

		// This entry carries no contacts and always comes last.
		CompanyCard addGroup = new CompanyCard();
		addGroup.setCompanyName("添加组");
		addGroup.setGroupId(-20);
		companyCards.add(addGroup);
		
		// Only the local bucket is cleared; each group got its own sub-list, so the groups keep
		// their members.
		customList.clear();

		// The fields change only here, at the end, so until then readers still see the previous
		// results.
		this.verifyGroup = verifyGroup;
		this.friendList = friendList;
		this.xmingdanList = xMingdanList;
		this.allBasicGroupCards = companyCards;
		this.basicVerifyList = verifyList;
	}

	/**
	 * 根据组名获取自定义map
	 * 
	 * @param groupName
	 */
	public List<Contact> getCustomListByGroupName(String groupName) {
		// Returns null for an unknown name.
		return customMap.get(groupName);
	}

	/**
	 * 获取所有的组名片
	 * 
	 * @return
	 */
	public List<CompanyCard> getAllCompanyCards() {
		// Holds only the company groups, not the verify, custom or add entries that
		// getBasicGroupList includes.
		return companyCards;
	}

	/**
	 * clear() empties the lists before dropping them (companyCards is replaced by a new empty
	 * list), so any caller still holding a returned list also sees it emptied.
	 */
	public void clear() {
		// Each list is emptied before its reference is dropped, so holders of an earlier returned
		// list see it empty too. allBasicGroupCards is only dropped, not emptied.
		if (allContactList != null) {
			allContactList.clear();
		}
		allContactList = null;
		if (scanList != null) {
			scanList.clear();
		}
		scanList = null;
		if (verifyList != null) {
			verifyList.clear();
		}
		verifyList = null;
		if (friendList != null) {
			friendList.clear();
		}
		friendList = null;
		emptyScanCard = null;
		if (emptyCustomCard != null) {
			emptyCustomCard.clear();
		}
		emptyCustomCard = null;
		if (companyCards != null) {
			companyCards.clear();
		}
		companyCards = new ArrayList<CompanyCard>();
		if (allBasicContactList != null) {
			allBasicContactList.clear();
		}
		allBasicContactList = null;
		if (basicVerifyList != null) {
			basicVerifyList.clear();
		}
		basicVerifyList = null;
		if (xmingdanList != null) {
			xmingdanList.clear();
		}
		xmingdanList = null;
		if (allCustomList != null) {
			allCustomList.clear();
		}
		allCustomList = null;
		allBasicGroupCards = null;
		verifyGroup = null;
		myCard = null;
		if (customMap != null) {
			customMap.clear();
		}
		customMap = null;
		// Clears the static card cache as well, so no cached groups outlive this reset.
		CompanyCardsCache.clear();
		System.gc();
	}
}
