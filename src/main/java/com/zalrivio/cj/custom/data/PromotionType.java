package com.zalrivio.cj.custom.data;

import com.zalrivio.cj.data.DataDTO;
import com.zalrivio.cj.data.JSONValue;

/**
 * The kind of a promotion; its id, 1 to 8, picks the cell that shows it.
 */
public class PromotionType extends DataDTO {
	private static final long serialVersionUID = 3741603982383516983L;

	@JSONValue(field = "id")
	private int id;

	public int getId() {
		return id;
	}

}
