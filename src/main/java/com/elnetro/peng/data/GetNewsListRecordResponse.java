/*
 * Wraps a single GetNewsListRecordData payload; getData is null until the field is filled.
 */
package com.elnetro.peng.data;

/**
 * 服务器的返回
 */
public class GetNewsListRecordResponse {

	private GetNewsListRecordData data;
	
	public GetNewsListRecordData getData() {
		return data;
	}
}
