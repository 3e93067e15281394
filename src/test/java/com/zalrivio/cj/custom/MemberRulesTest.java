/*
 * Drives the member point rules through Robolectric against the app and backend that BackendTest
 * provides. Each test saves or logs in a member through the app's managers, taps real views in
 * activities and list cells, and reads the outcome from toasts, dialogs, the coupon manager or web
 * service results. Asynchronous work is waited on with Backend.await before any assertion.
 */
package com.zalrivio.cj.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.zalrivio.cj.Backend;
import com.zalrivio.cj.BackendTest;
import com.zalrivio.cj.R;
import com.zalrivio.cj.custom.activity.FavoriteActivity;
import com.zalrivio.cj.custom.activity.PointUsageActivity;
import com.zalrivio.cj.custom.activity.PromotionActivity;
import com.zalrivio.cj.custom.data.Coupon;
import com.zalrivio.cj.custom.data.Member;
import com.zalrivio.cj.custom.data.ProductCategory;
import com.zalrivio.cj.custom.data.Promotion;
import com.zalrivio.cj.data.JsonDtoConverter;
import com.zalrivio.cj.listitem.TradeProductCellItem;
import com.zalrivio.cj.manager.CJCouponManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The rules the member jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class MemberRulesTest extends BackendTest {

	/**
	 * Replaces the stored member with one whose balance is the given value, so later exchange
	 * checks read it; the JSON is built by concatenation, so points lands in it as a bare number.
	 */
	private void saveMember(int points) throws Exception {
		app.getMemberManager().save(JsonDtoConverter.convert(new JSONObject("{\"id\": 2, \"member_id\": \"1000456\", \"point\": " + points + "}"), Member.class));
	}

	/** Taps the exchange button of a 300 point product valid between the dates, and tells what it answered. */
	private String exchange(String start, String end) throws Exception {
		// Only the dates vary while the 300 point price stays fixed, so each caller picks which
		// check fails through the window and the saved member's balance.
		Promotion promotion = JsonDtoConverter.convert(new JSONObject("{\"id\": 6, \"name\": \"แลก Rice\", \"type\": {\"id\": 6},"
				+ " \"redemption_point\": 300, \"start_date\": \"" + start + "\", \"end_date\": \"" + end + "\","
				+ " \"campaign\": \"/api/v1/campaign/4/\", \"resource_uri\": \"/api/v1/promotion/6/\"}"), Promotion.class);
		// The cell needs a live, fully set-up activity to show its toast or dialog from.
		FavoriteActivity host = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
		TradeProductCellItem cell = new TradeProductCellItem(host);
		cell.fill(promotion);
		cell.findViewById(R.id.btnExchange).performClick();
		Backend.await(() -> true);
		// A dialog means every check passed, so it is tested before the toast, which may still
		// hold the message of an earlier call.
		if (ShadowAlertDialog.getLatestAlertDialog() != null) {
			return "dialog";
		}
		// The lack panel is read only when it is visible, and its text is appended after a space,
		// so 120 points against the 300 price gives the toast followed by " -180".
		String lack = cell.findViewById(R.id.lnlLackPoint).getVisibility() == View.VISIBLE
				? " " + ((TextView) cell.findViewById(R.id.tvwLackPoint)).getText() : "";
		return ShadowToast.getTextOfLatestToast() + lack;
	}

	@Test
	public void exchangeChecksRunInOrder() throws Exception {
		// The calls pin the order of checks: a future window fails on its start before the missing
		// member is noticed, a past window fails on its end, and only a current window reaches the
		// login check.
		assertEquals("ไม่สามารถแลกได้เนื่องจากยังไม่ถึงเวลาที่กำหนด", exchange("2099-01-01", "2099-12-31"));
		assertEquals("ไม่สามารถแลกได้เนื่องจากคูปองหมดอายุ", exchange("2020-01-01", "2020-05-31"));
		assertEquals("ขออภัย ท่านยังไม่ได้เข้าสู่ระบบ", exchange("2020-01-01", "2099-12-31"));
		// With 120 points, the 300 point price leaves 120 - 300 = -180, which the lack panel
		// shows.
		saveMember(120);
		assertEquals("ขออภัย แต้มของท่านไม่เพียงพอ -180", exchange("2020-01-01", "2099-12-31"));
		// A balance exactly equal to the price passes every check, so the confirmation dialog
		// opens.
		saveMember(300);
		assertEquals("dialog", exchange("2020-01-01", "2099-12-31"));
	}

	@Test
	public void pointUsageListsWhatThePointsPayFor() throws Exception {
		// without a member the button only tells so
		app.getSession().setCurrentProductCategory(JsonDtoConverter.convert(new JSONObject("{\"id\": 1, \"name\": \"Drinks\"}"), ProductCategory.class));
		// The category screen is opened with the fromCategory extra and a current category in the
		// session, and it is awaited until its use-point button exists.
		PromotionActivity category = Robolectric.buildActivity(PromotionActivity.class, new Intent(app, PromotionActivity.class).putExtra("fromCategory", true)).setup().get();
		Backend.await(() -> category.findViewById(R.id.btnUsePoint) != null);
		category.findViewById(R.id.btnUsePoint).performClick();
		assertEquals("ขออภัย ท่านยังไม่ได้เข้าสู่ระบบ", ShadowToast.getTextOfLatestToast());

		// logged in with 900 points on the server, 600 saved on the phone
		Member member = serverLogin("1000123", "110170020").data;
		// The saved 600 replaces the server's 900 on the phone, so the grid admits the 300 and 500
		// point conditions but not the 900 one, showing the local balance is what gets checked.
		member.setPoint(600);
		app.getMemberManager().save(member);
		ActivityController<PointUsageActivity> controller = Robolectric.buildActivity(PointUsageActivity.class).setup();
		// turned, the screen still holds one grid
		controller.recreate();
		assertEquals(1, controller.get().getSupportFragmentManager().getFragments().size());
		PointUsageActivity activity = controller.get();
		// The grid fills asynchronously, so the wait lasts until the view exists and has drawn
		// children.
		Backend.await(() -> activity.findViewById(R.id.lsvRows) != null && ((GridView) activity.findViewById(R.id.lsvRows)).getChildCount() > 0);
		GridView grid = (GridView) activity.findViewById(R.id.lsvRows);
		// 300 and 500 point conditions pass, 900 does not
		assertEquals(2, grid.getAdapter().getCount());
		assertNotNull(grid.getChildAt(1).findViewById(R.id.tvwCouponPrice));
		assertTrue(((TextView) grid.getChildAt(0).findViewById(R.id.tvwTradingProduct)).getText().toString().startsWith("Rice"));

		// Exchanging the first row and confirming the dialog adds one coupon, named after the
		// exchanged promotion.
		grid.getChildAt(0).findViewById(R.id.btnExchange).performClick();
		Backend.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Backend.await(() -> app.getCouponManager().getList().size() == 1);
		assertEquals("แลก Rice 5 kg", app.getCouponManager().getList().get(0).getName());

		// the up button closes the screen
		shadowOf(activity).clickMenuItem(android.R.id.home);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void deletingACouponSucceedsThoughTheReplyHasNoBody() {
		serverLogin("1000123", "110170020");
		// postCoupon creates a coupon for promotion 6, and its id is then deleted; each
		// Result.await blocks until its reply arrives.
		Backend.Result<Coupon> rice = new Backend.Result<Coupon>();
		app.getWebService().postCoupon("/api/v1/promotion/6/", rice);
		Backend.Result<String> deleted = new Backend.Result<String>();
		app.getWebService().deleteCoupon(rice.await().data.getId(), deleted);
		assertTrue(deleted.await().success);
	}

	@Test
	public void syncMapsTheServersCouponStatuses() {
		app.getMemberManager().save(serverLogin("1000456", "310050123").data);
		boolean[] done = { false };
		// The one-element array lets the callback lambda set a flag that Backend.await then polls.
		app.getCouponManager().sync(result -> done[0] = true);
		Backend.await(() -> done[0]);
		// Server coupons 1, 2 and 3 each map to their own manager status constant: used, expired
		// and refunded.
		assertEquals(CJCouponManager.STATUS_USED, app.getCouponManager().getStatus(1));
		assertEquals(CJCouponManager.STATUS_EXPIRED, app.getCouponManager().getStatus(2));
		assertEquals(CJCouponManager.STATUS_REFUNDED, app.getCouponManager().getStatus(3));
	}
}
