package com.elnetro.peng.data.hunt;

/**
 * 推荐结果: status 为 OK 时成功，否则 msg 为提示.
 */
public class RecommendResponseData {

	private String status;
	/**
	 * Only meaningful when status is not OK, as the message to show.
	 */
	private String msg;

	public String getStatus() {
		return status;
	}

	public String getMsg() {
		return msg;
	}
}
