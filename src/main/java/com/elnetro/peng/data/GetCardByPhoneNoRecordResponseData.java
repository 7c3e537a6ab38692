/*
 * Pairs an int flag, which defaults to 0, with a Contact that stays null until it is set.
 */
package com.elnetro.peng.data;

public class GetCardByPhoneNoRecordResponseData {

	private int ucallflag;
	private Contact contact;
	
	public int getUcallflag() {
		return ucallflag;
	}
	public void setUcallflag(int ucallflag) {
		this.ucallflag = ucallflag;
	}
	public Contact getContact() {
		return contact;
	}
	public void setContact(Contact contact) {
		this.contact = contact;
	}
}
