/*
 * Request bean asking for a template: device identifiers and a name, plus a style number and the
 * wanted size and dimensions, all with plain getters and setters.
 */
package com.elnetro.peng.data;

/**
 * 按风格编号获取模板
 */
public class ApiGetTemplateRecord {

	private String imei;
	private String device;
	private String os;
	private String version;
	private String uuid;
	/**
	 * Unlike the activation requests, it has no deviceid field.
	 */
	private String token;
	private String name;
	/**
	 * As a primitive int, style reads 0 rather than null when never set.
	 */
	private int style;
	/**
	 * Size, width and height are strings, so the caller formats any numbers, and each stays null
	 * when not set.
	 */
	private String templatesize;
	private String width;
	private String height;
	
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
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getStyle() {
		return style;
	}
	public void setStyle(int style) {
		this.style = style;
	}
	public String getTemplatesize() {
		return templatesize;
	}
	public void setTemplatesize(String templatesize) {
		this.templatesize = templatesize;
	}
	public String getWidth() {
		return width;
	}
	public void setWidth(String width) {
		this.width = width;
	}
	public String getHeight() {
		return height;
	}
	public void setHeight(String height) {
		this.height = height;
	}
}
