/*
 * Holder for a status string, a boxed updatedtime and an avatar URL. Each stays null until it is
 * set, and the setters do no checks.
 */
package com.elnetro.peng.data;

public class PostContactRecordData {

	private String status;
	private Long updatedtime;
	private String avatarurl;
	public Long getUpdatedtime() {
		return updatedtime;
	}
	public void setUpdatedtime(Long updatedtime) {
		this.updatedtime = updatedtime;
	}
	public String getAvatarurl() {
		return avatarurl;
	}
	public void setAvatarurl(String avatarurl) {
		this.avatarurl = avatarurl;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
}
