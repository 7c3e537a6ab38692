/*
 * Holds one organization entry of a card: company, department, position, industry and description,
 * tagged by a type label. Every field is a nullable string read and written through plain
 * accessors. Being Serializable lets it be stored inside a serialized Contact.
 */
package com.elnetro.peng.data;

import java.io.Serializable;

/**
 * 单位: type "work" or "other".
 */
public class ContactOrganization implements Serializable {

	/**
	 * Contact serializes its organizations list, so changing this value stops previously stored
	 * cards from being read back.
	 */
	private static final long serialVersionUID = 1L;

	private String type;
	private String company;
	private String department;
	private String position;
	private String industry;
	private String description;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getDepartment() {
		return department;
	}

	public void setDepartment(String department) {
		this.department = department;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String getIndustry() {
		return industry;
	}

	public void setIndustry(String industry) {
		this.industry = industry;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
