/*
 * Holds the reply payload in data, which has a getter but no setter.
 */
package com.elnetro.peng.data;

/**
 * 服务器的返回
 */
public class ActiveRecordResponse {

	private ActiveRecordResponseData data;
	
	public ActiveRecordResponseData getData() {
		return data;
	}
}
