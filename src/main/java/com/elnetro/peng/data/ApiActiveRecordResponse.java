/*
 * Wraps ApiActiveRecordResponseData in data, which has a getter but no setter.
 */
package com.elnetro.peng.data;

/**
 * 服务器的返回
 */
public class ApiActiveRecordResponse {

	private ApiActiveRecordResponseData data;
	
	public ApiActiveRecordResponseData getData() {
		return data;
	}
}
