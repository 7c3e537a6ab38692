/*
 * Location result held entirely as strings, coordinates included, so callers parse x and y
 * themselves. Only x, y and detail have getters; error, time and radius can be set but not read
 * back from this class.
 */
package com.elnetro.peng.location;

/**
 * 百度定位的结果: x 为经度, y 为纬度, detail 为地址.
 */
public class LocationInfo {

	private String error;
	private String time;
	private String radius;
	private String x;
	private String y;
	private String detail;

	public void setError(String error) {
		this.error = error;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setRadius(String radius) {
		this.radius = radius;
	}

	public String getX() {
		return x;
	}

	public void setX(String x) {
		this.x = x;
	}

	public String getY() {
		return y;
	}

	public void setY(String y) {
		this.y = y;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}
}
