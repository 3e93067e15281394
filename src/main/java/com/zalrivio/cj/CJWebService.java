/*
 * Wraps the app's REST API in one method per endpoint, each of which builds a URL with createUrl,
 * wraps the caller's typed WebServiceCallback with createHttpCallback, sets parameters on a new
 * HTTPService and calls execute. Replies come back through HTTPService.ServiceCallback into
 * fireCallback, which either hands over the raw body (when the requested type is String) or parses
 * it as JSON into the requested class with JsonDtoConverter. The only shared state is app, used
 * for the location and member managers, and cookieRetriever, which every HTTPService built here
 * receives. redeemCoupon also sends a location record after starting its own request.
 */
package com.zalrivio.cj;

import android.util.Log;

import com.zalrivio.cj.custom.data.Campaign;
import com.zalrivio.cj.custom.data.CampaignList;
import com.zalrivio.cj.custom.data.CampaignTypeList;
import com.zalrivio.cj.custom.data.Coupon;
import com.zalrivio.cj.custom.data.CouponList;
import com.zalrivio.cj.custom.data.Member;
import com.zalrivio.cj.custom.data.Metadata;
import com.zalrivio.cj.custom.data.ProductCategoryList;
import com.zalrivio.cj.custom.data.Promotion;
import com.zalrivio.cj.custom.data.PromotionList;
import com.zalrivio.cj.custom.data.PromotionTypeList;
import com.zalrivio.cj.custom.data.ShopList;
import com.zalrivio.cj.data.JsonDtoConverter;
import com.zalrivio.cj.manager.CJLocationManager;
import com.zalrivio.cj.params.LoginParam;
import com.zalrivio.cj.service.CookieRetriever;
import com.zalrivio.cj.service.HTTPService;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CJWebService {
	
	// REST Services
	public static String BASE_URL = "https://shop-api.example/api/v1";
	/**
	 * createUrl appends this as the last query parameter of every URL built here.
	 */
	public static String TRAILER = "format=json";
	
	/**
	 * 10*1000 = 10000, passed as the timeout to every HTTPService built in this class.
	 */
	public static int DEFAULT_TIMEOUT = 10*1000;
	
	/**
	 * Source of the location manager read by postLocation and the member manager checked by
	 * updateToken.
	 */
	private CJApplication app;
	/**
	 * Handed unchanged to each HTTPService this class creates.
	 */
	private CookieRetriever cookieRetriever;
	
	public CJWebService(CJApplication app, CookieRetriever cookieRetriever) {
		this.app = app;
		this.cookieRetriever = cookieRetriever;
	}
	
	/**
	 * Adapts the untyped HTTPService reply to a typed WebServiceCallback; when callback is null
	 * the reply is dropped without being parsed.
	 */
	@SuppressWarnings("hiding")
	private <T> HTTPService.ServiceCallback createHttpCallback(final Class<T> responseClass, final WebServiceCallback<T> callback) {
		return new HTTPService.ServiceCallback() {
			public void serviceResponsed(boolean success, String data, Exception ex) {
				if (callback != null) {
					fireCallback(success, data, ex, responseClass, callback);
				}
			}
		};
	}
	
	/**
	 * Converts the JSON response to the requested type, then fires the callback.
	 */
	private <T> void fireCallback(boolean success, String data, Exception ex, Class<T> responseClass, WebServiceCallback<T> callback) {
		// Four outcomes: a failed request gives (false, null, null, null, ex); a String type gives
		// the raw body with null metadata; any other type gives metadata from the "meta" child
		// plus the whole object converted; a null body gives success with null metadata and
		// result.
		if (success) {
			try {
				Metadata meta = null;
				T result = null;
				if (data != null) {
					// Class identity check; String is final, so only an exact String request takes
					// the raw-body path and skips JSON parsing.
					if (responseClass == String.class) {
						@SuppressWarnings("unchecked")
						T response = (T)data;
						callback.serviceResponsed(true, null, response, null, null);
						return;
					} else {
						JSONObject jsonObj = new JSONObject(data);
						
						// convert to object
						if (responseClass != null) {
							// optJSONObject yields null when the body has no "meta" key; that null
							// is what reaches the converter.
							meta = JsonDtoConverter.convert(jsonObj.optJSONObject("meta"), Metadata.class);
							// The result is built from the top-level object, not from a child key,
							// so the response class must map the whole body.
							result = JsonDtoConverter.convert(jsonObj, responseClass);
						}
					}
				}
				
				// fire the callback
				callback.serviceResponsed(true, meta, result, null, null);
				
			} catch (JSONException e) {
				e.printStackTrace();
				// On unparsable JSON the raw body travels in the messageToShow slot, and the
				// exception passed on is the one from the HTTP layer, not the JSONException just
				// caught.
				callback.serviceResponsed(false, null, null, data, ex);
			}
		} else {
			callback.serviceResponsed(false, null, null, null, ex);
		}
	}
	
	/**
	 * Without a query the service gets a trailing slash, e.g. "wishlist" becomes BASE_URL +
	 * "/wishlist/?format=json"; with one the trailer is joined by "&", e.g. "campaign?type=3"
	 * becomes BASE_URL + "/campaign?type=3&format=json".
	 */
	private String createUrl(String service) {
		if (service.indexOf("?") == -1) {
			return String.format("%s/%s/?%s", BASE_URL, service, TRAILER);
		} else {
			return String.format("%s/%s&%s", BASE_URL, service, TRAILER);
		}
	}
	
	/**
	 * Returns a one-element JSON array holding the coordinates, action, id (under "supplementary")
	 * and the current UTC time, or null if building the JSON throws.
	 */
	private String createGeolocationMessage(double latitude, double longitude, String action, String id){
		String locJson = null;
		try {
			
			JSONArray jsonLocArray = new JSONArray();
			JSONObject loc = new JSONObject();
			// The 'T' and 'Z' in the pattern are literal text, so a time prints like
			// 2000-01-01T12:00:00Z. It is printed in UTC, as the Z says.
			SimpleDateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
			utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
			String timeStamp = utcFormat.format(new Date());
			
			loc.put("latitude", latitude);
			loc.put("longitude", longitude);
			loc.put("action", action);
			loc.put("supplementary", id);
			loc.put("timeStamp", timeStamp);
			// Puts the single record at index 0, so the array always has exactly one element.
			jsonLocArray.put(0, loc);
			
			locJson = jsonLocArray.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return locJson;
		
	}
	/**
	 * Reads the current location at call time and posts it with the given action and id; the reply
	 * is only logged and nothing is reported to the caller.
	 */
	public void postLocation(String action, String id) {
		CJLocationManager.CJLocation loc = app.getLocationManager().getLocation();
		
		String locMessage = createGeolocationMessage(loc.getLatitude(), loc.getLongitude(), action, id);
		
		//send to server if locMessage not null
		if(locMessage != null){
			// The record array goes under the key "param" to the "location" endpoint by POST, with
			// a response read as a raw string.
			HTTPService locationService = new HTTPService(cookieRetriever, HTTPService.METHOD_POST, createUrl("location"), DEFAULT_TIMEOUT, createHttpCallback(String.class, new WebServiceCallback<String>() {

				@Override
				public void serviceResponsed(boolean success, Metadata metadata,String data, String messageToShow, Exception ex) {
					Log.d("POND2", "geolocation: " + ex);
					
				}
				
			}));
			
			locationService.setSingleJsonParam(true);
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("param", locMessage); 
			locationService.setParameters(params);
			locationService.execute();
			
			
		}
	}
	
	/**
	 * Sends a GET to promotion/addstat/?id=N, which createUrl turns into
	 * .../promotion/addstat/?id=N&format=json; the empty parameter map means no body values, and
	 * the reply is only logged.
	 */
	public void postPromotionView(int promotionId) {
		HTTPService service = new HTTPService(cookieRetriever, HTTPService.METHOD_GET, createUrl("promotion/addstat/?id="+promotionId), DEFAULT_TIMEOUT, createHttpCallback(String.class, new WebServiceCallback<String>() {
			@Override
			public void serviceResponsed(boolean success, Metadata metadata, String data, String messageToShow, Exception ex) {
				Log.d("POND2", "add stat: " + data);
			}
		}));
		
		service.setSingleJsonParam(true);
		HashMap<String, String> params = new HashMap<String, String>();
		service.setParameters(params);
		service.execute();
	}
	
	/**
	 * messageToShow carries the raw response body only when a successful response could not be
	 * parsed as JSON; metadata comes from the response's "meta" object.
	 */
	public interface WebServiceCallback<T> {
		public void serviceResponsed(boolean success, Metadata metadata, T data, String messageToShow, Exception ex);
	}
	
	/* Wish List Services */
	public void getWishListItems(String where, WebServiceCallback<PromotionList> callback) {
		// The where filter follows "?" when present, e.g. "page=2" gives
		// .../wishlist?page=2&format=json, while null or empty gives .../wishlist/?format=json.
		HTTPService wishlistService = new HTTPService(cookieRetriever, HTTPService.METHOD_GET, createUrl(String.format("wishlist%s", (where == null || where.isEmpty()) ? "" : ("?" + where))), DEFAULT_TIMEOUT, createHttpCallback(PromotionList.class, callback));
		HashMap<String, String> params = new HashMap<String, String>();
		wishlistService.setParameters(params);
		wishlistService.execute();
	}
	
	/**
	 * PATCHes the wishlist with {"objects":[{"promotion":id},...]} under the key "param"; an empty
	 * array sends an empty "objects" list.
	 */
	public void addWishListItems(String[] promotions, WebServiceCallback<String> callback) {
		HTTPService wishlistService = new HTTPService(cookieRetriever, HTTPService.METHOD_PATCH, createUrl("wishlist"), DEFAULT_TIMEOUT, createHttpCallback(String.class, callback));
		wishlistService.setSingleJsonParam(true);

		JSONObject param = new JSONObject();
		try {
			JSONArray objects = new JSONArray();
			int index = 0;
			for (String promotion : promotions) {
				JSONObject object = new JSONObject();
				object.put("promotion", promotion);
				objects.put(index++, object);
			}
			param.put("objects",objects);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("param", param.toString());
		wishlistService.setParameters(params);
		wishlistService.execute();
	}
	
	/**
	 * Uses the same PATCH endpoint as addWishListItems, but the ids go under "deleted_objects"
	 * while "objects" is sent as an empty list.
	 */
	public void deleteWishListItems(String[] promotions, WebServiceCallback<String> callback) {
		HTTPService wishlistService = new HTTPService(cookieRetriever, HTTPService.METHOD_PATCH, createUrl("wishlist"), DEFAULT_TIMEOUT, createHttpCallback(String.class, callback));
		wishlistService.setSingleJsonParam(true);

		JSONObject param = new JSONObject();
		try {
			JSONArray objects = new JSONArray();
			int index = 0;
			for (String promotion : promotions) {
				JSONObject object = new JSONObject();
				object.put("promotion", promotion);
				objects.put(index++, object);
			}
			param.put("objects",new JSONArray());
			param.put("deleted_objects",objects);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("param", param.toString());
		wishlistService.setParameters(params);
		wishlistService.execute();
	}
	
	/* Promotion Type Service */
	public void getPromotionTypes(WebServiceCallback<PromotionTypeList> callback) {
		HTTPService service = new HTTPService(cookieRetriever, HTTPService.METHOD_GET, createUrl("promotion_type"), DEFAULT_TIMEOUT, createHttpCallback(PromotionTypeList.class, callback));
		HashMap<String, String> params = new HashMap<String, String>();
		service.setParameters(params);
		service.execute();
	}
	
	/* Promotion Share Service */
	public void postPromotionShare(String fbToken, int promotionId, WebServiceCallback<String> callback) {
		// The promotion id is sent as a JSON string, not a number, by concatenating it with "".
		JSONObject sharings = new JSONObject();
		try {
			sharings.put("fb_access_token",fbToken);
			sharings.put("promotion_id",promotionId+"");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("sharing", sharings.toString());
		
		HTTPService service = new HTTPService(cookieRetriever, HTTPService.METHOD_POST, createUrl("promotion/shared"), DEFAULT_TIMEOUT, createHttpCallback(String.class, callback));
		service.setSingleJsonParam(true);
		service.setParameters(params);
		service.execute();
	}
	
	
	
	/* Product Category Service */
	public void getProductCategories(WebServiceCallback<ProductCategoryList> callback) {
		HTTPService service = new HTTPService(cookieRetriever, HTTPService.METHOD_GET, createUrl("product_category"), DEFAULT_TIMEOUT, createHttpCallback(ProductCategoryList.class, callback));
		HashMap<String, String> params = new HashMap<String, String>();
		service.setParameters(params);
		service.execute();
	}
	
	/* Campaign Services */
	public void getCampaigns(String where, WebServiceCallback<CampaignList> callback) {
		// Same where handling as getWishListItems: appended after "?" or left out when null or
		// empty.
		HTTPService service = new HTTPService(cookieRetriever, HTTPService.METHOD_GET, createUrl(String.format("campaign%s", (where == null || where.isEmpty()) ? "" : ("?" + where))), DEFAULT_TIMEOUT, createHttpCallback(CampaignList.class, callback));
		HashMap<String, String> params = new HashMap<String, String>();
		service.setParameters(params);
		service.execute();
	}
	
	public void getCampaignsByType(int type, String where, WebServiceCallback<CampaignList> callback) {
		// The query already starts with type, so where is joined with "&"; type 2 and "page=1"
		// give campaign?type=2&page=1, which createUrl ends with &format=json.
		HTTPService service = new HTTPService(cookieRetriever, HTTPService.METHOD_GET, createUrl(String.format("campaign?type=%d%s", type, (where == null || where.isEmpty()) ? "" : ("&" + where))), DEFAULT_TIMEOUT, createHttpCallback(CampaignList.class, callback));
		HashMap<String, String> params = new HashMap<String, String>();
		service.setParameters(params);
		service.execute();
	}
	
	public void getCampaignsById(int id, String where, WebServiceCallback<CampaignList> callback) {
		// Puts the id in the path but still parses the reply as a CampaignList, unlike
		// getCampaignById, which parses a single Campaign.
		HTTPService service = new HTTPService(cookieRetriever, HTTPService.METHOD_GET, createUrl(String.format("campaign/%d%s", id, (where == null || where.isEmpty()) ? "" : ("?" + where))), DEFAULT_TIMEOUT, createHttpCallback(CampaignList.class, callback));
		HashMap<String, String> params = new HashMap<String, String>();
		service.setParameters(params);
		service.execute();
	}
	
	public void getCampaignTypes(String where, WebServiceCallback<CampaignTypeList> callback) {
		HTTPService service = new HTTPService(cookieRetriever, HTTPService.METHOD_GET, createUrl(String.format("campaign_type%s", (where == null || where.isEmpty()) ? "" : ("?" + where))), DEFAULT_TIMEOUT, createHttpCallback(CampaignTypeList.class, callback));
		HashMap<String, String> params = new HashMap<String, String>();
		service.setParameters(params);
		service.execute();
	}
	
	public void getCampaignById(String id, WebServiceCallback<Campaign> callback) {
		// The id string is inserted into the path as given, with no encoding.
		HTTPService service = new HTTPService(cookieRetriever, HTTPService.METHOD_GET, createUrl(String.format("campaign/%s", id)), DEFAULT_TIMEOUT, createHttpCallback(Campaign.class, callback));
		HashMap<String, String> params = new HashMap<String, String>();
		service.setParameters(params);
		service.execute();
	}
	
	/* Promotion Services */
	public void getPromotionsByCampaign(int campaignId, String where, WebServiceCallback<PromotionList> callback) {
		// Extra filters follow "&" because the fixed query already holds campaign and
		// order_by=order.
		String additionalWhere = (where == null || where.isEmpty()) ? "" : ("&" + where);
		HTTPService service = new HTTPService(cookieRetriever, HTTPService.METHOD_GET, createUrl(String.format("promotion?campaign=%d&order_by=order%s", campaignId, additionalWhere)), DEFAULT_TIMEOUT, createHttpCallback(PromotionList.class, callback));
		HashMap<String, String> params = new HashMap<String, String>();
		service.setParameters(params);
		service.execute();
	}
	
	public void getPromotionById(String id, WebServiceCallback<Promotion> callback) {
		HTTPService service = new HTTPService(cookieRetriever, HTTPService.METHOD_GET, createUrl(String.format("promotion/%s", id)), DEFAULT_TIMEOUT, createHttpCallback(Promotion.class, callback));
		HashMap<String, String> params = new HashMap<String, String>();
		service.setParameters(params);
		service.execute();
	}
	
	public void getPromotionsByCategory(int categoryId, String where, WebServiceCallback<PromotionList> callback) {
		String additionalWhere = (where == null || where.isEmpty()) ? "" : ("&" + where);
		// Queries general_promotion by product_category, ordered by order, with extra filters
		// joined by "&".
		HTTPService service = new HTTPService(cookieRetriever, HTTPService.METHOD_GET, createUrl(String.format("general_promotion?product_category=%d&order_by=order%s", categoryId, additionalWhere)), DEFAULT_TIMEOUT, createHttpCallback(PromotionList.class, callback));
		HashMap<String, String> params = new HashMap<String, String>();
		service.setParameters(params);
		service.execute();
	}
	
	public void getRelatedPromotions(int id, WebServiceCallback<PromotionList> callback) {
		// Fetches the recommendations for promotion id as a PromotionList.
		HTTPService service = new HTTPService(cookieRetriever, HTTPService.METHOD_GET, createUrl(String.format("promotion/%d/recommend", id)), DEFAULT_TIMEOUT, createHttpCallback(PromotionList.class, callback));
		HashMap<String, String> params = new HashMap<String, String>();
		service.setParameters(params);
		service.execute();
	}
	
	public void getPromotions(int productCategory, String where, WebServiceCallback<PromotionList> callback) {
		// Filters general_promotion by the key "category" (not "product_category" as in
		// getPromotionsByCategory), with where joined by "&".
		HTTPService service = new HTTPService(cookieRetriever, HTTPService.METHOD_GET, createUrl(String.format("general_promotion?category=%d%s", productCategory, (where == null || where.isEmpty()) ? "" : ("&" + where))), DEFAULT_TIMEOUT, createHttpCallback(PromotionList.class, callback));
		HashMap<String, String> params = new HashMap<String, String>();
		service.setParameters(params);
		service.execute();
	}
	
	/* Redeemable Promotions Services */
	public void getRedeemablePromotions(String where, WebServiceCallback<PromotionList> callback) {
		// Same where handling as the other list calls, with the reply parsed as a PromotionList.
		HTTPService service = new HTTPService(cookieRetriever, HTTPService.METHOD_GET, createUrl(String.format("redeemable_promotion%s", (where == null || where.isEmpty()) ? "" : ("?" + where))), DEFAULT_TIMEOUT, createHttpCallback(PromotionList.class, callback));
		HashMap<String, String> params = new HashMap<String, String>();
		service.setParameters(params);
		service.execute();
	}
	
	/***** REST Services *****/
	
	/* Member Logout Services */
	public void logout(WebServiceCallback<String> callback) {
		// POST with an empty parameter map; the reply reaches the callback as a raw string.
		HTTPService service = new HTTPService(cookieRetriever, HTTPService.METHOD_POST, createUrl("member/logout"), DEFAULT_TIMEOUT, createHttpCallback(String.class, callback));
		HashMap<String, String> params = new HashMap<String, String>();
		service.setParameters(params);
		service.execute();
	}
	
	/* Member Service */
	public void login(LoginParam param, WebServiceCallback<Member> callback) {
		// The login fields are serialized into one JSON object sent under the key "member", and
		// the reply is parsed into a Member.
		HTTPService service = new HTTPService(cookieRetriever, HTTPService.METHOD_POST, createUrl("member/login"), DEFAULT_TIMEOUT, createHttpCallback(Member.class, callback));
		service.setSingleJsonParam(true);
		
		JSONObject members = new JSONObject();
		try {
			members.put("member_id", param.getMemberId());
			members.put("citizen_id",param.getCitizenId());
			members.put("push_token",param.getPushToken());
			members.put("device_token",param.getDeviceToken());
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("member", members.toString());
		service.setParameters(params);
		service.execute();
	}
	
	/* Update Token Service */
	public void updateToken(String pushToken, String deviceToken, WebServiceCallback<String> callback) {
		// The stored member is only a guard: with no member nothing is sent and the callback is
		// never invoked.
		final Member member = app.getMemberManager().getMember();
		if (member != null) {
			HTTPService service = new HTTPService(cookieRetriever, HTTPService.METHOD_PATCH, createUrl("member/update_token"), DEFAULT_TIMEOUT, createHttpCallback(String.class, callback));
			service.setSingleJsonParam(true);
			
			JSONObject members = new JSONObject();
			try {
				members.put("push_token",pushToken);
				members.put("device_token",deviceToken);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("member", members.toString());
			service.setParameters(params);
			service.execute();
		}
	}
	
	/* Member Retrieval Services */
	public void getMember(int id,WebServiceCallback<Member> callback) {
		// GET member/N, with the reply parsed into a Member.
		HTTPService service = new HTTPService(cookieRetriever, HTTPService.METHOD_GET, createUrl(String.format("member/%d", id)), DEFAULT_TIMEOUT, createHttpCallback(Member.class, callback));
		HashMap<String, String> params = new HashMap<String, String>();
		service.setParameters(params);
		service.execute();
	}
	
	/**** Coupon Service ****/
	// Shop Service
	public void getShops(String where, WebServiceCallback<ShopList> callback) {
		// Same where handling as the other list calls, with the reply parsed as a ShopList.
		HTTPService service = new HTTPService(cookieRetriever, HTTPService.METHOD_GET, createUrl(String.format("shop%s", (where == null || where.isEmpty()) ? "" : ("?" + where))), DEFAULT_TIMEOUT, createHttpCallback(ShopList.class, callback));
		HashMap<String, String> params = new HashMap<String, String>();
		service.setParameters(params);
		service.execute();
	}
	
	// Coupon Services
	
	//Create Coupon 
	public void postCoupon(String promotion, WebServiceCallback<Coupon> callback) {
		// Creates a coupon by POSTing {"promotion":promotion} under the key "couponId", and parses
		// the reply into a Coupon.
		HTTPService service = new HTTPService(cookieRetriever, HTTPService.METHOD_POST, createUrl("coupon"), DEFAULT_TIMEOUT, createHttpCallback(Coupon.class, callback));
		service.setSingleJsonParam(true);
		
		JSONObject couponId = new JSONObject();
		try {
			couponId.put("promotion",promotion);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("couponId", couponId.toString());
		service.setParameters(params);
		service.execute();
	}
	
	//Redeem Coupon 
	public void redeemCoupon(int couponId,String staffID,WebServiceCallback<Coupon> callback) {
		// PUTs {"staffID":staffID} under the key "data" to coupon/N/redeem.
		HTTPService service = new HTTPService(cookieRetriever, HTTPService.METHOD_PUT, createUrl("coupon/"+couponId+ "/redeem"), DEFAULT_TIMEOUT, createHttpCallback(Coupon.class, callback));
		service.setSingleJsonParam(true);
		
		JSONObject data = new JSONObject();
		try {
			data.put("staffID",staffID);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("data", data.toString());
		service.setParameters(params);
		service.execute();
		
		// The location record (action "REDEE", coupon id as supplementary) is started right after
		// the redeem request and is not tied to its callback, so it is sent whatever the redeem
		// outcome.
		postLocation("REDEE", couponId+"");
	}
	
	// Coupon Retrieval Services
	public void getCoupons(String where, WebServiceCallback<CouponList> callback) {
		// Same where handling as the other list calls, with the reply parsed as a CouponList.
		HTTPService service = new HTTPService(cookieRetriever, HTTPService.METHOD_GET, createUrl(String.format("coupon%s", (where == null || where.isEmpty()) ? "" : ("?" + where))), DEFAULT_TIMEOUT, createHttpCallback(CouponList.class, callback));
		HashMap<String, String> params = new HashMap<String, String>();
		service.setParameters(params);
		service.execute();
	}
	
	// Coupon Delete Services
	public void deleteCoupon(int couponId, WebServiceCallback<String> callback) {
		// DELETE with an empty parameter map; the reply reaches the callback as a raw string.
		HTTPService service = new HTTPService(cookieRetriever, HTTPService.METHOD_DELETE, createUrl("coupon/"+couponId+"/"), DEFAULT_TIMEOUT, createHttpCallback(String.class, callback));
		HashMap<String, String> params = new HashMap<String, String>();
		service.setParameters(params);
		service.execute();
	}
	
}
