/*
 * Opens each custom activity through Robolectric's full setup with the intent and session state it
 * is given. Each must close when that state is missing and show the expected content when it is
 * present. CampaignActivity is also driven down through its list, grid and detail levels and back
 * up with BACK key events, and its custom action bar is checked at each level.
 */
package com.zalrivio.cj.custom.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.TextView;

import com.zalrivio.cj.Backend;
import com.zalrivio.cj.BackendTest;
import com.zalrivio.cj.R;
import com.zalrivio.cj.custom.data.CampaignTypeList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Each activity opens from its start with the extras and session its callers give it. */
@RunWith(RobolectricTestRunner.class)
public class ActivitiesTest extends BackendTest {

	private <T extends Activity> T open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private Intent intent(Class<?> type) {
		return new Intent(app, type);
	}

	/**
	 * Reads the rows view once, at call time, and waits until its adapter holds at least count
	 * items. Callers must therefore first wait for the layout they mean, as the grid wait does
	 * before awaitRows(activity, 3).
	 */
	private static void awaitRows(Activity activity, int count) {
		AbsListView rows = (AbsListView) activity.findViewById(R.id.lsvRows);
		Backend.await(() -> rows.getAdapter() != null && rows.getAdapter().getCount() >= count);
	}

	@Test
	public void brochureShowsTheCampaignsPagesOrCloses() {
		// Without a current campaign the brochure closes at once, and with campaign 3 it closes
		// too.
		assertTrue(open(BrochureActivity.class, intent(BrochureActivity.class)).isFinishing());
		app.getSession().setCurrentCampaign(campaign("3"));
		assertTrue(open(BrochureActivity.class, intent(BrochureActivity.class)).isFinishing());

		app.getSession().setCurrentCampaign(campaign("1"));
		BrochureActivity activity = open(BrochureActivity.class, intent(BrochureActivity.class));
		// The page is loaded with loadDataWithBaseURL from an HTML template whose {{images}}
		// marker must be replaced by the campaign's page image paths.
		String html = shadowOf((WebView) activity.findViewById(R.id.wvwBrochure)).getLastLoadDataWithBaseURL().data;
		assertTrue(html.contains("/media/brochure/1_2.jpg"));
		assertFalse(html.contains("{{images}}"));
	}

	@Test
	public void campaignActivityListsTheTypesCampaigns() {
		assertTrue(open(CampaignActivity.class, intent(CampaignActivity.class)).isFinishing());

		Backend.Result<CampaignTypeList> types = new Backend.Result<CampaignTypeList>();
		app.getWebService().getCampaignTypes(null, types);
		// The second campaign type from the server becomes current; without one, CampaignActivity
		// closes as checked above.
		app.getSession().setCurrentCampaignType(types.await().data.getCampaignTypes()[1]);
		CampaignActivity activity = open(CampaignActivity.class, intent(CampaignActivity.class));
		awaitRows(activity, 1);
		AbsListView rows = (AbsListView) activity.findViewById(R.id.lsvRows);
		assertEquals("Members' Points Club", ((TextView) rows.getChildAt(0).findViewById(R.id.tvwName)).getText().toString());

		// a tapped campaign opens its grid
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		Backend.await(() -> activity.findViewById(R.id.lsvRows) instanceof GridView);
		awaitRows(activity, 3);
		assertEquals(4, app.getSession().getCurrentCampaign().getId());

		// a cell opens its detail; BACK goes back a level at a time, the bar with it
		View bar = activity.getActionBar().getCustomView();
		((GridView) activity.findViewById(R.id.lsvRows)).getChildAt(0).findViewById(R.id.rllCellItem).performClick();
		Backend.await(() -> activity.findViewById(R.id.tvwDescription) != null);
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
		// Each BACK key-up pops one level. The first removes the detail and restores the campaign
		// title; the second leaves the grid, restores the type title and hides the menu button.
		activity.onKeyUp(KeyEvent.KEYCODE_BACK, back);
		Backend.await(() -> activity.findViewById(R.id.tvwDescription) == null);
		assertEquals("Members' Points Club", text(bar, R.id.tvwTitle));
		activity.onKeyUp(KeyEvent.KEYCODE_BACK, back);
		Backend.await(() -> !(activity.findViewById(R.id.lsvRows) instanceof GridView));
		assertEquals("Member deals", text(bar, R.id.tvwTitle));
		assertEquals(View.INVISIBLE, bar.findViewById(R.id.btnMenu).getVisibility());
	}

	@Test
	public void favoriteActivityHidesTheSummaryWithNothingSaved() {
		FavoriteActivity activity = open(FavoriteActivity.class, intent(FavoriteActivity.class));
		assertEquals(View.GONE, activity.findViewById(R.id.lnlSummary).getVisibility());
	}

	@Test
	public void shopActivityClosesWithoutAShop() {
		assertTrue(open(ShopActivity.class, intent(ShopActivity.class)).isFinishing());
	}
}
