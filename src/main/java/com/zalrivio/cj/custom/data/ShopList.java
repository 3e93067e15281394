package com.zalrivio.cj.custom.data;

import com.zalrivio.cj.data.DataDTO;
import com.zalrivio.cj.data.JSONArrayValue;

/**
 * Holds the shops read from the "objects" field.
 */
public class ShopList extends DataDTO {
	private static final long serialVersionUID = 4140031226743L;

	@JSONArrayValue(field = "objects")
	private Shop[] shops;

	public Shop[] getShops() {
		return shops;
	}

}
