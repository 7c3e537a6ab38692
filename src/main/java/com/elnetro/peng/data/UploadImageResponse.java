/*
 * Read-only result of a card upload, holding an error code and a nested Data with a status string;
 * with no setters or constructors, fields stay null unless set by reflection, as a JSON parser
 * does.
 */
package com.elnetro.peng.data;

import java.io.Serializable;

/**
 * 上传扫描名片的返回; errorCode "0" 且 data.status "OK" 为成功.
 */
public class UploadImageResponse implements Serializable {

	private static final long serialVersionUID = 1L;

	private String errorCode;
	private Data data;

	public String getErrorCode() {
		return errorCode;
	}

	public Data getData() {
		return data;
	}

	public static class Data implements Serializable {

		private static final long serialVersionUID = 1L;

		private String status;

		public String getStatus() {
			return status;
		}
	}
}
