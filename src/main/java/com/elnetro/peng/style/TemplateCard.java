/*
 * Holds the layout description of one card template: a TemplateTextView for each text field (names
 * and jobs in two variants, contact details, company and addresses), a TemplateUserIcon, a
 * background resource id, and optional bitmaps for the background and icon. Callers fill it
 * through the setters and read it back through the getters. Nothing is computed or validated, so
 * every reference stays null, the resource id stays 0 and the download flag stays false until its
 * setter runs.
 */
package com.elnetro.peng.style;

import android.graphics.Bitmap;

import java.io.Serializable;

public class TemplateCard implements Serializable{
	
	/**
	 * Fixed so that serialized instances stay readable while the class stays compatible; changing
	 * it makes previously serialized data fail to deserialize.
	 */
	private static final long serialVersionUID = 5329338848567061271L;
	/**
	 * Each TemplateTextView field below is null until its setter runs, and its getter returns the
	 * stored reference unchanged, so callers must check for null on any field a template leaves
	 * out.
	 */
	private TemplateTextView templateUserName;
	private TemplateTextView templateEnUserName;
	private TemplateTextView templateUserJob;
	private TemplateTextView templateEnUserJob;
	private TemplateTextView templateUserEmail;
	private TemplateTextView templateUserFax;
	private TemplateTextView templateUserPostcode;
	private TemplateTextView templateUserWebsite;
	private TemplateTextView templateUserCompany;
	private TemplateTextView templateUserMobile;
	private TemplateTextView templateUserDefaultPhone;
	private TemplateTextView templateUserEnAddress;
	private TemplateTextView templateUserAddr;
	/**
	 * Layout parameters for the user picture, stored separately from the icon bitmap field below.
	 */
	private TemplateUserIcon templateUserIcon;
	/**
	 * Background given as an int resource id; it reads 0 until setResourceBgId is called.
	 */
	private int resourceBgId;
	/**
	 * False unless setNeedDownload(true) is called; nothing in this class reads it, so its effect
	 * depends entirely on callers.
	 */
	private boolean isNeedDownload = false;
	/**
	 * Both bitmaps are stored by reference: each setter keeps the passed object and each getter
	 * hands the same object back, so a change to a returned bitmap also changes the card.
	 */
	private Bitmap backgroud;
	private Bitmap icon;
	
	public TemplateUserIcon getTemplateUserIcon() {
		return templateUserIcon;
	}
	public void setTemplateUserIcon(TemplateUserIcon templateUserIcon) {
		this.templateUserIcon = templateUserIcon;
	}
	public TemplateTextView getTemplateUserName() {
		return templateUserName;
	}
	public void setTemplateUserName(TemplateTextView templateUserName) {
		this.templateUserName = templateUserName;
	}
	public TemplateTextView getTemplateEnUserName() {
		return templateEnUserName;
	}
	public void setTemplateEnUserName(TemplateTextView templateEnUserName) {
		this.templateEnUserName = templateEnUserName;
	}
	public TemplateTextView getTemplateUserJob() {
		return templateUserJob;
	}
	public void setTemplateUserJob(TemplateTextView templateUserJob) {
		this.templateUserJob = templateUserJob;
	}
	public TemplateTextView getTemplateEnUserJob() {
		return templateEnUserJob;
	}
	public void setTemplateEnUserJob(TemplateTextView templateEnUserJob) {
		this.templateEnUserJob = templateEnUserJob;
	}
	public TemplateTextView getTemplateUserEmail() {
		return templateUserEmail;
	}
	public void setTemplateUserEmail(TemplateTextView templateUserEmail) {
		this.templateUserEmail = templateUserEmail;
	}
	public TemplateTextView getTemplateUserFax() {
		return templateUserFax;
	}
	public void setTemplateUserFax(TemplateTextView templateUserFax) {
		this.templateUserFax = templateUserFax;
	}
	public TemplateTextView getTemplateUserPostcode() {
		return templateUserPostcode;
	}
	public void setTemplateUserPostcode(TemplateTextView templateUserPostcode) {
		this.templateUserPostcode = templateUserPostcode;
	}
	public TemplateTextView getTemplateUserWebsite() {
		return templateUserWebsite;
	}
	public void setTemplateUserWebsite(TemplateTextView templateUserWebsite) {
		this.templateUserWebsite = templateUserWebsite;
	}
	public TemplateTextView getTemplateUserCompany() {
		return templateUserCompany;
	}
	public void setTemplateUserCompany(TemplateTextView templateUserCompany) {
		this.templateUserCompany = templateUserCompany;
	}
	public TemplateTextView getTemplateUserMobile() {
		return templateUserMobile;
	}
	public void setTemplateUserMobile(TemplateTextView templateUserMobile) {
		this.templateUserMobile = templateUserMobile;
	}
	public TemplateTextView getTemplateUserDefaultPhone() {
		return templateUserDefaultPhone;
	}
	public void setTemplateUserDefaultPhone(
			TemplateTextView templateUserDefaultPhone) {
		this.templateUserDefaultPhone = templateUserDefaultPhone;
	}
	public TemplateTextView getTemplateUserEnAddress() {
		return templateUserEnAddress;
	}
	public void setTemplateUserEnAddress(TemplateTextView templateUserEnAddress) {
		this.templateUserEnAddress = templateUserEnAddress;
	}
	public TemplateTextView getTemplateUserAddr() {
		return templateUserAddr;
	}
	public void setTemplateUserAddr(TemplateTextView templateUserAddr) {
		this.templateUserAddr = templateUserAddr;
	}
	public int getResourceBgId() {
		return resourceBgId;
	}
	public void setResourceBgId(int resourceBgId) {
		this.resourceBgId = resourceBgId;
	}
	public Bitmap getBackgroud() {
		return backgroud;
	}
	public void setBackgroud(Bitmap backgroud) {
		this.backgroud = backgroud;
	}
	public Bitmap getIcon() {
		return icon;
	}
	public void setIcon(Bitmap icon) {
		this.icon = icon;
	}
	public boolean isNeedDownload() {
		return isNeedDownload;
	}
	public void setNeedDownload(boolean isNeedDownload) {
		this.isNeedDownload = isNeedDownload;
	}
	
}
