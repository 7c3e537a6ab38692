/*
 * Holds one structured postal address of a card: a type label, a free-form address, and its parts
 * postcode, street, city, region and country. Contact.getPostCode reads the postcode of the first
 * entry typed "work".
 */
package com.elnetro.peng.data;

import java.io.Serializable;

/**
 * 地址: type "home", "work" or "other".
 */
public class ContactStructedPostal implements Serializable {

	private static final long serialVersionUID = 1L;

	private String type;
	private String address;
	/**
	 * Returned as-is by Contact.getPostCode for the first work entry, so a null here yields null
	 * there even when a later work entry has a postcode.
	 */
	private String postcode;
	private String street;
	private String city;
	private String region;
	private String country;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPostcode() {
		return postcode;
	}

	public void setPostcode(String postcode) {
		this.postcode = postcode;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}
}
