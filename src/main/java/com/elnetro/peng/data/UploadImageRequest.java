/*
 * Plain data holder for one scanned-card upload: device identity strings, the user's name and
 * token, a picture id, the local image path and a retry counter, each reachable only through its
 * getter and setter pair. Nothing is validated or derived here; every field starts null, or 0 for
 * failCount, until set. Being Serializable, all eleven fields, private ones included, are part of
 * its stored form.
 */
package com.elnetro.peng.data;

import java.io.Serializable;

/**
 * 待上传的扫描名片; image 为图片文件路径, failCount 为失败次数. 无参构造时所有字段为默认值, db4o 按例查询全部.
 */
public class UploadImageRequest implements Serializable {

	/**
	 * Fixed at 1L, so Java serialization still reads stored instances after compatible field
	 * changes; an incompatible change needs this number raised.
	 */
	private static final long serialVersionUID = 1L;

	private String os;
	private String device;
	private String deviceid;
	private String version;
	private String imei;
	private String uuid;
	private String name;
	private String token;
	private String picuuid;
	private String image;
	private int failCount;

	public String getOs() {
		return os;
	}

	public void setOs(String os) {
		this.os = os;
	}

	public String getDevice() {
		return device;
	}

	public void setDevice(String device) {
		this.device = device;
	}

	public String getDeviceid() {
		return deviceid;
	}

	public void setDeviceid(String deviceid) {
		this.deviceid = deviceid;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getPicuuid() {
		return picuuid;
	}

	public void setPicuuid(String picuuid) {
		this.picuuid = picuuid;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public int getFailCount() {
		return failCount;
	}

	public void setFailCount(int failCount) {
		this.failCount = failCount;
	}
}
