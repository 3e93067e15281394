package com.zalrivio.cj.custom.data;

import com.zalrivio.cj.data.DataDTO;
import com.zalrivio.cj.data.JSONArrayValue;

/**
 * Holds the promotions read from the "objects" field.
 */
public class PromotionList extends DataDTO {
	private static final long serialVersionUID = 27417464740431L;

	@JSONArrayValue(field = "objects")
	private Promotion[] promotions;

	public Promotion[] getPromotions() {
		return promotions;
	}

}
