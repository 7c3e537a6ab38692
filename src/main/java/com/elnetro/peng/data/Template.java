/*
 * Read-only server template data: name, style, zip and image URLs, price and bought flag.
 */
package com.elnetro.peng.data;

/**
 * 服务器上的名片模板; price 大于 0 且 bought 为 0 时需购买.
 */
public class Template {

	private String name;
	private int style;
	private String zipurl;
	private String imageurl;
	private String simageurl;
	/**
	 * For example, price 6.0 with bought 0 needs buying, while price 0 is free whatever bought is.
	 */
	private double price;
	private int bought;

	public String getName() {
		return name;
	}

	public int getStyle() {
		return style;
	}

	public String getZipurl() {
		return zipurl;
	}

	public String getImageurl() {
		return imageurl;
	}

	public String getSimageurl() {
		return simageurl;
	}

	public double getPrice() {
		return price;
	}

	public int getBought() {
		return bought;
	}
}
