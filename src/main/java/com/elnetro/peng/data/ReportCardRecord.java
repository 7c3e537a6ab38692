/*
 * Report request for a card inside a group. It carries the header fields plus companyUUID and
 * groupName for the group, targetuuid and displayName.
 */
package com.elnetro.peng.data;

/**
 * 举报群组中的名片；targetuuid 为被举报的名片
 */
public class ReportCardRecord {

	/**
	 * The first six fields match every other request record in this package.
	 */
	private String imei;
	private String device;
	private String os;
	private String version;
	private String uuid;
	private String token;
	/**
	 * companyUUID and groupName are separate Strings, and nothing here checks that they refer to
	 * the same group.
	 */
	private String companyUUID;
	private String groupName;
	/**
	 * targetuuid is a single String here, unlike the List of the same name in
	 * PostExchangeRequestRecord.
	 */
	private String targetuuid;
	/**
	 * displayName is free text stored as given.
	 */
	private String displayName;
	
	public String getImei() {
		return imei;
	}
	public void setImei(String imei) {
		this.imei = imei;
	}
	public String getDevice() {
		return device;
	}
	public void setDevice(String device) {
		this.device = device;
	}
	public String getOs() {
		return os;
	}
	public void setOs(String os) {
		this.os = os;
	}
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public String getUuid() {
		return uuid;
	}
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
	public String getToken() {
		return token;
	}
	public void setToken(String token) {
		this.token = token;
	}
	public String getCompanyUUID() {
		return companyUUID;
	}
	public void setCompanyUUID(String companyUUID) {
		this.companyUUID = companyUUID;
	}
	public String getGroupName() {
		return groupName;
	}
	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}
	public String getTargetuuid() {
		return targetuuid;
	}
	public void setTargetuuid(String targetuuid) {
		this.targetuuid = targetuuid;
	}
	public String getDisplayName() {
		return displayName;
	}
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
}
