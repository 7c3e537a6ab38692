/*
 * Holds the reply time as a primitive long, which reads 0 when never set.
 */
package com.elnetro.peng.data;

/**
 * 激活结果（新接口）；time 为数值
 */
public class ApiActiveRecordResponseData {

	private long time;
	
	public long getTime() {
		return time;
	}
	public void setTime(long time) {
		this.time = time;
	}
}
