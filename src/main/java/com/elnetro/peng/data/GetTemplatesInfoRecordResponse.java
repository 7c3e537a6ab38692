/*
 * Wraps the server's list of Template entries; data has no setter, only getData.
 */
package com.elnetro.peng.data;

import java.util.List;

/**
 * 服务器的返回
 */
public class GetTemplatesInfoRecordResponse {

	private List<Template> data;
	
	public List<Template> getData() {
		return data;
	}
}
