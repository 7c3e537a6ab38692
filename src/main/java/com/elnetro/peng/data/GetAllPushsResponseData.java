/*
 * Mutable holder for one push entry: a boxed type, a title, two string parameters and a list of
 * Contact cards, each with a plain getter and setter and no checks.
 */
package com.elnetro.peng.data;

import java.util.List;

public class GetAllPushsResponseData {
	

	private Integer pushtype;
	private String title;
	private String paramid;
	private String paramid2;
	/**
	 * The list is stored and returned by reference, so a caller that changes it also changes this
	 * object.
	 */
	private List<Contact> cards;
	
	public Integer getPushtype() {
		return pushtype;
	}
	public void setPushtype(Integer pushtype) {
		this.pushtype = pushtype;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getParamid() {
		return paramid;
	}
	public void setParamid(String paramid) {
		this.paramid = paramid;
	}
	public String getParamid2() {
		return paramid2;
	}
	public void setParamid2(String paramid2) {
		this.paramid2 = paramid2;
	}
	public List<Contact> getCards() {
		return cards;
	}
	public void setCards(List<Contact> cards) {
		this.cards = cards;
	}
	
}
