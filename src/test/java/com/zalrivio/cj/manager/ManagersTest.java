/*
 * Checks CJFavoriteManager through the app's content provider. Favorites are added with rawAdd,
 * read back with load, and also queried straight from the wish list table to see how each campaign
 * id is stored.
 */
package com.zalrivio.cj.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.Cursor;

import com.zalrivio.cj.CJApplication;
import com.zalrivio.cj.custom.data.Promotion;
import com.zalrivio.cj.data.JsonDtoConverter;
import com.zalrivio.cj.db.v1.CJCacheProviderMetaData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The managers as the app joins them, through the provider's tables. */
@RunWith(RobolectricTestRunner.class)
public class ManagersTest {

	private final CJApplication app = (CJApplication) RuntimeEnvironment.getApplication();

	/**
	 * Builds a minimal promotion of type 7 whose campaign URI is set by the caller, so each stored
	 * row's campaign id can be steered.
	 */
	static Promotion promotion(int id, String campaign) throws Exception {
		return JsonDtoConverter.convert(new JSONObject("{\"id\": " + id + ", \"name\": \"P" + id + "\", \"type\": {\"id\": 7},"
				+ " \"campaign\": \"" + campaign + "\", \"resource_uri\": \"/api/v1/promotion/" + id + "/\"}"), Promotion.class);
	}

	@Test
	public void favoritesAreAddedLoadedAndRemoved() throws Exception {
		CJFavoriteManager favorites = app.getFavoriteManager();
		favorites.rawAdd(promotion(5, "/api/v1/campaign/42/"), true);
		favorites.rawAdd(promotion(6, "/other/42/"), true);
		favorites.load();
		assertEquals(2, favorites.getList().size());
		assertEquals("P5", favorites.get(5).getName());

		// the campaign id is taken from the whole campaign URI only
		favorites.rawAdd(promotion(7, "/api/v1/campaign/042/"), true);
		// Rows are sorted by promotion_id, so the ids read back line up with promotions 5, 6 and
		// 7.
		Cursor rows = app.getContentResolver().query(CJCacheProviderMetaData.WishListTableMetaData.CONTENT_URI, null, null, null, "promotion_id");
		List<Integer> campaigns = new ArrayList<Integer>();
		while (rows.moveToNext()) {
			campaigns.add(rows.getInt(rows.getColumnIndex("campaign_id")));
		}
		rows.close();
		// Only the full /api/v1/campaign/42/ form yields 42; a different path and the zero-padded
		// 042 both store -1.
		assertEquals(Arrays.asList(42, -1, -1), campaigns);
		// Promotion 7 is removed again so that only 5 and 6 stay stored before 5 is removed.
		favorites.rawRemove(7, true);

		favorites.rawRemove(5, true);
		// After removing 5 and reloading, only promotion 6 remains.
		favorites.load();
		assertNull(favorites.get(5));
		assertEquals(1, favorites.getList().size());
	}
}
