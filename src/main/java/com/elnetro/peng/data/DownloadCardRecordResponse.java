/*
 * Holds a single data payload that has no setter; getData returns null until that field is filled.
 */
package com.elnetro.peng.data;

/**
 * 服务器的返回
 */
public class DownloadCardRecordResponse {

	private PostMobileRecordResponseData data;
	
	public PostMobileRecordResponseData getData() {
		return data;
	}
}
