/*
 * Holds one category's id and name, converted from an element of the "objects" array that
 * ProductCategoryList reads.
 */
package com.zalrivio.cj.custom.data;

import com.zalrivio.cj.data.DataDTO;
import com.zalrivio.cj.data.JSONValue;

/**
 * A product category the drawer lists.
 */
public class ProductCategory extends DataDTO {
	private static final long serialVersionUID = 545363681616962640L;

	@JSONValue(field = "id")
	private int id;

	@JSONValue(field = "name")
	private String name;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

}
