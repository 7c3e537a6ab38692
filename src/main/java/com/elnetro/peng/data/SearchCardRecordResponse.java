/*
 * Search reply; getData returns the wrapper holding the matched Contacts.
 */
package com.elnetro.peng.data;

/**
 * 服务器的返回
 */
public class SearchCardRecordResponse {

	private SearchCardRecordResponseData data;
	
	public SearchCardRecordResponseData getData() {
		return data;
	}
}
