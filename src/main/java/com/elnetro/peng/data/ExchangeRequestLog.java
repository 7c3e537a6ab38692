/*
 * Stores a uuid and a creation time. createTime is a primitive long, so it reads as 0 rather than
 * null until set.
 */
package com.elnetro.peng.data;

/**
 * 已发出的交换名片请求, 按对方 uuid 记录.
 */
public class ExchangeRequestLog {

	private String uuid;
	private long createTime;

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}
}
