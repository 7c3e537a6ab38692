package com.elnetro.peng.data;

/**
 * 服务器的返回, 订单状态 PAID 或 UNPAID
 */
public class CreateOrderRecordResponse {

	/**
	 * There is no setter, so data stays null unless something writes the field directly. Check it
	 * before use.
	 */
	private StatusResponseData data;
	
	public StatusResponseData getData() {
		return data;
	}
}
