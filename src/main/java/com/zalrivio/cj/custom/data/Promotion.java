/*
 * Holds a promotion converted from JSON, plus couponId and favorite. Those two carry no
 * annotation, so JsonDtoConverter never sets them, and they stay at 0 and false until their
 * setters are called. The type and the image convert into DTOs of their own, and product_images
 * converts into an array of them. Prices, cost and extra points stay as the strings sent, while
 * buy_item_count and redemption_point are parsed into ints.
 */
package com.zalrivio.cj.custom.data;

import com.zalrivio.cj.data.DataDTO;
import com.zalrivio.cj.data.JSONArrayValue;
import com.zalrivio.cj.data.JSONValue;

/**
 * A promotion of a campaign. Prices are numeric strings and dates "yyyy-MM-dd"; campaign is the
 * campaign's resource URI, such as "/api/v1/campaign/42/".
 */
public class Promotion extends DataDTO {
	private static final long serialVersionUID = 2319724388333390735L;

	/** The id of the member's coupon for this promotion; set by CJCouponManager, not read from JSON. */
	private int couponId;

	/**
	 * This is not read from JSON and changes only through setFavorite, so a freshly converted
	 * promotion always reads false here.
	 */
	private boolean favorite;

	@JSONValue(field = "id")
	private int id;

	@JSONValue(field = "name")
	private String name;

	@JSONValue(field = "title")
	private String title;

	@JSONValue(field = "type")
	private PromotionType type;

	@JSONValue(field = "campaign")
	private String campaign;

	@JSONValue(field = "campaign_name")
	private String campaignName;

	@JSONValue(field = "condition")
	private String condition;

	@JSONValue(field = "cost")
	private String cost;

	@JSONValue(field = "description")
	private String description;

	@JSONValue(field = "selling_price")
	private String sellingPrice;

	@JSONValue(field = "discounted_price")
	private String discountedPrice;

	/**
	 * This stays text, unlike redemptionPoint, so a caller that needs a number must parse it.
	 */
	@JSONValue(field = "extra_point")
	private String extraPoint;

	@JSONValue(field = "buy_item_count")
	private int buyItemCount;

	@JSONValue(field = "buy_item_desc")
	private String buyItemDesc;

	@JSONValue(field = "item_desc")
	private String itemDesc;

	@JSONValue(field = "unit")
	private String unit;

	@JSONValue(field = "image")
	private Image image;

	@JSONArrayValue(field = "product_images")
	private Image[] productImages;

	/**
	 * The value is parsed through a double and truncated, so "50.9" becomes 50. A value that is
	 * not a number makes the whole conversion throw JSONException.
	 */
	@JSONValue(field = "redemption_point")
	private int redemptionPoint;

	@JSONValue(field = "resource_uri")
	private String resourceUri;

	@JSONValue(field = "shared_text")
	private String sharedText;

	@JSONValue(field = "start_date")
	private String startDate;

	@JSONValue(field = "end_date")
	private String endDate;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getTitle() {
		return title;
	}

	public PromotionType getType() {
		return type;
	}

	public String getCampaign() {
		return campaign;
	}

	public String getCampaignName() {
		return campaignName;
	}

	/**
	 * This overrides a value read from JSON and changes only this field. getOriginalJSON still
	 * holds the text as it was received.
	 */
	public void setCampaignName(String campaignName) {
		this.campaignName = campaignName;
	}

	public int getCouponId() {
		return couponId;
	}

	public void setCouponId(int couponId) {
		this.couponId = couponId;
	}

	public boolean isFavorite() {
		return favorite;
	}

	public void setFavorite(boolean favorite) {
		this.favorite = favorite;
	}

	public String getCondition() {
		return condition;
	}

	public String getCost() {
		return cost;
	}

	public String getDescription() {
		return description;
	}

	public String getSellingPrice() {
		return sellingPrice;
	}

	public String getDiscountedPrice() {
		return discountedPrice;
	}

	public String getExtraPoint() {
		return extraPoint;
	}

	public int getBuyItemCount() {
		return buyItemCount;
	}

	public String getBuyItemDesc() {
		return buyItemDesc;
	}

	public String getItemDesc() {
		return itemDesc;
	}

	public String getUnit() {
		return unit;
	}

	/**
	 * Like setCampaignName, this leaves the stored original JSON alone, so converting that JSON
	 * again brings back the unit the server sent.
	 */
	public void setUnit(String unit) {
		this.unit = unit;
	}

	public Image getImage() {
		return image;
	}

	public Image[] getProductImages() {
		return productImages;
	}

	public int getRedemptionPoint() {
		return redemptionPoint;
	}

	public String getResourceUri() {
		return resourceUri;
	}

	public String getSharedText() {
		return sharedText;
	}

	public String getStartDate() {
		return startDate;
	}

	public String getEndDate() {
		return endDate;
	}

}
