/*
 * Holds one business card as a serializable bean. It has flat string fields for names, phones,
 * addresses, device and location data, and typed lists of phones, emails, IM accounts,
 * organizations, postal addresses and websites. Most members are plain accessors. getMobile,
 * getFax and getPostCode work their values out by scanning those lists for the first entry of a
 * fixed type. Both phone lookups go through the shared getPhone helper. compareTo orders cards by
 * searchKey, ignoring case, so a sorted list follows that key.
 */
package com.elnetro.peng.data;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 名片. groupId/parentGroupId: 1/0 普通名片, 1/-5 待验证, 1/-10 扫描名片, 0/-15 企业组成员,
 * 1/-1 自定义组成员, -1/0 自定义组, -10/0 扫描组. type: "my", "friend" 或 "private"(通讯录或扫描).
 */
public class Contact implements Serializable, Comparable<Contact> {

	/**
	 * Fixed at 1. Java serialization rejects a stored instance with InvalidClassException when the
	 * value read differs, so changing it stops older serialized cards from loading.
	 */
	private static final long serialVersionUID = 1L;

	private String uuid;
	private String contactid;
	private String type;
	private String displayName;
	private String enDisplayName;
	private String defaultPhone;
	private String mobile;
	private String tel;
	private String mail;
	private String website;
	private String position;
	private String enPosition;
	private String defaultCompany;
	private String enCompany;
	private String enDepartment;
	private String address;
	private String enAddress;
	private String avatar;
	private String avatarurl;
	private String avatarMimeType;
	private String groupName;
	private String companyUUID;
	private String searchKey;
	private String scanImagePath;
	private String imei;
	private String deviceid;
	private String os;
	private String osversion;
	private String device;
	private String latitude;
	/**
	 * Kept as a string, like latitude. Nothing here parses it, so any numeric format passes
	 * through unchanged.
	 */
	private String longitue;
	private String reftype;
	private String refname;
	private String refuuid;
	private String p1;
	private String p2;
	private String p3;
	private String cardNum;
	private String detail;
	private String image;
	private String qqweibo;
	private String weibo;
	private Integer style;
	/**
	 * Boxed, so null means unset. The class comment reads groupId together with parentGroupId, and
	 * unboxing either one while it is null throws NullPointerException.
	 */
	private Integer groupId;
	private Integer parentGroupId;
	/**
	 * Boxed Long, null when unset; this class fixes no time unit for it or for updatedtime.
	 */
	private Long created;
	private Long updatedtime;
	/**
	 * Null until set. The setter stores the caller's map itself, not a copy.
	 */
	private Map<String, String> privacy;
	/**
	 * Scanned by getPhone, which skips null entries and only ever reads the first entry of a given
	 * type.
	 */
	private List<ContactPhone> phones;
	private List<ContactEmail> emails;
	private List<ContactIM> ims;
	private List<ContactOrganization> organizations;
	/**
	 * Read by getPostCode, which stops at the first entry typed "work".
	 */
	private List<ContactStructedPostal> structedPostals;
	private List<ContactWebsite> websites;

	/**
	 * 是否自己的名片; db4o 按字段名 "isMyBusinessCard" 查询.
	 */
	private Boolean isMyBusinessCard;
	/**
	 * Primitive, so it starts as false and can never be null, unlike the boxed flag above it.
	 */
	private boolean isRecognise;

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getContactid() {
		return contactid;
	}

