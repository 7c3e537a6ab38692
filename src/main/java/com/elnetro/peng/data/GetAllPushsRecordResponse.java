/*
 * Holds the reply as a list of push entries; getData returns that list itself, or null when none
 * is held.
 */
package com.elnetro.peng.data;

import java.util.List;

/**
 * 服务器的返回
 */
public class GetAllPushsRecordResponse {

	private List<GetAllPushsResponseData> data;
	
	public List<GetAllPushsResponseData> getData() {
		return data;
	}
}
