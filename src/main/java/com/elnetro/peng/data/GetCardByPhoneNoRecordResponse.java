/*
 * Wraps the lookup reply's data object; unlike the other response wrappers with a data field, it
 * also has a setter.
 */
package com.elnetro.peng.data;

/**
 * 服务器的返回
 */
public class GetCardByPhoneNoRecordResponse {

	private GetCardByPhoneNoRecordResponseData data;
	
	public GetCardByPhoneNoRecordResponseData getData() {
		return data;
	}
	public void setData(GetCardByPhoneNoRecordResponseData data) {
		this.data = data;
	}
}
