/*
 * Wraps a Campaign array that the JSONArrayValue annotation binds to the response's objects field;
 * the getter returns the stored array itself.
 */
package com.zalrivio.cj.custom.data;

import com.zalrivio.cj.data.DataDTO;
import com.zalrivio.cj.data.JSONArrayValue;

public class CampaignList extends DataDTO {
	private static final long serialVersionUID = 7730009916686287648L;

	@JSONArrayValue(field = "objects")
	private Campaign[] campaigns;

	public Campaign[] getCampaigns() {
		return campaigns;
	}

	public void setCampaigns(Campaign[] campaigns) {
		this.campaigns = campaigns;
	}

}
