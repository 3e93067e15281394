/*
 * Wraps a Coupon array that the JSONArrayValue annotation binds to the response's objects field;
 * the getter returns the stored array itself.
 */
package com.zalrivio.cj.custom.data;

import com.zalrivio.cj.data.DataDTO;
import com.zalrivio.cj.data.JSONArrayValue;

public class CouponList extends DataDTO {
	private static final long serialVersionUID = -7598016469128487421L;

	@JSONArrayValue(field = "objects")
	private Coupon[] coupons;

	public Coupon[] getCoupons() {
		return coupons;
	}

	public void setCoupons(Coupon[] coupons) {
		this.coupons = coupons;
	}
	
}