	public void setContactid(String contactid) {
		this.contactid = contactid;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getEnDisplayName() {
		return enDisplayName;
	}

	public void setEnDisplayName(String enDisplayName) {
		this.enDisplayName = enDisplayName;
	}

	public String getDefaultPhone() {
		return defaultPhone;
	}

	public void setDefaultPhone(String defaultPhone) {
		this.defaultPhone = defaultPhone;
	}

	/**
	 * 手机号; 保存的名片只在 phones 里带它, 类型为 "worktel".
	 */
	public String getMobile() {
		// A non-null mobile field wins even when it is empty; only a null field falls back to the
		// first "worktel" phone. Example: with mobile null and phones [hometel "a", worktel "b",
		// worktel "c"] the result is "b"; with mobile "" the result is "".
		return mobile != null ? mobile : getPhone("worktel");
	}

	/**
	 * 传真, 即 phones 里类型为 "workfax" 的一项.
	 */
	public String getFax() {
		// Gives null when phones is null or has no "workfax" entry; a second workfax entry is
		// never reached.
		return getPhone("workfax");
	}

	/**
	 * 邮编, 即 structedPostals 里类型为 "work" 的一项.
	 */
	public String getPostCode() {
		// A null list yields null rather than throwing.
		if (structedPostals != null) {
			for (ContactStructedPostal postal : structedPostals) {
				if (postal != null && "work".equals(postal.getType())) {
					// Returns the first work entry's postcode even when that postcode is null;
					// later work entries are not consulted. Example: [work with null postcode,
					// work with "100000"] gives null.
					return postal.getPostcode();
				}
			}
		}
		return null;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getMail() {
		return mail;
	}

	public void setMail(String mail) {
		this.mail = mail;
	}

	public String getWebsite() {
		return website;
	}

	public void setWebsite(String website) {
		this.website = website;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String getEnPosition() {
		return enPosition;
	}

	public void setEnPosition(String enPosition) {
		this.enPosition = enPosition;
	}

	public String getDefaultCompany() {
		return defaultCompany;
	}

	public void setDefaultCompany(String defaultCompany) {
		this.defaultCompany = defaultCompany;
	}

	public String getEnCompany() {
		return enCompany;
	}

	public void setEnCompany(String enCompany) {
		this.enCompany = enCompany;
	}

	public String getEnDepartment() {
		return enDepartment;
	}

	public void setEnDepartment(String enDepartment) {
		this.enDepartment = enDepartment;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getEnAddress() {
		return enAddress;
	}

	public void setEnAddress(String enAddress) {
		this.enAddress = enAddress;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getAvatarurl() {
		return avatarurl;
	}

	public void setAvatarurl(String avatarurl) {
		this.avatarurl = avatarurl;
	}

	public String getAvatarMimeType() {
		return avatarMimeType;
	}

	public void setAvatarMimeType(String avatarMimeType) {
		this.avatarMimeType = avatarMimeType;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getCompanyUUID() {
		return companyUUID;
	}

	public void setCompanyUUID(String companyUUID) {
		this.companyUUID = companyUUID;
	}

	public String getSearchKey() {
		return searchKey;
	}

	public void setSearchKey(String searchKey) {
		this.searchKey = searchKey;
	}

	public String getScanImagePath() {
		return scanImagePath;
	}

	public void setScanImagePath(String scanImagePath) {
		this.scanImagePath = scanImagePath;
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public String getDeviceid() {
		return deviceid;
	}

	public void setDeviceid(String deviceid) {
		this.deviceid = deviceid;
	}

	public String getOs() {
		return os;
	}

	public void setOs(String os) {
		this.os = os;
	}

	public String getOsversion() {
		return osversion;
	}

	public void setOsversion(String osversion) {
		this.osversion = osversion;
	}

	public String getDevice() {
		return device;
	}

	public void setDevice(String device) {
		this.device = device;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitue() {
		return longitue;
	}

	public void setLongitue(String longitue) {
		this.longitue = longitue;
	}

	public String getReftype() {
		return reftype;
	}

	public void setReftype(String reftype) {
		this.reftype = reftype;
	}

	public void setRefname(String refname) {
		this.refname = refname;
	}

	public void setRefuuid(String refuuid) {
		this.refuuid = refuuid;
	}

	public String getP1() {
		return p1;
	}

	public void setP1(String p1) {
		this.p1 = p1;
	}

	public String getP2() {
		return p2;
	}

	public void setP2(String p2) {
		this.p2 = p2;
	}

	public String getP3() {
		return p3;
	}

	public void setP3(String p3) {
		this.p3 = p3;
	}

	public String getCardNum() {
		return cardNum;
	}

	public void setCardNum(String cardNum) {
		this.cardNum = cardNum;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getQqweibo() {
		return qqweibo;
	}

	public void setQqweibo(String qqweibo) {
		this.qqweibo = qqweibo;
	}

	public String getWeibo() {
		return weibo;
	}

	public void setWeibo(String weibo) {
		this.weibo = weibo;
	}

	public Integer getStyle() {
		return style;
	}

	public void setStyle(Integer style) {
		this.style = style;
	}

	public Integer getGroupId() {
		return groupId;
	}

	public void setGroupId(Integer groupId) {
		this.groupId = groupId;
	}

	public Integer getParentGroupId() {
		return parentGroupId;
	}

	public void setParentGroupId(Integer parentGroupId) {
		this.parentGroupId = parentGroupId;
	}

	public Long getCreated() {
		return created;
	}

	public void setCreated(Long created) {
		this.created = created;
	}

	public Long getUpdatedtime() {
		return updatedtime;
	}

	public void setUpdatedtime(Long updatedtime) {
		this.updatedtime = updatedtime;
	}

	public Map<String, String> getPrivacy() {
		return privacy;
	}

	public void setPrivacy(Map<String, String> privacy) {
		this.privacy = privacy;
	}

	/**
	 * Returns the held list itself, so adding or removing entries through it changes this contact
	 * and what getMobile and getFax find.
	 */
	public List<ContactPhone> getPhones() {
		return phones;
	}

	public void setPhones(List<ContactPhone> phones) {
		this.phones = phones;
	}

	public List<ContactEmail> getEmails() {
		return emails;
	}

	public void setEmails(List<ContactEmail> emails) {
		this.emails = emails;
	}

	public List<ContactIM> getIms() {
		return ims;
	}

	public void setIms(List<ContactIM> ims) {
		this.ims = ims;
	}

	public List<ContactOrganization> getOrganizations() {
		return organizations;
	}

	public void setOrganizations(List<ContactOrganization> organizations) {
		this.organizations = organizations;
	}

	public List<ContactStructedPostal> getStructedPostals() {
		return structedPostals;
	}

	public void setStructedPostals(List<ContactStructedPostal> structedPostals) {
		this.structedPostals = structedPostals;
	}

	public List<ContactWebsite> getWebsites() {
		return websites;
	}

	public void setWebsites(List<ContactWebsite> websites) {
		this.websites = websites;
	}

	/**
	 * Returns the boxed flag, which is null until set; using it directly in an if statement
	 * unboxes it and throws NullPointerException in that case.
	 */
	public Boolean isMyBusinessCard() {
		return isMyBusinessCard;
	}

	public void setMyBusinessCard(Boolean isMyBusinessCard) {
		this.isMyBusinessCard = isMyBusinessCard;
	}

	public void setIsRecognise(boolean isRecognise) {
		this.isRecognise = isRecognise;
	}

	/**
	 * Shared lookup behind getMobile and getFax. It walks phones in order and returns the value of
	 * the first non-null entry whose type equals the argument exactly, with case counting. The
	 * argument must be non-null because equals is called on it; both callers pass literals. A
	 * missing list or no match gives null.
	 */
	private String getPhone(String type) {
		if (phones != null) {
			for (ContactPhone phone : phones) {
				if (phone != null && type.equals(phone.getType())) {
					return phone.getValue();
				}
			}
		}
		return null;
	}

	/**
	 * 按搜索键排序; 搜索键以姓名拼音开头, 所以列表按拼音顺序显示.
	 */
	@Override
	public int compareTo(Contact another) {
		// A null searchKey on either side compares as "", so cards without a key sort first. Case
		// is ignored, so "abc" against "ABD" is negative. The argument must be non-null because
		// its field is read directly.
		return String.CASE_INSENSITIVE_ORDER.compare(searchKey == null ? "" : searchKey,
				another.searchKey == null ? "" : another.searchKey);
	}
}
