/*
 * type is a boxed Integer and may be null, so unboxing it without a check throws
 * NullPointerException; contact is an ordinary nullable reference.
 */
package com.elnetro.peng.data;

/**
 * 一条动态；type 为1时带有要保存的名片
 */
public class GetNewsListRecordAction {

	private Integer type;
	private Contact contact;
	
	public Integer getType() {
		return type;
	}
	public void setType(Integer type) {
		this.type = type;
	}
	public Contact getContact() {
		return contact;
	}
	public void setContact(Contact contact) {
		this.contact = contact;
	}
}
