/*
 * Upload outcome as a StatusResponseData status string, read through getData only.
 */
package com.elnetro.peng.data;

/**
 * 服务器的返回
 */
public class PostPrivateCardsResponse {

	private StatusResponseData data;
	
	public StatusResponseData getData() {
		return data;
	}
}
