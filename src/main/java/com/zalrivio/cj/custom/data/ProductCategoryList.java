package com.zalrivio.cj.custom.data;

import com.zalrivio.cj.data.DataDTO;
import com.zalrivio.cj.data.JSONArrayValue;

/**
 * Holds the product categories read from the "objects" field.
 */
public class ProductCategoryList extends DataDTO {
	private static final long serialVersionUID = 11971389892469L;

	@JSONArrayValue(field = "objects")
	private ProductCategory[] categories;

	public ProductCategory[] getCategories() {
		return categories;
	}

}
