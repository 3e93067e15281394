package com.zalrivio.cj.custom.data;

import com.zalrivio.cj.data.DataDTO;
import com.zalrivio.cj.data.JSONValue;

/**
 * A type of campaign. A privilege of "MEMBER" marks campaigns for members only.
 */
public class CampaignType extends DataDTO {
	private static final long serialVersionUID = 5475270654777870840L;

	@JSONValue(field = "id")
	private int id;

	@JSONValue(field = "type")
	private String type;

	@JSONValue(field = "image")
	private String image;

	@JSONValue(field = "privilege")
	private String privilege;

	public int getId() {
		return id;
	}

	public String getType() {
		return type;
	}

	public String getImage() {
		return image;
	}

	public String getPrivilege() {
		return privilege;
	}

}
