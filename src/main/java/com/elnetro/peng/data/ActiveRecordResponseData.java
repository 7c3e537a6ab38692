/*
 * Holds the reply's time, which stays null until set.
 */
package com.elnetro.peng.data;

/**
 * 激活结果；time 为字符串
 */
public class ActiveRecordResponseData {

	private String time;
	
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
}
