/*
 * Pairs a list of Contact cards with a boxed total. Nothing keeps the total equal to the list
 * size, and both start as null.
 */
package com.elnetro.peng.data;

import java.util.List;

public class GetCardsListResponseData {

	private List<Contact> cards;
	private Integer total;
	
	public List<Contact> getCards() {
		return cards;
	}
	public void setCards(List<Contact> cards) {
		this.cards = cards;
	}
	public Integer getTotal() {
		return total;
	}
	public void setTotal(Integer total) {
		this.total = total;
	}
}
