/*
 * Wraps a single GetCardsListResponseData payload; getData is null until the field is filled.
 */
package com.elnetro.peng.data;

/**
 * 服务器的返回
 */
public class GetCardsListRecordResponse {

	private GetCardsListResponseData data;
	
	public GetCardsListResponseData getData() {
		return data;
	}
}
