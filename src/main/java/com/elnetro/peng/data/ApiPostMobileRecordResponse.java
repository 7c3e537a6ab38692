/*
 * Holds ApiPostMobileRecordResponseData in data, which has a getter but no setter.
 */
package com.elnetro.peng.data;

/**
 * 服务器的返回
 */
public class ApiPostMobileRecordResponse {

	private ApiPostMobileRecordResponseData data;
	
	public ApiPostMobileRecordResponseData getData() {
		return data;
	}
}
