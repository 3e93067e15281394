/*
 * Keeps the member's wish-list promotions in a local content-provider table and mirrors them in
 * memory, keyed by promotion id. load() rebuilds list and map from the table. add and remove send
 * the change to the server without waiting for it, write the table, and reload. sync walks every
 * page of the server's wish list, inserting each promotion locally and collecting its id across
 * pages. After the last page, local favorites the server no longer lists are deleted from the
 * table. Each successful page ends in a reload and a BROADCAST_REFRESH_LIST broadcast.
 */
package com.zalrivio.cj.manager;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;
import android.widget.Toast;

import com.zalrivio.cj.CJApplication;
import com.zalrivio.cj.CJConstants;
import com.zalrivio.cj.CJWebService;
import com.zalrivio.cj.custom.data.Metadata;
import com.zalrivio.cj.custom.data.Promotion;
import com.zalrivio.cj.custom.data.PromotionList;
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

public class CJFavoriteManager {

	/**
	 * Rebuilt by load() in table _id order.
	 */
	private List<Promotion> favList;

	/**
	 * Keyed by promotion id, read from each row's data JSON.
	 */
	private Map<Integer, Promotion> favMap;

	private Context context;

	/**
	 * Promotion ids seen on the server during one sync; reset only on the first page, so by the
	 * last page it holds every page's ids.
	 */
	private List<Integer> cloudPromotionIds;

	public CJFavoriteManager(Context context) {
		this.context = context;
		cloudPromotionIds = new ArrayList<Integer>();
		favList = new ArrayList<Promotion>();
		favMap = new HashMap<Integer, Promotion>();
		load();
	}

	public List<Promotion> getList() {
		return favList;
	}

	public Promotion get(int promotionId) {
		return favMap.get(promotionId);
	}

	/**
	 * Runs only when a member is signed in; null params requests the first page.
	 */
	public void sync() {
		CJApplication app = (CJApplication) context.getApplicationContext();
		if (app.getMemberManager().getMember() != null) {
			getCloudFavorites(null);
		}
	}

	protected void getCloudFavorites(String params) {
		// Only the first page (null params) resets the ids; later pages add to them.
		if (params == null) {
			cloudPromotionIds.clear();
		}
		CJApplication app = (CJApplication) context.getApplicationContext();
		app.getWebService()
				.getWishListItems(params, new CJWebService.WebServiceCallback<PromotionList>() {
					@Override
					public void serviceResponsed(boolean success, Metadata metadata,
							PromotionList data, String messageToShow, Exception ex) {
						// A failed page ends the sync with no pruning, reload or broadcast.
						if (success) {
							Promotion promotions[] = data.getPromotions();
							for (Promotion promotion : promotions) {
								cloudPromotionIds.add(promotion.getId());
								// add it locally
								rawAdd(promotion, true);
							}
							if (metadata.getNext() != null) {
								refreshLocal();
								
								// The next query is the text between '?' and the last '&', so
								// ?a=1&b=2&c=3 becomes a=1&b=2.
								int startOfParams = metadata.getNext().indexOf("?");
								int endOfParams = metadata.getNext().lastIndexOf("&");
								String nextParams = metadata.getNext().substring(startOfParams + 1, endOfParams);
								getCloudFavorites(nextParams);
							} else {
								// Calculate the difference from current in-local to cloud
								for (Promotion fav : favList) {
									// A favorite missing from every page is removed here.
									// skipCloud true deletes only the table row and skips the
									// reload, so favList, which this loop is iterating, is not
									// changed underneath it.
									if (cloudPromotionIds.indexOf(fav.getId()) == -1) {
										rawRemove(fav.getId(), true);
									}
								}
								refreshLocal();
							}
						}
					}
				});
	}

	protected void refreshLocal() {
		load();
		Intent intent = new Intent(CJConstants.BROADCAST_REFRESH_LIST);
		context.sendBroadcast(intent);
	}

