package com.zalrivio.cj.custom.data;

import com.zalrivio.cj.data.DataDTO;
import com.zalrivio.cj.data.JSONArrayValue;

/**
 * A campaign's brochure: the pages shown by BrochureActivity.
 */
public class Brochure extends DataDTO {
	private static final long serialVersionUID = 968196408185819179L;

	@JSONArrayValue(field = "images")
	private Image[] images;

	public Image[] getImages() {
		return images;
	}

}
