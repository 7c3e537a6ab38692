/*
 * Request bean pairing the six device fields with a push type and two parameter ids from a push,
 * each with a plain getter and setter.
 */
package com.elnetro.peng.data;

/**
 * 按推送参数获取名片
 */
public class CardsFromPushRecord {

	private String imei;
	private String device;
	private String os;
	private String version;
	private String uuid;
	private String token;
	/**
	 * pushtype and both paramid fields are strings that stay null until set, and none of them is
	 * checked here.
	 */
	private String pushtype;
	private String paramid;
	/**
	 * A second parameter beside paramid, which the class does not require to be set.
	 */
	private String paramid2;
	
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
	public String getPushtype() {
		return pushtype;
	}
	public void setPushtype(String pushtype) {
		this.pushtype = pushtype;
	}
	public String getParamid() {
		return paramid;
	}
	public void setParamid(String paramid) {
		this.paramid = paramid;
	}
	public String getParamid2() {
		return paramid2;
	}
	public void setParamid2(String paramid2) {
		this.paramid2 = paramid2;
	}
}
