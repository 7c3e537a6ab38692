/*
 * Feedback submission carrying the six header fields shared by the request records here, the
 * sender's deviceid, name and mobile, and the feedback text.
 */
package com.elnetro.peng.data;

/**
 * 意见反馈
 */
public class PostCommentRecord {

	private String imei;
	private String device;
	private String os;
	private String version;
	private String uuid;
	private String token;
	/**
	 * deviceid is kept separate from device and imei; each is a distinct String that the caller
	 * fills.
	 */
	private String deviceid;
	/**
	 * name and mobile recur in several other request records here, such as PostContactRecord.
	 */
	private String name;
	private String mobile;
	/**
	 * comment is sent as given, with no length limit, trimming or null check in this class.
	 */
	private String comment;
	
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
	public String getDeviceid() {
		return deviceid;
	}
	public void setDeviceid(String deviceid) {
		this.deviceid = deviceid;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public String getComment() {
		return comment;
	}
	public void setComment(String comment) {
		this.comment = comment;
	}
}
