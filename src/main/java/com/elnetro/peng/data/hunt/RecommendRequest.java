/*
 * Setter-only body for recommending people to a job: the sender's device fields and own name,
 * mobile, company and position, the target positionid, and a list of Recommends.
 * RecommendAsyncTask sends it through Gson under the key RecommendRequest, so field names are the
 * wire keys; a null field, including a null list, is left out of the JSON by a default Gson.
 */
package com.elnetro.peng.data.hunt;

import java.util.List;

/**
 * 推荐人选的请求.
 */
public class RecommendRequest {

	private String imei;
	private String device;
	private String os;
	private String version;
	private String name;
	private String mobile;
	private String company;
	private String position;
	private String positionid;
	private List<Recommends> recommends;

	public void setImei(String imei) {
		this.imei = imei;
	}

	public void setDevice(String device) {
		this.device = device;
	}

	public void setOs(String os) {
		this.os = os;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public void setPositionid(String positionid) {
		this.positionid = positionid;
	}

	public void setRecommends(List<Recommends> recommends) {
		this.recommends = recommends;
	}
}
