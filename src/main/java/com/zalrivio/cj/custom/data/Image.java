package com.zalrivio.cj.custom.data;

import com.zalrivio.cj.data.DataDTO;
import com.zalrivio.cj.data.JSONValue;

/**
 * An image of a campaign, promotion or brochure: its URL and the URL of its thumbnail.
 */
public class Image extends DataDTO {
	private static final long serialVersionUID = 8842514861359412280L;

	@JSONValue(field = "url")
	private String url;

	@JSONValue(field = "thumbnail_image")
	private String thumbnailImage;

	public String getUrl() {
		return url;
	}

	public String getThumbnailImage() {
		return thumbnailImage;
	}

}
