/*
 * Upload result wrapped as PostContactRecordData, read only through getData.
 */
package com.elnetro.peng.data;

/**
 * 服务器的返回
 */
public class PostContactRecordResponse {

	private PostContactRecordData data;
	
	public PostContactRecordData getData() {
		return data;
	}
}
