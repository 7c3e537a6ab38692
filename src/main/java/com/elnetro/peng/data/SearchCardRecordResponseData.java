/*
 * Holds the search results as a Contact list, stored by reference in setContacts.
 */
package com.elnetro.peng.data;

import java.util.List;

/**
 * 搜索到的名片
 */
public class SearchCardRecordResponseData {

	private List<Contact> contacts;
	
	public List<Contact> getContacts() {
		return contacts;
	}
	public void setContacts(List<Contact> contacts) {
		this.contacts = contacts;
	}
}