	/**
	 * Clears and refills from every row ordered by _id, reading only the data column; rows whose
	 * JSON does not parse are logged and skipped.
	 */
	public void load() {
		favList.clear();
		favMap.clear();
		Cursor cursor = context.getContentResolver().query(CJCacheProviderMetaData.WishListTableMetaData.CONTENT_URI, null,
				null, null, "_id");
		int data_idx = cursor.getColumnIndex("data");

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			String jsonString = cursor.getString(data_idx);

			JSONObject json;
			try {
				json = new JSONObject(jsonString);
				Promotion promotion = JsonDtoConverter.convert(json, Promotion.class);

				favList.add(promotion);
				favMap.put(promotion.getId(), promotion);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			cursor.moveToNext();
		}
		cursor.close();
	}

	/**
	 * With skipCloud false, sends the promotion's resource URI to the server without waiting for a
	 * result, inserts the row regardless, shows a toast and reloads. With skipCloud true only the
	 * row is inserted, and the caller reloads.
	 */
	public void rawAdd(Promotion promotion, boolean skipCloud) {
		ContentValues values = new ContentValues();

		Log.d("POND2", ".....>>>>>" + promotion.getId());

		if (!skipCloud) {
			CJApplication app = (CJApplication) context.getApplicationContext();
			app.getWebService().addWishListItems(new String[] {
					promotion.getResourceUri()
			}, new CJWebService.WebServiceCallback<String>() {
				@Override
				public void serviceResponsed(boolean success, Metadata metadata, String data,
						String messageToShow, Exception ex) {
					Log.d("POND2", "add wishlist>>>>>> " + data);
				}
			});
		}

		int campaignIdInt = -1;
		String campaignId = promotion.getCampaign();

		Pattern pattern = Pattern.compile("/api/v1/campaign/([1-9][0-9]*)/");
		Matcher matcher = pattern.matcher(campaignId);

		// Needs a full match: /api/v1/campaign/7/ yields 7, anything else stores -1.
		if (matcher.matches() && matcher.groupCount() == 1) {
			campaignIdInt = Integer.valueOf(matcher.group(1));
		}

		values.put("campaign_id", campaignIdInt);
		values.put("promotion_id", promotion.getId());
		values.put("type", promotion.getType().getId());
		values.put("data", promotion.getOriginalJSON());

		context.getContentResolver().insert(CJCacheProviderMetaData.WishListTableMetaData.CONTENT_URI, values);

		if (!skipCloud) {
			Toast.makeText(context, "เพิ่มรายการเรียบร้อย", Toast.LENGTH_SHORT).show();
			load();
		}
	}

	public void add(Promotion promotion) {
		rawAdd(promotion, false);
	}

	public void remove(int promotionId) {
		rawRemove(promotionId, false);
	}

	/**
	 * When skipCloud is false the promotion must be in favMap, since its resource URI is what the
	 * server receives. The row is deleted by promotion_id without waiting for the server.
	 */
	protected void rawRemove(int promotionId, boolean skipCloud) {
		Promotion promotion = favMap.get(promotionId);

		if (!skipCloud) {
			CJApplication app = (CJApplication) context.getApplicationContext();
			app.getWebService().deleteWishListItems(new String[] {
					promotion.getResourceUri()
			}, new CJWebService.WebServiceCallback<String>() {

				@Override
				public void serviceResponsed(boolean success, Metadata metadata, String data,
						String messageToShow, Exception ex) {
					Log.d("POND2", "delete wishlist>>>>>> " + data);
				}
			});
		}
		ContentResolver resolver = context.getContentResolver();
		resolver.delete(CJCacheProviderMetaData.WishListTableMetaData.CONTENT_URI, "promotion_id = ?", new String[] {
			promotionId + ""
		});

		if (!skipCloud) {
			load();
		}
	}

	/**
	 * Wipes every wish-list row locally only; the server list is untouched, so a later sync
	 * inserts those favorites again.
	 */
	public void clear() {
		ContentResolver resolver = context.getContentResolver();
		resolver.delete(CJCacheProviderMetaData.WishListTableMetaData.CONTENT_URI, "1 = 1", new String[] {});

		favList.clear();
		favMap.clear();
		load();
	}
}
