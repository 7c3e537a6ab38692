/*
 * Serializable value object for a template: a name, an int style, five URL strings, a long time
 * and two flags. Each field has a getter and setter with no checks. Primitive fields default to 0
 * or false, and strings default to null. Because the class implements Serializable, instances can
 * be written and read with Java serialization, which matches classes by the fixed serialVersionUID
 * below.
 */
package com.elnetro.peng.data;

import java.io.Serializable;

public class LocalTemplate implements Serializable {

	/**
	 * Changing this value makes instances serialized earlier fail to deserialize with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 1813095147529205211L;

	private String name;

	private int style;
	private String imageurl;
	private String sampleurl;
	private String templateurl;
	private String bgurl;
	private String simageurl;
	
	private long time;
	private boolean isMyStyle;
	private boolean isFree;

	public int getStyle() {
		return style;
	}

	public void setStyle(int style) {
		this.style = style;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImageurl() {
		return imageurl;
	}

	public void setImageurl(String imageurl) {
		this.imageurl = imageurl;
	}

	public String getSampleurl() {
		return sampleurl;
	}

	public void setSampleurl(String sampleurl) {
		this.sampleurl = sampleurl;
	}

	public String getTemplateurl() {
		return templateurl;
	}

	public void setTemplateurl(String templateurl) {
		this.templateurl = templateurl;
	}

	public String getBgurl() {
		return bgurl;
	}

	public void setBgurl(String bgurl) {
		this.bgurl = bgurl;
	}

	/**
	 * The boolean fields keep their is prefix, but their accessors drop it: isMyStyle/setMyStyle
	 * and isFree/setFree.
	 */
	public boolean isMyStyle() {
		return isMyStyle;
	}

	public void setMyStyle(boolean isMyStyle) {
		this.isMyStyle = isMyStyle;
	}

	public boolean isFree() {
		return isFree;
	}

	public void setFree(boolean isFree) {
		this.isFree = isFree;
	}

	public String getSimageurl() {
		return simageurl;
	}

	public void setSimageurl(String simageurl) {
		this.simageurl = simageurl;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}
}
