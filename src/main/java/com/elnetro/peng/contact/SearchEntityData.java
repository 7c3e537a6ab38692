/*
 * Holds a single phone number; the class offers a setter but no getter.
 */
package com.elnetro.peng.contact;

/**
 * 通讯录中用来匹配名片的一个电话号码.
 */
public class SearchEntityData {

	private String phone;

	public void setPhone(String phone) {
		this.phone = phone;
	}
}
