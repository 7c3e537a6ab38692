/*
 * Request bean carrying device identifiers, a name and mobile, mode and type, a location and a
 * list of contacts. Each field has a plain getter and setter, with no checks or defaults.
 */
package com.elnetro.peng.data;

import java.util.List;

/**
 * 激活请求（摇一摇交换）；与ApiActiveRecord同用ActiveRecord键，坐标同为Double
 */
public class ActiveRecord {

	/**
	 * It has the same field names and types, in the same order, as ApiActiveRecord, so both can be
	 * filled the same way.
	 */
	private String imei;
	private String device;
	private String os;
	private String version;
	private String uuid;
	private String token;
	private String deviceid;
	private String name;
	private String mobile;
	private String mode;
	private String type;
	/**
	 * This is a boxed Double, so an unset coordinate stays null rather than 0.0; ApiListRecord
	 * keeps its coordinates as strings instead.
	 */
	private Double latitude;
	/**
	 * It is handled the same way as latitude, staying null until set.
	 */
	private Double longitue;
	private String address;
	/**
	 * Stored by reference: setContacts keeps the caller's list, and getContacts returns that same
	 * list, so later changes to it show in the request.
	 */
	private List<Contact> contacts;
	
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
	public String getMode() {
		return mode;
	}
	public void setMode(String mode) {
		this.mode = mode;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public Double getLatitude() {
		return latitude;
	}
	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}
	public Double getLongitue() {
		return longitue;
	}
	public void setLongitue(Double longitue) {
		this.longitue = longitue;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public List<Contact> getContacts() {
		return contacts;
	}
	public void setContacts(List<Contact> contacts) {
		this.contacts = contacts;
	}
}
