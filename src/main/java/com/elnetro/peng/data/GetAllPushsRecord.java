/*
 * Parameters made only of the common identification fields imei, device, os, version, uuid and
 * token. Each is a nullable string with a plain getter and setter, and nothing here checks or
 * fills them.
 */
package com.elnetro.peng.data;

/**
 * 获取所有推送消息
 */
public class GetAllPushsRecord {

	private String imei;
	private String device;
	private String os;
	private String version;
	private String uuid;
	private String token;
	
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
}
