/*
 * Drives MainActivity under Robolectric through the dashboard tab's paging list, featured pager,
 * campaign grid, product detail and side menu, and checks the backend's data as it reaches the
 * screens. Each test builds a fresh activity and then polls with Backend.await until views fill,
 * because loads finish off the main thread. The static page helper finds a tab's fragment view by
 * the tag that FragmentPagerAdapter gives its fragments, and awaitGrid searches that view for the
 * campaign grid; the other test classes in this package reuse page. Tests that point
 * CJWebService.BASE_URL at an unreachable address keep the old value and restore it before they
 * expect a load to succeed.
 */
package com.zalrivio.cj.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.zalrivio.cj.Backend;
import com.zalrivio.cj.BackendTest;
import com.zalrivio.cj.CJWebService;
import com.zalrivio.cj.R;
import com.zalrivio.cj.custom.activity.BrochureActivity;
import com.zalrivio.cj.custom.activity.MainActivity;
import com.zalrivio.cj.custom.activity.PromotionActivity;
import com.zalrivio.cj.listitem.DiscountCellItem;
import com.zalrivio.cj.listitem.NormalPriceCellItem;
import com.zalrivio.cj.view.ErrorView;

import android.os.Looper;

import java.io.IOException;
import java.time.Duration;
import java.net.ServerSocket;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** A shopper browsing campaigns and promotions from MainActivity, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BrowsingTest extends BackendTest {

	/**
	 * setup() runs create, start and resume; network loads started there are still pending when
	 * the activity is returned.
	 */
	private MainActivity main() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/**
	 * Depth-first search, root included, that returns the first view that is an instance of type,
	 * visiting children in index order. It returns null when nothing matches, and the back-key
	 * test relies on that to tell the grid has gone.
	 */
	private static View find(View root, Class<?> type) {
		if (type.isInstance(root)) {
			return root;
		}
		if (root instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = find(group.getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void dashboardLoadsPageByPageUntilTheLast() {
		MainActivity activity = main();
		ListView rows = (ListView) activity.findViewById(R.id.lsvRows);
		// Waits for the first page of three rows before reading the featured pager, which holds
		// two campaigns.
		Backend.await(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 3);
		ViewPager featured = (ViewPager) activity.findViewById(R.id.vpgFeatured);
		assertEquals(2, featured.getAdapter().getCount());

		// Selecting the last row of the first page loads the next page, which brings the count to
		// 5. Selecting row 4 then shows the last row, and the count must stay at 5, so no further
		// page is requested.
		rows.setSelection(2);
		Backend.await(() -> rows.getAdapter().getCount() == 5);
		rows.setSelection(4);
		Backend.await(() -> rows.getLastVisiblePosition() == 4);
		assertEquals(5, rows.getAdapter().getCount());
	}

	@Test
	public void receiversStayRegisteredOnceAcrossResumes() {
		// Two pause/resume cycles after setup; each of the three actions must still match exactly
		// one registered receiver, so resuming adds no duplicate.
		Robolectric.buildActivity(MainActivity.class).setup().pause().resume().pause().resume();
		assertEquals(1, shadowOf(app).getReceiversForIntent(new Intent("com.zalrivio.cj.intents.refreshList")).size());
		assertEquals(1, shadowOf(app).getReceiversForIntent(new Intent("com.zalrivio.cj.intents.moveToMyCJ")).size());
		assertEquals(1, shadowOf(app).getReceiversForIntent(new Intent(app.getPackageName() + ".action.PUSH_MESSAGE_RECEIVE")).size());
	}

	@Test
	public void aReusedRowShowsOnlyItsOwnCampaign() {
		MainActivity activity = main();
		ListView rows = (ListView) activity.findViewById(R.id.lsvRows);
		Backend.await(() -> rows.getChildCount() > 0 && text(rows.getChildAt(0), R.id.tvwName).length() > 0);
		// a row asks for the third campaign's promotions and is reused for the first before they come
		View row = rows.getAdapter().getView(2, null, rows);
		// Rebinds the same view to position 0 while position 2's request may still be in flight.
		// The one-second wait gives that late answer time to land, and the row must still name the
		// first campaign.
		rows.getAdapter().getView(0, row, rows);
		long end = System.currentTimeMillis() + 1000;
		Backend.await(() -> System.currentTimeMillis() > end);
		assertEquals("New Year Savings", text(row, R.id.tvwName));
	}

	@Test
	public void failedLoadShowsTheErrorViewAndRetryLoadsAgain() {
		// The loopback address on this port refuses the connection, so the first load fails and
		// the error view shows.
		String url = CJWebService.BASE_URL;
		CJWebService.BASE_URL = "http://127.0.0.1:9/api/v1";
		MainActivity activity = main();
		ListView rows = (ListView) activity.findViewById(R.id.lsvRows);
		// The error view is searched for from the list's parent page.
		View page = (View) rows.getParent();
		Backend.await(() -> find(page, ErrorView.class).getVisibility() == View.VISIBLE);

		// Restoring the saved URL before the retry click lets the second load succeed, which must
		// hide the error view again.
		CJWebService.BASE_URL = url;
		page.findViewById(R.id.btnRetry).performClick();
		Backend.await(() -> rows.getAdapter().getCount() == 3);
		assertEquals(View.GONE, find(page, ErrorView.class).getVisibility());
	}

	/** The view of a tab's page. */
	static View page(MainActivity activity, int tab) {
		// Builds the tag FragmentPagerAdapter uses, android:switcher:<pager id>:<position>, to
		// reach the tab's fragment, and returns that fragment's view.
		return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + tab).getView();
	}

	/** The grid of the dashboard tab's dock, once it shows cells. */
	private static GridView awaitGrid(MainActivity activity, int count) {
		// Polls until the dashboard page holds a grid with an adapter of count cells and at least
		// one laid-out child, then searches again to return it.
		Backend.await(() -> {
			GridView grid = (GridView) find(page(activity, 0), GridView.class);
			return grid != null && grid.getAdapter() != null && grid.getAdapter().getCount() == count && grid.getChildCount() > 0;
		});
		return (GridView) find(page(activity, 0), GridView.class);
	}

	@Test
	public void showAllOpensTheCampaignsGridAndBackReturns() {
		MainActivity activity = main();
		ListView rows = (ListView) activity.findViewById(R.id.lsvRows);
		// the next page loads first; the first page's campaigns keep their banners
		Backend.await(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 3);
		rows.setSelection(2);
		Backend.await(() -> rows.getAdapter().getCount() == 5);
		// Scrolling back to the top and waiting for the first row's name ensures the show-all that
		// is clicked belongs to the first campaign.
		rows.setSelection(0);
		Backend.await(() -> rows.getFirstVisiblePosition() == 0 && text(rows.getChildAt(0), R.id.tvwName).length() > 0);
		rows.getChildAt(0).findViewById(R.id.tvwShowAll).performClick();

		// The grid replaces the list in the dashboard tab, the featured image keeps its drawable,
		// and the action bar shows the campaign title with the menu and refresh buttons relabelled
		// for campaign mode.
		GridView grid = awaitGrid(activity, 3);
		assertNotNull(((ImageView) page(activity, 0).findViewById(R.id.imvFeatured)).getDrawable());
		View bar = activity.getActionBar().getCustomView();
		assertEquals("New Year Savings", text(bar, R.id.tvwTitle));
		assertEquals("กลับไป", text(bar, R.id.btnMenu));
		assertEquals("โบรชัวร์", text(bar, R.id.btnRefresh));
		assertEquals(DiscountCellItem.class, grid.getChildAt(0).getClass());
		// Position 2 is built through the adapter directly because it may not be laid out; it is a
		// normal-price cell, while the first is a discount cell.
		assertEquals(NormalPriceCellItem.class, grid.getAdapter().getView(2, null, grid).getClass());
		assertEquals("Orange juice 1 L", text(grid.getChildAt(0), R.id.tvwProductName));

		activity.findViewById(R.id.btnPdf).performClick();
		assertEquals(BrochureActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// Back is delivered through onKeyUp; once the grid is gone from the page, find returns
		// null and the list is shown again.
		activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		Backend.await(() -> find(page(activity, 0), GridView.class) == null);
		assertTrue(find(page(activity, 0), ListView.class).isShown());
	}

	@Test
	public void featuredCampaignOpensItsGridWithTheBrochureMenu() {
		MainActivity activity = main();
		ViewPager featured = (ViewPager) activity.findViewById(R.id.vpgFeatured);
		// Clicks the last instantiated featured page, whose campaign opens a three-cell grid.
		Backend.await(() -> featured.getChildCount() > 0);
		featured.getChildAt(featured.getChildCount() - 1).performClick();
		awaitGrid(activity, 3);

		// In campaign mode the action bar's refresh button starts BrochureActivity, just as the
		// grid's PDF button does.
		activity.getActionBar().getCustomView().findViewById(R.id.btnRefresh).performClick();
		assertEquals(BrochureActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void featuredPagesTurnByThemselvesUntilTheScreenCloses() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		ViewPager featured = (ViewPager) controller.get().findViewById(R.id.vpgFeatured);
		// The featured pager turns on a timer; a change of the current item shows that the timer
		// runs.
		Backend.await(() -> featured.getAdapter().getCount() == 2);
		int shown = featured.getCurrentItem();
		Backend.await(() -> featured.getCurrentItem() != shown);

		// a turn already due may still come; after it, none
		controller.pause().stop().destroy();
		// After destroy, idling the main looper lets a turn that was already queued run. A second
		// idle of the same length must leave the item unchanged.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
		int last = featured.getCurrentItem();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
		assertEquals(last, featured.getCurrentItem());
	}

	@Test
	public void drawerCategoryOpensItsPromotions() throws Exception {
		// the categories come on a later try after a failed one, with no burst of tries between
		String url = CJWebService.BASE_URL;
		// A ServerSocket on a free local port accepts each connection and closes it at once, so
		// every category request fails, and the count shows how often the app tried in one second.
		ServerSocket down = new ServerSocket(0);
		AtomicInteger tries = new AtomicInteger();
		new Thread(() -> {
			try {
				// The loop ends when down.close() makes accept throw an IOException.
				while (true) {
					down.accept().close();
					tries.incrementAndGet();
				}
			} catch (IOException e) {
				// closed
			}
		}).start();
		CJWebService.BASE_URL = "http://localhost:" + down.getLocalPort() + "/api/v1";
		MainActivity activity = main();
		long end = System.currentTimeMillis() + 1000;
		Backend.await(() -> System.currentTimeMillis() > end);
		down.close();
		// Fewer than 50 connections in one second shows that the retries are spaced out.
		assertTrue("tries: " + tries.get(), tries.get() < 50);
		// With the real URL back, a later retry fills the drawer menu with three categories.
		CJWebService.BASE_URL = url;
		ListView menu = (ListView) activity.findViewById(R.id.lsvMenu);
		Backend.await(() -> menu.getChildCount() == 3);
		activity.getActionBar().getCustomView().findViewById(R.id.btnMenu).performClick();
		// Opens the drawer and clicks the second category, which must start an intent with
		// fromCategory set; PromotionActivity is then built from that intent.
		menu.performItemClick(menu.getChildAt(1), 1, 1);

		Intent started = shadowOf(activity).getNextStartedActivity();
		assertTrue(started.getBooleanExtra("fromCategory", false));
		PromotionActivity promotions = Robolectric.buildActivity(PromotionActivity.class, started).setup().get();
		// The grid is added into frlContainer only after the load, so the test polls for it before
		// it polls for its cells.
		Backend.await(() -> find(promotions.findViewById(R.id.frlContainer), GridView.class) != null);
		GridView grid = (GridView) find(promotions.findViewById(R.id.frlContainer), GridView.class);
		Backend.await(() -> grid.getAdapter().getCount() == 3 && grid.getChildCount() > 0);
		assertEquals("Snacks", text(promotions.getActionBar().getCustomView(), R.id.tvwTitle));
		assertEquals("Potato chips 75 g", text(grid.getChildAt(0), R.id.tvwProductName));
	}

	@Test
	public void cellOpensTheProductDetail() {
		MainActivity activity = main();
		ListView rows = (ListView) activity.findViewById(R.id.lsvRows);
		Backend.await(() -> rows.getChildCount() > 0 && text(rows.getChildAt(0), R.id.tvwName).length() > 0);
		rows.getChildAt(0).findViewById(R.id.tvwShowAll).performClick();
		// Clicking a cell's body opens the product detail inside the dashboard tab.
		awaitGrid(activity, 3).getChildAt(0).findViewById(R.id.rllCellItem).performClick();

		Backend.await(() -> page(activity, 0).findViewById(R.id.tvwDescription) != null);
		View detail = page(activity, 0);
		assertEquals("Fresh orange juice, no sugar added.", text(detail, R.id.tvwDescription));
		assertEquals("Orange juice 1 L", text(detail, R.id.tvwTitle));
		assertEquals("45 บ.", text(detail, R.id.tvwPrice));
		assertEquals("หมดเขต 31 ธ.ค.", text(detail, R.id.tvwCouponExpire));
		// The two listed products are present as soon as the description is, but related products
		// arrive later and are polled.
		assertEquals(2, ((ViewGroup) detail.findViewById(R.id.lnlProducts)).getChildCount());
		Backend.await(() -> ((ViewGroup) detail.findViewById(R.id.lnlRelatedProducts)).getChildCount() == 2);
		// Promotion 1's view count on the server is polled because the detail reports the view in
		// the background.
		Backend.await(() -> backend.viewsOf(1) == 1);
	}
}
