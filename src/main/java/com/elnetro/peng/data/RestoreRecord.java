/*
 * Restore request carrying the header fields plus mobile, password and validcode, all plain
 * Strings.
 */
package com.elnetro.peng.data;

/**
 * 凭手机号和验证码恢复名片
 */
public class RestoreRecord {

	/**
	 * The first six fields are the header shared with the other request records here.
	 */
	private String imei;
	private String device;
	private String os;
	private String version;
	private String uuid;
	private String token;
	/**
	 * mobile has the same name and type as in PostSMSVerifyRecord.
	 */
	private String mobile;
	/**
	 * password is another unchecked String, and nothing here compares it to validcode.
	 */
	private String password;
	/**
	 * validcode is stored exactly as typed; a code like "0123" keeps its leading zero because it
	 * is a String, not a number.
	 */
	private String validcode;
	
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
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getValidcode() {
		return validcode;
	}
	public void setValidcode(String validcode) {
		this.validcode = validcode;
	}
}
