/*
 * Group search reply; getData returns the matching groups as CompanyCard objects.
 */
package com.elnetro.peng.data;

import java.util.List;

/**
 * 服务器的返回
 */
public class SearchGroupsRecordResponse {

	private List<CompanyCard> data;
	
	public List<CompanyCard> getData() {
		return data;
	}
}
