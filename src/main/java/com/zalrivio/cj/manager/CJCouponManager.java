/*
 * Keeps the member's coupons in a local content-provider table and mirrors them in memory as
 * promotions keyed by coupon id, with a separate map of local status codes. load() rebuilds the
 * list and map from the table, and writes go to the table first. sync pages through the server's
 * coupon list. For each page it inserts every coupon, turns the server status string into a local
 * code, reloads and broadcasts a refresh. Once the last page is stored, it hands the final list to
 * the listener. add, remove, clear and markCoupon change single rows or the whole table.
 */
package com.zalrivio.cj.manager;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.zalrivio.cj.CJApplication;
import com.zalrivio.cj.CJConstants;
import com.zalrivio.cj.CJWebService;
import com.zalrivio.cj.custom.data.Coupon;
import com.zalrivio.cj.custom.data.CouponList;
import com.zalrivio.cj.custom.data.Metadata;
import com.zalrivio.cj.custom.data.Promotion;
import com.zalrivio.cj.data.JsonDtoConverter;
import com.zalrivio.cj.db.v1.CJCacheProviderMetaData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class CJCouponManager {

	/**
	 * Local status codes kept in the table's status column and in statusMap; add() and the sync
	 * loop translate the SERVER_STATUS_* strings into these.
	 */
	public static final int STATUS_AVAILABLE = 0;
	
	public static final int STATUS_USED = 1;

	public static final int STATUS_EXPIRED = 2;

	public static final int STATUS_REFUNDED = 3;
	
	/**
	 * Status strings as the server sends them, compared with equals, so matching is exact and
	 * case-sensitive.
	 */
	public static final String SERVER_STATUS_ISSUED = "ISSUED";

	public static final String SERVER_STATUS_USED = "USED";
	
	public static final String SERVER_STATUS_EXPIRED = "EXIPIRED";
	
	public static final String SERVER_STATUS_REFUNDED = "REFUNDED";
	
	/**
	 * Called once per sync, after the last page has been stored and reloaded, and given the
	 * manager's own couponList object rather than a copy.
	 */
	public static interface CloudDataListener {
		public void totalCompleted(List<Promotion> result);
	}

	/**
	 * Rebuilt by load() in table _id order; each promotion carries the coupon id taken from its
	 * row's ref_id.
	 */
	private List<Promotion> couponList;

	private Map<Integer, Promotion> couponMap;
	
	/**
	 * Coupon id to local status code, filled by load(), add() and markCoupon().
	 */
	private Map<Integer, Integer> statusMap;

	private Context context;
	
	/**
	 * Coupon ids from the current server page only, since each getCloudCoupons call clears it
	 * first.
	 */
	private List<Integer> cloudCouponIds;

	public CJCouponManager(Context context) {
		this.context = context;
		cloudCouponIds = new ArrayList<Integer>();
		couponList = new ArrayList<Promotion>();
		couponMap = new HashMap<Integer, Promotion>();
		statusMap = new HashMap<Integer, Integer>();
		// Loading at construction makes getList() usable right away.
		load();
	}

	public List<Promotion> getList() {
		return couponList;
	}

	public Promotion get(int couponId) {
		return couponMap.get(couponId);
	}
	
	public int getStatus(int couponId) {
		return statusMap.get(couponId);
	}

	/**
	 * Does nothing when no member is signed in; null params asks the server for the first page.
	 */
	public void sync(final CloudDataListener listener) {
		CJApplication app = (CJApplication) context.getApplicationContext();
		if (app.getMemberManager().getMember() != null) {
			getCloudCoupons(null, listener);
		}
	}

	/**
	 * Fetches one page, stores it, then calls itself with the next page's query until the server
	 * reports no next page; on a failed response nothing is reloaded and the listener is never
	 * called.
	 */
	protected void getCloudCoupons(String params, final CloudDataListener listener) {
		cloudCouponIds.clear();
		CJApplication app = (CJApplication) context.getApplicationContext();
		app.getWebService().getCoupons(params, new CJWebService.WebServiceCallback<CouponList>() {
			@Override
			public void serviceResponsed(boolean success, Metadata metadata, CouponList data, String messageToShow, Exception ex) {
				if (success) {
					for (Coupon coupon : data.getCoupons()) {
						String status = coupon.getStatus();
						// Rows and the in-memory map are keyed by coupon id, so the id is copied
						// onto the promotion before rawAdd.
						coupon.getPromotion().setCouponId(coupon.getId());
						// The row is inserted before markCoupon so the status update below has a
						// row to match by ref_id.
						rawAdd(coupon, true);
						cloudCouponIds.add(coupon.getId());
						
						Log.d("POND2", ">>>>>>>>>>>>>>>>>>>>>>>>>" + coupon.getId() + ": "+coupon.getStatus());
						
						if (SERVER_STATUS_ISSUED.equals(status)) {
							// issued coupons keep their stored status
						} else if (SERVER_STATUS_USED.equals(status)) {
							markCoupon(coupon.getId(), STATUS_USED);
						} else if (SERVER_STATUS_EXPIRED.equals(status)) {
							markCoupon(coupon.getId(), STATUS_EXPIRED);
						} else if (SERVER_STATUS_REFUNDED.equals(status)) {
							markCoupon(coupon.getId(), STATUS_REFUNDED);
						}
					}
					if (metadata.getNext() != null) {
						refreshLocal();

						// The next query is the text between '?' and the last '&': a next link
						// ending in ?a=1&b=2&c=3 gives a=1&b=2, dropping the final parameter.
						int startOfParams = metadata.getNext().indexOf("?");
						int endOfParams = metadata.getNext().lastIndexOf("&");
						String nextParams = metadata.getNext().substring(startOfParams + 1, endOfParams);
						getCloudCoupons(nextParams, listener);
					} else {
						// Reloading before notifying means the listener gets the list as stored in
						// the table.
						refreshLocal();
						
						listener.totalCompleted(couponList);
					}
				}
			}
		});
	}

	/**
	 * Rebuilds memory from the table, then broadcasts BROADCAST_REFRESH_LIST so listening screens
	 * redraw.
	 */
	private void refreshLocal() {
		load();
		Intent intent = new Intent(CJConstants.BROADCAST_REFRESH_LIST);
		context.sendBroadcast(intent);
	}

	/**
	 * Clears list and map and refills them from every row ordered by _id; a row whose data column
	 * is not valid JSON is logged and skipped.
	 */
	public void load() {
		couponList.clear();
		couponMap.clear();
		Cursor cursor = context.getContentResolver().query(CJCacheProviderMetaData.CouponTableMetaData.CONTENT_URI, 
				null, null, null, "_id");
		int data_idx = cursor.getColumnIndex("data");
		int ref_id_idx = cursor.getColumnIndex("ref_id");
		int status_idx = cursor.getColumnIndex("status");

		// On an empty cursor moveToFirst leaves it after the last row, so the loop body never
		// runs.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			String jsonString = cursor.getString(data_idx);
			int couponId = cursor.getInt(ref_id_idx);
			int status = cursor.getInt(status_idx);
			
			JSONObject json;
			try {
				json = new JSONObject(jsonString);
				Promotion promotion = JsonDtoConverter.convert(json, Promotion.class);
				promotion.setCouponId(couponId);
				couponList.add(promotion);
				couponMap.put(promotion.getCouponId(), promotion);
				statusMap.put(promotion.getCouponId(), status);
				
				Log.d("POND2", "%%%%%>>>>> " + promotion.getId() + ", " + status);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			cursor.moveToNext();
		}
		cursor.close();
	}
	
	/**
	 * Writes one row: ref_id is the coupon id, data is the promotion's original JSON and
	 * campaign_id is parsed from the campaign URI; the status column is not set here. A toast
	 * confirms unless skipAlert is true, and memory is not reloaded.
	 */
	protected void rawAdd(Coupon coupon, boolean skipAlert) {
		ContentValues values = new ContentValues();

		Promotion promotion = coupon.getPromotion();

		Log.d("POND2", ".....>>>>>" + promotion.getId());
		int campaignIdInt = -1;
		String campaignId = promotion.getCampaign();

		// Needs a whole-string match: a campaign of /api/v1/campaign/42/ gives 42, while any other
		// shape, or a leading zero, keeps -1.
		Pattern pattern = Pattern.compile("/api/v1/campaign/([1-9][0-9]*)/");
		Matcher matcher = pattern.matcher(campaignId);

		if (matcher.matches() && matcher.groupCount() == 1) {
			campaignIdInt = Integer.valueOf(matcher.group(1));
		}

		values.put("ref_id", coupon.getId());
		values.put("campaign_id", campaignIdInt);
		values.put("promotion_id", promotion.getId());
		values.put("type", promotion.getType().getId());
		values.put("data", promotion.getOriginalJSON());

		context.getContentResolver().insert(CJCacheProviderMetaData.CouponTableMetaData.CONTENT_URI, values);
		
		if (!skipAlert) {
			Toast.makeText(context, "เพิ่มรายการเรียบร้อย",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Inserts with a toast, then updates memory directly instead of reloading. statusMap gets the
	 * mapped code, and a status matching none of the four strings leaves STATUS_AVAILABLE.
	 */
	public void add(Coupon coupon) {
		rawAdd(coupon, false);
		
		Promotion promotion = coupon.getPromotion();
		promotion.setCouponId(coupon.getId());
		couponList.add(promotion);
		couponMap.put(promotion.getCouponId(), promotion);
		
		String status = coupon.getStatus();
		
		int statusVal = STATUS_AVAILABLE;
		
		if (SERVER_STATUS_ISSUED.equals(status)) {
			statusVal = STATUS_AVAILABLE;
		} else if (SERVER_STATUS_USED.equals(status)) {
			statusVal = STATUS_USED;
		} else if (SERVER_STATUS_EXPIRED.equals(status)) {
			statusVal = STATUS_EXPIRED;
		} else if (SERVER_STATUS_REFUNDED.equals(status)) {
			statusVal = STATUS_REFUNDED;
		}
		statusMap.put(promotion.getCouponId(), statusVal);
	}

	public void remove(int couponId) {
		rawRemove(couponId, false);
	}

	/**
	 * With skipCloud false the server delete is fired and its result ignored; the local row goes
	 * at once without waiting, then memory is reloaded. With skipCloud true only the row is
	 * deleted and the caller must reload.
	 */
	protected void rawRemove(int couponId, boolean skipCloud) {
		if (!skipCloud) {
			CJApplication app = (CJApplication) context.getApplicationContext();
			app.getWebService().deleteCoupon(couponId, new CJWebService.WebServiceCallback<String>() {

				@Override
				public void serviceResponsed(boolean success, Metadata metadata, String data,
						String messageToShow, Exception ex) {
				}
			});
		}
		ContentResolver resolver = context.getContentResolver();
		
		resolver.delete(CJCacheProviderMetaData.CouponTableMetaData.CONTENT_URI, "ref_id = ?", 
				new String[] {couponId+""});

		if (!skipCloud) {
			load();
		}
	}

	public void clear() {
		ContentResolver resolver = context.getContentResolver();
		// Deletes every coupon row locally; the server is not told.
		resolver.delete(CJCacheProviderMetaData.CouponTableMetaData.CONTENT_URI, "1 = 1", new String[] {});
		
		load();
	}
	
	/**
	 * Updates the status column of rows matching the coupon id, and records the code in statusMap
	 * even when no row matched.
	 */
	public void markCoupon(int couponId, int status) {
		ContentResolver resolver = context.getContentResolver();
		Uri uri = CJCacheProviderMetaData.CouponTableMetaData.CONTENT_URI;
		
		ContentValues values = new ContentValues();
		values.put("status", status);
		
		resolver.update(uri, values, "ref_id = ?", new String[] {couponId+""});
		
		statusMap.put(couponId, status);
	}
}
