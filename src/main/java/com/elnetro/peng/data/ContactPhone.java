package com.elnetro.peng.data;

import java.io.Serializable;

/**
 * 电话: type "mobile", "workmobile", "worktel", "workfax", "hometel", "homefax", "companytel" or "other".
 */
public class ContactPhone implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Contact.getMobile and getFax look up "worktel" and "workfax" by exact, case-sensitive match,
	 * so those spellings must stay.
	 */
	private String type;
	private String value;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
