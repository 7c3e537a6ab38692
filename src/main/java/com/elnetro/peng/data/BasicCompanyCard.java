/*
 * Flat storage form of a company group: sixteen string fields with the same names as
 * CompanyCard's, without its groupId and contacts list. Unlike CompanyCard, it does not implement
 * Serializable.
 */
package com.elnetro.peng.data;

/**
 * 企业组, 存在 db4o 里; 字段与 CompanyCard 一一对应.
 */
public class BasicCompanyCard {

	/**
	 * Copying to or from a CompanyCard takes one getter and setter pair per field, so a field
	 * added to one class must also be added to the other to keep the mapping complete.
	 */
	private String companyUUID;
	private String companyName;
	private String avatarurl;
	private String logourl;
	private String address;
	/**
	 * Holds the status string as given; the values listed on CompanyCard are not checked here.
	 */
	private String companystatus;
	/**
	 * Dates and times are unparsed strings here, so comparing two of them compares text, not
	 * instants.
	 */
	private String createddate;
	private String domain;
	private String industry;
	private String joinstatus;
	private String jointime;
	private String nature;
	private String size;
	/**
	 * style is a String here, while ApiGetTemplateRecord holds style as an int.
	 */
	private String style;
	private String updatedtime;
	/**
	 * description and every other field stay null until set, because none of them has an
	 * initializer.
	 */
	private String description;

	public String getCompanyUUID() {
		return companyUUID;
	}

	public void setCompanyUUID(String companyUUID) {
		this.companyUUID = companyUUID;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public String getAvatarurl() {
		return avatarurl;
	}

	public void setAvatarurl(String avatarurl) {
		this.avatarurl = avatarurl;
	}

	public String getLogourl() {
		return logourl;
	}

	public void setLogourl(String logourl) {
		this.logourl = logourl;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getCompanystatus() {
		return companystatus;
	}

	public void setCompanystatus(String companystatus) {
		this.companystatus = companystatus;
	}

	public String getCreateddate() {
		return createddate;
	}

	public void setCreateddate(String createddate) {
		this.createddate = createddate;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public String getIndustry() {
		return industry;
	}

	public void setIndustry(String industry) {
		this.industry = industry;
	}

	public String getJoinstatus() {
		return joinstatus;
	}

	public void setJoinstatus(String joinstatus) {
		this.joinstatus = joinstatus;
	}

	public String getJointime() {
		return jointime;
	}

	public void setJointime(String jointime) {
		this.jointime = jointime;
	}

	public String getNature() {
		return nature;
	}

	public void setNature(String nature) {
		this.nature = nature;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getStyle() {
		return style;
	}

	public void setStyle(String style) {
		this.style = style;
	}

	public String getUpdatedtime() {
		return updatedtime;
	}

	public void setUpdatedtime(String updatedtime) {
		this.updatedtime = updatedtime;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
