/*
 * Holds one campaign as the server sends it. JsonDtoConverter fills each annotated field by
 * reflection from the key its annotation names, and converts the campaign type, the brochure and
 * each image into DTOs of their own. The class has getters only, so a campaign's values come from
 * conversion alone.
 */
package com.zalrivio.cj.custom.data;

import com.zalrivio.cj.data.DataDTO;
import com.zalrivio.cj.data.JSONArrayValue;
import com.zalrivio.cj.data.JSONValue;

/**
 * A campaign with its dates ("yyyy-MM-dd"), images, type and brochure.
 */
public class Campaign extends DataDTO {
	private static final long serialVersionUID = 8490539026135319669L;

	@JSONValue(field = "id")
	private int id;

	@JSONValue(field = "name")
	private String name;

	@JSONValue(field = "start_date")
	private String startDate;

	@JSONValue(field = "end_date")
	private String endDate;

	@JSONArrayValue(field = "images")
	private Image[] images;

	@JSONValue(field = "campaign_type")
	private CampaignType campaignType;

	@JSONValue(field = "brochure")
	private Brochure brochure;

	@JSONValue(field = "resource_uri")
	private String resourceUri;

	/**
	 * Boolean.parseBoolean reads the value's text, so only "true", in any letter case, gives true,
	 * and a missing key leaves false.
	 */
	@JSONValue(field = "is_featured")
	private boolean featured;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getStartDate() {
		return startDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public Image[] getImages() {
		return images;
	}

	public CampaignType getCampaignType() {
		return campaignType;
	}

	public Brochure getBrochure() {
		return brochure;
	}

	public String getResourceUri() {
		return resourceUri;
	}

	public boolean isFeatured() {
		return featured;
	}

}
