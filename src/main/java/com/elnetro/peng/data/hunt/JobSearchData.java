/*
 * One job entry from the job-list reply, with getters only, so its values come from parsing the
 * reply. Every field, dates and reward included, is kept as the raw string the server sent;
 * nothing here parses or checks it. Being Serializable, an entry can be put into a Bundle or
 * Intent extra as a whole.
 */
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
	private String industry;
	private String cityname;
	private String companyaddress;
	private String positionlocation;
	private String description;
	private String reward;
	private String postdate;
	private String expiredate;

	public String getCompanyname() {
		return companyname;
	}

	public String getName() {
		return name;
	}

	public String getPositionid() {
		return positionid;
	}

	public String getIndustry() {
		return industry;
	}

	public String getCityname() {
		return cityname;
	}

	public String getCompanyaddress() {
		return companyaddress;
	}

	public String getPositionlocation() {
		return positionlocation;
	}

	public String getDescription() {
		return description;
	}

	public String getReward() {
		return reward;
	}

	public String getPostdate() {
		return postdate;
	}

	public String getExpiredate() {
		return expiredate;
	}
}
