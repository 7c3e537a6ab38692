/*
 * Pairs a boxed Long lasttime with a list of GetNewsListRecordAction entries. Both stay null until
 * set, and the list is kept by reference.
 */
package com.elnetro.peng.data;

import java.util.List;

public class GetNewsListRecordData {

	private Long lasttime;
	private List<GetNewsListRecordAction> actions;
	
	public Long getLasttime() {
		return lasttime;
	}

	public void setLasttime(Long lasttime) {
		this.lasttime = lasttime;
	}

	public List<GetNewsListRecordAction> getActions() {
		return actions;
	}
	
	public void setActions(List<GetNewsListRecordAction> actions) {
		this.actions = actions;
	}
}
