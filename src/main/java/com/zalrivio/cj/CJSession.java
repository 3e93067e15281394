/*
 * Holds the user's state in memory while the app runs: the signed-in member, the campaign list and
 * a map of campaigns, the campaign, promotion, coupon, shop, category and campaign type the user
 * has currently picked, the last coordinates and two tokens. Only the field initialisers run when
 * it is built, and nothing is saved or synchronised. Getters return the stored references, not
 * copies. CJApplication builds one instance at startup, and screens share state by reading and
 * writing it.
 */
package com.zalrivio.cj;

import android.util.Log;

import com.zalrivio.cj.custom.data.Campaign;
import com.zalrivio.cj.custom.data.CampaignType;
import com.zalrivio.cj.custom.data.Member;
import com.zalrivio.cj.custom.data.ProductCategory;
import com.zalrivio.cj.custom.data.Promotion;
import com.zalrivio.cj.custom.data.Shop;

import java.util.HashMap;

public class CJSession {
	private Member member;
	private Campaign currentCampaign;
	private Campaign[] allCampaigns;
	/**
	 * Starts as an empty map, so getCampaignMap returns a map until setCampaignMap replaces the
	 * reference, possibly with null.
	 */
	private HashMap<Integer, Campaign> campaignMap = new HashMap<Integer, Campaign>();
	private Promotion currentPromotion;
	private Promotion currentCoupon;
	private Shop currentShop;
	private Shop selectedMappedShop;
	/**
	 * Latitude and longitude default to 0.0 before the first set, and that default cannot be told
	 * apart from a real position at 0,0.
	 */
	private double latitude;
	private double longitude;
	private CampaignType currentCampaignType;
	private ProductCategory currentProductCategory;
	private String pushToken;
	private String deviceToken;
	
	/**
	 * Callers that change the returned map change the session's map directly.
	 */
	public HashMap<Integer, Campaign> getCampaignMap() {
		return campaignMap;
	}
	
	public void setCampaignMap(HashMap<Integer, Campaign> map) {
		this.campaignMap = map;
	}

	public CampaignType getCurrentCampaignType() {
		return currentCampaignType;
	}

	public void setCurrentCampaignType(CampaignType currentCampaignType) {
		this.currentCampaignType = currentCampaignType;
	}

	/**
	 * Null until setAllCampaigns is called.
	 */
	public Campaign[] getAllCampaigns() {
		return allCampaigns;
	}

	public void setAllCampaigns(Campaign[] allCampaigns) {
		this.allCampaigns = allCampaigns;
	}

	public ProductCategory getCurrentProductCategory() {
		return currentProductCategory;
	}

	public void setCurrentProductCategory(ProductCategory currentProductCategory) {
		this.currentProductCategory = currentProductCategory;
	}

	public Shop getSelectedMappedShop() {
		return selectedMappedShop;
	}

	public void setSelectedMappedShop(Shop selectedMappedShop) {
		this.selectedMappedShop = selectedMappedShop;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public String getPushToken() {
		return pushToken;
	}

	public void setPushToken(String token) {
		// The token value is written to the debug log each time it is set, and the same is done
		// for the device token.
		Log.d("APPLOG", ">>>> " + token);
		this.pushToken = token;
	}

	public String getDeviceToken() {
		return deviceToken;
	}

	public void setDeviceToken(String token) {
		Log.d("APPLOG", ">>>> " + token);
		this.deviceToken = token;
	}

	public Campaign getCurrentCampaign() {
		return currentCampaign;
	}

	public void setCurrentCampaign(Campaign currentCampaign) {
		this.currentCampaign = currentCampaign;
	}

	public Promotion getCurrentPromotion() {
		return currentPromotion;
	}
	
	public void setCurrentPromotion(Promotion p) {
		currentPromotion = p;
	}
	
	public Member getMember() {
		return member;
	}

	public void setMember(Member member) {
		this.member = member;
	}

	public Promotion getCurrentCoupon() {
		return currentCoupon;
	}

	public void setCurrentCoupon(Promotion currentCoupon) {
		this.currentCoupon = currentCoupon;
	}

	public Shop getCurrentShop() {
		return currentShop;
	}

	public void setCurrentShop(Shop currentShop) {
		this.currentShop = currentShop;
	}
}
