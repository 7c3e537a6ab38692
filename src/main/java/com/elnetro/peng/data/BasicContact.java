/*
 * Summary record of a contact for lists and groups: identifiers, display fields, group placement
 * and timestamps, ordered by searchKey through compareTo.
 */
package com.elnetro.peng.data;

import java.io.Serializable;

/**
 * 名片摘要, 存在 db4o 里供列表和分组使用; groupUuid 即 Contact 的 companyUUID, email 即 Contact 的 mail.
 */
public class BasicContact implements Serializable, Comparable<BasicContact> {

	/**
	 * Changing this value makes instances serialized under the old value fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	private String uuid;
	private String contactid;
	/**
	 * type and createTime have setters but no getters in this class.
	 */
	private String type;
	private String groupUuid;
	private String displayName;
	private String searchKey;
	private String position;
	private String defaultCompany;
	private String defaultPhone;
	private String avatarurl;
	private String email;
	private String groupName;
	/**
	 * This is a boxed Integer, so a contact without a group holds null here, while CompanyCard
	 * uses a primitive int groupId.
	 */
	private Integer groupId;
	private Integer parentGroupId;
	/**
	 * createTime is a primitive long and reads 0 until set, while updatedtime is a boxed Long that
	 * stays null.
	 */
	private long createTime;
	private Long updatedtime;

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

	public void setType(String type) {
		this.type = type;
	}

	public String getGroupUuid() {
		return groupUuid;
	}

	public void setGroupUuid(String groupUuid) {
		this.groupUuid = groupUuid;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getSearchKey() {
		return searchKey;
	}

	public void setSearchKey(String searchKey) {
		this.searchKey = searchKey;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String getDefaultCompany() {
		return defaultCompany;
	}

	public void setDefaultCompany(String defaultCompany) {
		this.defaultCompany = defaultCompany;
	}

	public String getDefaultPhone() {
		return defaultPhone;
	}

	public void setDefaultPhone(String defaultPhone) {
		this.defaultPhone = defaultPhone;
	}

	public String getAvatarurl() {
		return avatarurl;
	}

	public void setAvatarurl(String avatarurl) {
		this.avatarurl = avatarurl;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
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

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public Long getUpdatedtime() {
		return updatedtime;
	}

	public void setUpdatedtime(Long updatedtime) {
		this.updatedtime = updatedtime;
	}

	/**
	 * 按搜索键排序; 搜索键以姓名拼音开头, 所以列表按拼音顺序显示.
	 */
	@Override
	public int compareTo(BasicContact another) {
		// A null key compares as the empty string, so such contacts sort before any that have a
		// key. Case is ignored: for the keys "Zhang" and "li", "li" comes first because l precedes
		// z, whereas plain String order would put "Zhang" first because uppercase letters sort
		// before lowercase.
		return String.CASE_INSENSITIVE_ORDER.compare(searchKey == null ? "" : searchKey,
				another.searchKey == null ? "" : another.searchKey);
	}
}
