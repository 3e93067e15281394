/*
 * Wraps a CampaignType array that the JSONArrayValue annotation binds to the response's objects
 * field; the setter replaces the whole array reference.
 */
package com.zalrivio.cj.custom.data;

import com.zalrivio.cj.data.DataDTO;
import com.zalrivio.cj.data.JSONArrayValue;

public class CampaignTypeList extends DataDTO {
	private static final long serialVersionUID = 7739454898553407585L;

	@JSONArrayValue(field = "objects")
	private CampaignType[] campaignTypes;

	public CampaignType[] getCampaignTypes() {
		return campaignTypes;
	}

	public void setCampaignTypes(CampaignType[] campaignTypes) {
		this.campaignTypes = campaignTypes;
	}
	
}
