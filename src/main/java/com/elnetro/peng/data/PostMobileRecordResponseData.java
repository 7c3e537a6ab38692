/*
 * Wraps the single Contact returned after exchanging by phone number.
 */
package com.elnetro.peng.data;

/**
 * 服务器返回的一张名片
 */
public class PostMobileRecordResponseData {

	private Contact contact;
	
	public Contact getContact() {
		return contact;
	}
	public void setContact(Contact contact) {
		this.contact = contact;
	}
}
