/*
 * Holds the returned list of contacts in data, which has a getter but no setter.
 */
package com.elnetro.peng.data;

import java.util.List;

/**
 * 服务器的返回
 */
public class ApiListRecordResponse {

	private List<Contact> data;
	
	public List<Contact> getData() {
		return data;
	}
}
