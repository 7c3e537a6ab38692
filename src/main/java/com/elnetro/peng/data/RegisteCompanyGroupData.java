/*
 * Pairs one CompanyCard with its member Contacts; RegisteRecordResponseData lists these under
 * groups.
 */
package com.elnetro.peng.data;

import java.util.List;

/**
 * 一个群组及其成员
 */
public class RegisteCompanyGroupData {

	private CompanyCard company;
	/**
	 * members may be null or empty, and nothing here checks it.
	 */
	private List<Contact> members;
	
	public CompanyCard getCompany() {
		return company;
	}
	public void setCompany(CompanyCard company) {
		this.company = company;
	}
	public List<Contact> getMembers() {
		return members;
	}
	public void setMembers(List<Contact> members) {
		this.members = members;
	}
}
