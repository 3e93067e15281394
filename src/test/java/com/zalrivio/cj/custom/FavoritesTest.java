/*
 * Tests favourites held by the app's favourite manager: adding and removing them from a campaign
 * grid's heart and from the product detail, the totals on the favourites tab and in
 * FavoriteActivity, and the wishlist sync with the server at login. The grid and favorite helpers
 * open a campaign through the inherited openCampaign and click a cell's heart, so the favourites
 * exist before a screen that sums them is built. Logins go through MemberJobsTest's static
 * helpers, and the server side is read back through backend.wishlistOf.
 */
package com.zalrivio.cj.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;

import com.zalrivio.cj.Backend;
import com.zalrivio.cj.BackendTest;
import com.zalrivio.cj.R;
import com.zalrivio.cj.custom.activity.FavoriteActivity;
import com.zalrivio.cj.custom.activity.MainActivity;
import com.zalrivio.cj.custom.data.Promotion;
import com.zalrivio.cj.data.JsonDtoConverter;

import java.util.Arrays;
import java.util.HashSet;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Favourites, from the screens that keep them, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesTest extends BackendTest {

	/**
	 * Opens the campaign's PromotionActivity and returns its grid, which carries the lsvRows id.
	 */
	private GridView grid(String campaignId) {
		return (GridView) openCampaign(campaignId).findViewById(R.id.lsvRows);
	}

	/**
	 * Hearts one cell of a campaign; it logs no member in itself.
	 */
	private void favorite(String campaignId, int cell) {
		GridView grid = grid(campaignId);
		grid.getChildAt(cell).findViewById(R.id.btnFav).performClick();
	}

	@Test
	public void heartAddsAndRemovesAFavoriteForTheMember() {
		// Member 1000456 has id 2 on the server, whose wishlist is checked below.
		MainActivity main = MemberJobsTest.login("1000456", "310050123");
		MemberJobsTest.awaitMemberPage(main);
		GridView grid = grid("1");
		View heart = grid.getChildAt(0).findViewById(R.id.btnFav);
		heart.performClick();
		// The heart becomes selected, the manager holds promotion 1, and the server wishlist gets
		// it in the background, hence the poll.
		assertTrue(heart.isSelected());
		assertEquals("เพิ่มรายการเรียบร้อย", ShadowToast.getTextOfLatestToast());
		assertEquals("Orange juice 1 L", app.getFavoriteManager().get(1).getName());
		Backend.await(() -> backend.wishlistOf(2).contains(1));

		// A second click undoes each of the three: the heart, the local entry and the server
		// entry.
		heart.performClick();
		assertFalse(heart.isSelected());
		assertNull(app.getFavoriteManager().get(1));
		Backend.await(() -> backend.wishlistOf(2).isEmpty());
	}

	@Test
	public void detailButtonAddsAFavorite() {
		GridView grid = grid("2");
		// The detail opens in the same window, so its add button is looked up from the grid's root
		// view.
		grid.getChildAt(0).findViewById(R.id.rllCellItem).performClick();
		View root = grid.getRootView();
		Backend.await(() -> root.findViewById(R.id.btnAddFavorite) != null);
		root.findViewById(R.id.btnAddFavorite).performClick();
		assertTrue(root.findViewById(R.id.btnAddFavorite).isSelected());
		assertEquals("Potato chips 75 g", app.getFavoriteManager().get(3).getName());
	}

	@Test
	public void favoritesTabSumsTheFavorites() {
		favorite("1", 0);
		favorite("2", 0);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		main.getViewPager().setCurrentItem(1);
		// Tab 1 is the favourites tab; its grid is polled until both favourites are laid out.
		Backend.await(() -> BrowsingTest.page(main, 1) != null && ((GridView) BrowsingTest.page(main, 1).findViewById(R.id.lsvRows)).getChildCount() == 2);
		View page = BrowsingTest.page(main, 1);
		// newest first
		assertEquals("Potato chips 75 g", text(((GridView) page.findViewById(R.id.lsvRows)).getChildAt(0), R.id.tvwProductName));

		// Clicking the points bar opens the summary panel.
		page.findViewById(R.id.lnlPoints).performClick();
		View info = page.findViewById(R.id.lnlFavoriteInfo);
		assertEquals(View.VISIBLE, info.getVisibility());
		// juice 59 for 45; chips 30 a bag, three bags for the price of two, no sale price
		assertEquals("2", text(page, R.id.tvwFavItems));
		// The full price is 59 for the juice plus 3 × 30 = 90 for the bags, which makes 149, while
		// the sale column counts only the juice's 45.
		assertEquals("149 บาท", text(page, R.id.tvwFavFullPrice));
		assertEquals("45 บาท", text(page, R.id.tvwFavSalePrice));
		// The discount is 149 − 45 = 104. The points below are 5 + 1.8 = 6.8, shown as 6, so the
		// fraction is dropped.
		assertEquals("104", text(page, R.id.tvwFavDiscount));
		// 5 extra points, and 45 / 25 = 1.8 more
		assertEquals("6", text(page, R.id.tvwFavPoints));

		// scrolling hides the panel again
		info.performClick();
		// The panel's clickable flag tracks whether it is open.
		assertFalse(info.isClickable());
		// and after leaving and coming back, the points bar opens it
		controller.pause().resume();
		// After a pause and resume, the points bar must still be able to open the panel.
		page.findViewById(R.id.lnlPoints).performClick();
		assertTrue(info.isClickable());
	}

	@Test
	public void favoriteActivitySumsWhatHasBothPrices() {
		favorite("1", 0);
		favorite("2", 0);
		FavoriteActivity activity = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.lnlSummary).getVisibility());
		// Only the juice has both prices, so the totals are 59.00, a discount of 59 − 45 = 14.00,
		// and 45.00 left; the chips have no sale price and are left out.
		assertEquals("ราคารวม\n59.00\nบาท", text(activity.getWindow().getDecorView(), R.id.tvwSummaryTotal));
		assertEquals("ลดทั้งหมด\n 14.00\nบาท", text(activity.getWindow().getDecorView(), R.id.tvwSummaryDiscount));
		assertEquals("เหลือ\n45.00\nบาท", text(activity.getWindow().getDecorView(), R.id.tvwSummaryNetPrice));
	}

	@Test
	public void loginSyncsTheWishlistFromTheServer() throws Exception {
		// the server keeps four favourites of member 2, more than a page
		serverLogin("1000456", "310050123");
		Backend.Result<String> added = new Backend.Result<String>();
		// Adds promotions 1 to 4 under the server session, then clears the cookies so that the
		// app's own login starts a new session.
		app.getWebService().addWishListItems(new String[] { "/api/v1/promotion/1/", "/api/v1/promotion/2/",
				"/api/v1/promotion/3/", "/api/v1/promotion/4/" }, added);
		added.await();
		app.getCookieStore().clear();
		// one kept on the device only
		app.getFavoriteManager().rawAdd(JsonDtoConverter.convert(new JSONObject("{\"id\": 9, \"type\": {\"id\": 1}, \"extra_point\": \"3\","
				+ " \"campaign\": \"/api/v1/campaign/2/\"}"), Promotion.class), true);

		MemberJobsTest.awaitMemberPage(MemberJobsTest.login("1000456", "310050123"));
		// After login the device list must hold exactly the server's four ids, and promotion 9,
		// which exists only on the device, must be gone.
		Backend.await(() -> app.getFavoriteManager().getList().size() == 4 && app.getFavoriteManager().get(9) == null);
		HashSet<Integer> ids = new HashSet<Integer>();
		for (Promotion promotion : app.getFavoriteManager().getList()) {
			ids.add(promotion.getId());
		}
		assertEquals(new HashSet<Integer>(Arrays.asList(1, 2, 3, 4)), ids);
	}
}
