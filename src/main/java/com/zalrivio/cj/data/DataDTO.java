package com.zalrivio.cj.data;

import java.io.Serializable;

/**
 * The base of every DTO. JsonDtoConverter keeps the JSON text each one was converted from, so it
 * can be stored and converted again later.
 */
public class DataDTO implements Serializable {
	private static final long serialVersionUID = 1L;

	private String originalJSON;

	public String getOriginalJSON() {
		return originalJSON;
	}

	void setOriginalJSON(String originalJSON) {
		this.originalJSON = originalJSON;
	}
}
