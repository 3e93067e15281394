/*
 * Wraps a PromotionType array that the JSONArrayValue annotation binds to the response's objects
 * field; the getter and setter pass the array reference unchanged.
 */
package com.zalrivio.cj.custom.data;

import com.zalrivio.cj.data.DataDTO;
import com.zalrivio.cj.data.JSONArrayValue;

public class PromotionTypeList extends DataDTO {
	private static final long serialVersionUID = -8776825001687535449L;
	
	@JSONArrayValue(field = "objects")
	private PromotionType[] types;

	public PromotionType[] getTypes() {
		return types;
	}

	public void setTypes(PromotionType[] types) {
		this.types = types;
	}

}
