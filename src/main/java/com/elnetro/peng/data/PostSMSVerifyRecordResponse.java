/*
 * SMS request outcome as a status string wrapped in StatusResponseData.
 */
package com.elnetro.peng.data;

/**
 * 服务器的返回
 */
public class PostSMSVerifyRecordResponse {

	private StatusResponseData data;
	
	public StatusResponseData getData() {
		return data;
	}
}
