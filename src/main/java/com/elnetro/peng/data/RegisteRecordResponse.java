/*
 * Registration or restore reply; getData exposes the RegisteRecordResponseData payload.
 */
package com.elnetro.peng.data;

/**
 * 服务器的返回
 */
public class RegisteRecordResponse {

	private RegisteRecordResponseData data;
	
	public RegisteRecordResponseData getData() {
		return data;
	}
}
