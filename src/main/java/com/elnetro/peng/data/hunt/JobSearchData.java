package com.elnetro.peng.data.hunt;

import java.io.Serializable;

/**
 * 推荐的职位.
 */
public class JobSearchData implements Serializable {

	private static final long serialVersionUID = 1L;

	private String companyname;
	private String name;
	private String positionid;

	public String getCompanyname() {
		return companyname;
	}

	public String getName() {
		return name;
	}

	public String getPositionid() {
		return positionid;
	}
}
