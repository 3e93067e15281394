package com.zalrivio.cj.custom.data;

import com.zalrivio.cj.data.DataDTO;
import com.zalrivio.cj.data.JSONValue;

/**
 * A coupon a member took for points, with the promotion it pays for. The server status is one of
 * "ISSUED", "USED", "EXIPIRED" and "REFUNDED".
 */
public class Coupon extends DataDTO {
	private static final long serialVersionUID = 2080241222855773941L;

	@JSONValue(field = "id")
	private int id;

	@JSONValue(field = "promotion")
	private Promotion promotion;

	@JSONValue(field = "status")
	private String status;

	@JSONValue(field = "staff")
	private String staff;

	@JSONValue(field = "transaction_code")
	private String transactionCode;

	public int getId() {
		return id;
	}

	public Promotion getPromotion() {
		return promotion;
	}

	public String getStatus() {
		return status;
	}

	public String getStaff() {
		return staff;
	}

	public String getTransactionCode() {
		return transactionCode;
	}

}
