/*
 * Local notification record with plain accessors; createTime can be set but not read here.
 */
package com.elnetro.peng.data;

/**
 * 本地保存的推送通知; status -1 表示未读.
 */
public class NotificationInfo {

	private String paramid;
	private String pushtype;
	/**
	 * An int field starts at 0, which differs from -1, so a new instance does not start out
	 * unread.
	 */
	private int status;
	private String title;
	private long createTime;

	public String getParamid() {
		return paramid;
	}

	public void setParamid(String paramid) {
		this.paramid = paramid;
	}

	public String getPushtype() {
		return pushtype;
	}

	public void setPushtype(String pushtype) {
		this.pushtype = pushtype;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}
}
