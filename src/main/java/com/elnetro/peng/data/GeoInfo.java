/*
 * Caches coordinates for one address. lat and lng are boxed Doubles, so unboxing either one
 * without a null check throws NullPointerException.
 */
package com.elnetro.peng.data;

/**
 * 地址的经纬度缓存; 没有查到时 lat/lng 为 null.
 */
public class GeoInfo {

	private String address;
	private Double lat;
	private Double lng;

	public void setAddress(String address) {
		this.address = address;
	}

	public Double getLat() {
		return lat;
	}

	public void setLat(Double lat) {
		this.lat = lat;
	}

	public Double getLng() {
		return lng;
	}

	public void setLng(Double lng) {
		this.lng = lng;
	}
}
