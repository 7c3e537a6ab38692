/*
 * Wraps a single GetGroupCommentsRecordResponseData payload; getData is null until it is filled.
 */
package com.elnetro.peng.data;

/**
 * 服务器的返回
 */
public class GetGroupCommentsRecordResponse {

	private GetGroupCommentsRecordResponseData data;
	
	public GetGroupCommentsRecordResponseData getData() {
		return data;
	}
}
