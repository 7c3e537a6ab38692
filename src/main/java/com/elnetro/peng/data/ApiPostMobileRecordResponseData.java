/*
 * Reply payload that pairs a list of Contact cards with one returncontact, typed as
 * PostMobileRecordResponseData.
 */
package com.elnetro.peng.data;

import java.util.List;

/**
 * 对方的名片和服务器返回的我的名片
 */
public class ApiPostMobileRecordResponseData {

	private List<Contact> contacts;
	/**
	 * Both fields stay null until set.
	 */
	private PostMobileRecordResponseData returncontact;
	
	public List<Contact> getContacts() {
		return contacts;
	}
	public void setContacts(List<Contact> contacts) {
		this.contacts = contacts;
	}
	public PostMobileRecordResponseData getReturncontact() {
		return returncontact;
	}
	public void setReturncontact(PostMobileRecordResponseData returncontact) {
		this.returncontact = returncontact;
	}
}
