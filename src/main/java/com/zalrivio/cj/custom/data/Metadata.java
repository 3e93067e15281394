package com.zalrivio.cj.custom.data;

import com.zalrivio.cj.data.DataDTO;
import com.zalrivio.cj.data.JSONValue;

/**
 * The "meta" object of a list reply. next is the URL of the next page, null on the last.
 */
public class Metadata extends DataDTO {
	private static final long serialVersionUID = 7674918311415852851L;

	@JSONValue(field = "next")
	private String next;

	public String getNext() {
		return next;
	}

}
