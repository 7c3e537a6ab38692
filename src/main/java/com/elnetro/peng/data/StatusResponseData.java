/*
 * Shared status payload wrapped by several response classes here, such as JoinGroupRecordResponse.
 */
package com.elnetro.peng.data;

/**
 * 只带状态的返回，如 OK
 */
public class StatusResponseData {

	private String status;
	
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
}
