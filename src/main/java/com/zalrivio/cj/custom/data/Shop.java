package com.zalrivio.cj.custom.data;

import com.zalrivio.cj.data.DataDTO;
import com.zalrivio.cj.data.JSONValue;

/**
 * A shop with its address and coordinates.
 */
public class Shop extends DataDTO {
	private static final long serialVersionUID = 3956957380441106266L;

	@JSONValue(field = "id")
	private int id;

	@JSONValue(field = "name")
	private String name;

	@JSONValue(field = "address")
	private String address;

	@JSONValue(field = "image")
	private String image;

	@JSONValue(field = "latitude")
	private double latitude;

	@JSONValue(field = "longitude")
	private double longitude;

	/**
	 * Shops are the same shop when their ids are, so CJShopManager keeps each one once.
	 */
	@Override
	public boolean equals(Object o) {
		return o instanceof Shop && ((Shop) o).id == id;
	}

	@Override
	public int hashCode() {
		return id;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}

	public String getImage() {
		return image;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

}
