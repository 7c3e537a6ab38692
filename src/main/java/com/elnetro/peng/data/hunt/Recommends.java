/*
 * One recommended person, name and mobile only, sent inside RecommendRequest's list.
 */
package com.elnetro.peng.data.hunt;

/**
 * 被推荐的人.
 */
public class Recommends {

	private String name;
	private String mobile;

	public void setName(String name) {
		this.name = name;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
}
