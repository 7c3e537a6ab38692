/*
 * Holds a StatusResponseData in data, which has a getter but no setter.
 */
package com.elnetro.peng.data;

/**
 * 服务器的返回
 */
public class BackupRegisterResponse {

	private StatusResponseData data;
	
	public StatusResponseData getData() {
		return data;
	}
}
