/*
 * Result of registering or restoring: a token and uuid, the user's own Contact, friend Contacts,
 * and groups that each carry a company plus members.
 */
package com.elnetro.peng.data;

import java.util.List;

/**
 * 注册或恢复结果：我的名片、好友和所在群组；status 只在恢复时返回
 */
public class RegisteRecordResponseData {

	private String token;
	private String uuid;
	/**
	 * Being a String reference, status is null in any instance where it was never set.
	 */
	private String status;
	private Contact my;
	private List<Contact> friends;
	/**
	 * Each group nests its own member list, which gives a two-level structure.
	 */
	private List<RegisteCompanyGroupData> groups;
	
	public String getToken() {
		return token;
	}
	public void setToken(String token) {
		this.token = token;
	}
	public String getUuid() {
		return uuid;
	}
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public Contact getMy() {
		return my;
	}
	public void setMy(Contact my) {
		this.my = my;
	}
	public List<Contact> getFriends() {
		return friends;
	}
	public void setFriends(List<Contact> friends) {
		this.friends = friends;
	}
	public List<RegisteCompanyGroupData> getGroups() {
		return groups;
	}
	public void setGroups(List<RegisteCompanyGroupData> groups) {
		this.groups = groups;
	}
}
