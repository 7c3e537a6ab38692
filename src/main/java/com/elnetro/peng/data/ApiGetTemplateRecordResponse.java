/*
 * Holds the returned Template in data, which has a getter but no setter.
 */
package com.elnetro.peng.data;

/**
 * 服务器的返回
 */
public class ApiGetTemplateRecordResponse {

	private Template data;
	
	public Template getData() {
		return data;
	}
}
