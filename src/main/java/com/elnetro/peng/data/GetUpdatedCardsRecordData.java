/*
 * One entry of GetUpdatedCardsRecord.updates.
 */
package com.elnetro.peng.data;

/**
 * 一张好友名片的uuid和本地更新时间
 */
public class GetUpdatedCardsRecordData {

	private String uuid;
	/**
	 * A boxed Long rather than long, so updatedtime may be null, and unboxing a null throws.
	 */
	private Long updatedtime;
	
	public String getUuid() {
		return uuid;
	}
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
	public Long getUpdatedtime() {
		return updatedtime;
	}
	public void setUpdatedtime(Long updatedtime) {
		this.updatedtime = updatedtime;
	}
}
