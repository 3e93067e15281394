/*
 * Covers what a member does on MainActivity's fourth tab: login and logout, the barcode,
 * exchanging points for coupons, the coupon list, and redemption by staff. The static login
 * helpers click the last tab, fill the member and citizen ids and press login, and awaitMemberPage
 * waits for the member info view; FavoritesTest uses them too. loginWithCoupons first takes two
 * coupons through the web service under a server session, clears the cookies, and then logs in so
 * that the app loads them into the coupon grid. Dialogs, toasts and started activities are read
 * back through Robolectric's shadows.
 */
package com.zalrivio.cj.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.zalrivio.cj.Backend;
import com.zalrivio.cj.BackendTest;
import com.zalrivio.cj.CJApplication;
import com.zalrivio.cj.CJCookieStore;
import com.zalrivio.cj.R;
import com.zalrivio.cj.custom.activity.BarcodeActivity;
import com.zalrivio.cj.custom.activity.MainActivity;
import com.zalrivio.cj.custom.activity.ProductActivity;
import com.zalrivio.cj.custom.activity.PromotionActivity;
import com.zalrivio.cj.custom.activity.StaffActivity;
import com.zalrivio.cj.custom.data.Coupon;
import com.zalrivio.cj.custom.data.Member;
import com.zalrivio.cj.custom.data.Promotion;
import com.zalrivio.cj.listitem.SmallMoneyCouponCellItem;
import com.zalrivio.cj.listitem.SmallProductCouponCellItem;
import com.zalrivio.cj.listitem.TradeProductCellItem;
import com.zalrivio.cj.manager.CJCouponManager;
import com.zalrivio.cj.manager.CJMemberManager;
import com.zalrivio.cj.view.MemberInfoView;

import com.zalrivio.cj.data.JsonDtoConverter;

import org.apache.http.cookie.Cookie;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** A member's jobs, from MainActivity against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MemberJobsTest extends BackendTest {

	/** Opens the fourth tab and logs in there. */
	static MainActivity login(String memberId, String citizenId) {
		// Builds the activity through setup() and logs in once the push token has arrived.
		return login(Robolectric.buildActivity(MainActivity.class).setup(), memberId, citizenId, true);
	}

	/** Logs in on the fourth tab of the given screen, once the push token has come or without it. */
	static MainActivity login(ActivityController<MainActivity> controller, String memberId, String citizenId, boolean pushToken) {
		MainActivity activity = controller.get();
		CJApplication app = (CJApplication) activity.getApplication();
		// The push token must arrive before login; when pushToken is false it is then cleared, so
		// the login goes without one.
		Backend.await(() -> app.getSession().getPushToken() != null);
		if (!pushToken) {
			app.getSession().setPushToken(null);
		}
		ViewGroup tabs = (ViewGroup) activity.findViewById(R.id.rllTabs);
		// The last tab button opens page 3, the member tab.
		tabs.getChildAt(tabs.getChildCount() - 1).performClick();
		// The login controls exist only once page 3's fragment has a view.
		Backend.await(() -> BrowsingTest.page(activity, 3) != null && BrowsingTest.page(activity, 3).findViewById(R.id.btnLogin) != null);
		View page = BrowsingTest.page(activity, 3);
		((EditText) page.findViewById(R.id.edtMemberId)).setText(memberId);
		((EditText) page.findViewById(R.id.edtCitizenId)).setText(citizenId);
		page.findViewById(R.id.btnLogin).performClick();
		return activity;
	}

	static View awaitMemberPage(MainActivity activity) {
		// The member info view shows on page 3 after a successful login.
		Backend.await(() -> BrowsingTest.page(activity, 3).findViewById(R.id.mfvMemberInfo) != null);
		return BrowsingTest.page(activity, 3);
	}

	@Test
	public void loginSavesTheMemberAndShowsTheMemberPage() {
		MainActivity activity = login("1000123", "110170020");
		View page = awaitMemberPage(activity);
		MemberInfoView info = (MemberInfoView) page.findViewById(R.id.mfvMemberInfo);
		// Member 1000123 is Somchai with 900 points, and the action bar's menu and refresh buttons
		// carry the member-mode labels.
		assertEquals("Somchai", text(info, R.id.tvwFirstName));
		assertEquals("1000123", text(info, R.id.tvwMemberCode));
		assertEquals("900", text(info, R.id.tvwPoint));
		View bar = activity.getActionBar().getCustomView();
		assertEquals("บาร์โค้ด", text(bar, R.id.btnMenu));
		assertEquals("ออกจากระบบ", text(bar, R.id.btnRefresh));

		// kept across restarts: the provider holds the member and the file the cookies
		assertEquals("1000123", new CJMemberManager(app).getMember().getMemberId());
		// A new CJMemberManager, and a CJCookieStore read back from its file, must still yield the
		// member id and a sessionid cookie.
		CJCookieStore cookies = new CJCookieStore(app);
		cookies.deserialize();
		boolean session = false;
		for (Cookie cookie : cookies.getCookies()) {
			session |= cookie.getName().equals("sessionid");
		}
		assertTrue(session);
		// the member's record stays out of the log
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			// This value from the member's record must appear in no log message.
			assertFalse(item.msg, item.msg.contains("0812345678"));
		}
	}

	@Test
	public void loginNeedsNoPushToken() {
		awaitMemberPage(login(Robolectric.buildActivity(MainActivity.class).setup(), "1000123", "110170020", false));
		// Without a token, the server stores an empty push token for member 1.
		assertEquals("", backend.pushTokenOf(1));
	}

	@Test
	public void wrongCitizenIdStaysOnTheLoginScreen() {
		MainActivity activity = login("1000123", "12345");
		Backend.await(() -> ShadowToast.getLatestToast() != null);
		// A wrong citizen id brings a failure toast, keeps the login button and saves no member.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("ล๊อกอินไม่สำเร็จ"));
		assertNotNull(BrowsingTest.page(activity, 3).findViewById(R.id.btnLogin));
		assertNull(app.getMemberManager().getMember());

		// a refusal that comes after the screen is gone is still told
		ShadowToast.reset();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		login(controller, "1000123", "12345", true);
		controller.pause().stop().destroy();
		Backend.await(() -> ShadowToast.getLatestToast() != null);
	}

	@Test
	public void barcodeMenuShowsTheMembersCode() {
		MainActivity activity = login("1000123", "110170020");
		awaitMemberPage(activity);
		activity.getActionBar().getCustomView().findViewById(R.id.btnMenu).performClick();
		Intent barcode = shadowOf(activity).getNextStartedActivity();
		assertEquals(BarcodeActivity.class.getName(), barcode.getComponent().getClassName());
		// "00001000123" and its check digit: 3 * (0+0+1+0+1+3) + (0+0+0+0+2) = 17, so 3
		assertEquals("000010001233", barcode.getStringExtra("barcode_text"));
		BarcodeActivity shown = Robolectric.buildActivity(BarcodeActivity.class, barcode).setup().get();
		assertEquals("CJ Member: 1000123", text(shown.getWindow().getDecorView(), R.id.tvwCaption));

		// an EAN-13 value is drawn as EAN-13
		barcode.putExtra("ean13", true).putExtra("barcode_text", "8850999320014");
		shown = Robolectric.buildActivity(BarcodeActivity.class, barcode).setup().get();
		assertNotNull(((ImageView) shown.findViewById(R.id.imvBarcode)).getDrawable());
	}

	@Test
	public void logoutClearsTheMemberAndShowsTheLoginScreen() {
		MainActivity activity = login("1000123", "110170020");
		awaitMemberPage(activity);
		activity.getActionBar().getCustomView().findViewById(R.id.btnRefresh).performClick();
		Backend.await(() -> BrowsingTest.page(activity, 3).findViewById(R.id.btnLogin) != null);
		assertNull(app.getMemberManager().getMember());
		// Logout also empties the cookie store and the coupon list.
		assertEquals(0, app.getCookieStore().getCookies().size());
		assertEquals(0, app.getCouponManager().getList().size());
	}

	@Test
	public void exchangeButtonTakesPointsForACoupon() {
		MainActivity main = login("1000123", "110170020");
		awaitMemberPage(main);
		// Returns to the dashboard tab before opening campaign 4; after the exchange, the pager
		// must move to the member tab.
		main.getViewPager().setCurrentItem(0);
		GridView grid = (GridView) openCampaign("4").findViewById(R.id.lsvRows);
		// 900 points pay for the rice (300)
		View rice = grid.getChildAt(0);
		assertEquals(View.GONE, rice.findViewById(R.id.lnlLackPoint).getVisibility());
		// Fetches promotion 11 to refill the cell with while the exchange request is pending.
		Backend.Result<Promotion> cash = new Backend.Result<Promotion>();
		app.getWebService().getPromotionById("11", cash);
		cash.await();

		rice.findViewById(R.id.btnExchange).performClick();
		Backend.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// Confirming the dialog sends the exchange.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// the cell shows another promotion before the coupon comes, which stays without one
		shadowOf(Looper.getMainLooper()).idle();
		((TradeProductCellItem) rice).fill(cash.data);
		// The coupon list gains one entry named after the rice, while the refill promotion keeps
		// coupon id 0.
		Backend.await(() -> app.getCouponManager().getList().size() == 1);
		assertEquals(0, cash.data.getCouponId());
		assertEquals("แลก Rice 5 kg", app.getCouponManager().getList().get(0).getName());
		Backend.await(() -> main.getViewPager().getCurrentItem() == 3);
	}

	@Test
	public void retrieveButtonOfTheDetailTakesPointsForACoupon() {
		MainActivity main = login("1000123", "110170020");
		awaitMemberPage(main);
		PromotionActivity promotions = openCampaign("4");
		((GridView) promotions.findViewById(R.id.lsvRows)).getChildAt(1).findViewById(R.id.rllCellItem).performClick();
		// Cell 1 opens a detail that shows the retrieve button.
		Backend.await(() -> promotions.findViewById(R.id.btnRetrieveCoupon) != null);
		assertEquals(View.VISIBLE, promotions.findViewById(R.id.btnRetrieveCoupon).getVisibility());
		promotions.findViewById(R.id.btnRetrieveCoupon).performClick();
		Backend.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Backend.await(() -> app.getCouponManager().getList().size() == 1);
		// The coupon takes the promotion's name.
		assertEquals("50 บาท", app.getCouponManager().getList().get(0).getName());

		// the shopper leaves the next detail before its coupon comes
		Backend.Result<Promotion> rice = new Backend.Result<Promotion>();
		app.getWebService().getPromotionById("6", rice);
		// ProductActivity is built directly with promotion 6 in its intent. After confirming, the
		// activity is destroyed, and the second coupon must still reach the coupon manager.
		ActivityController<ProductActivity> product = Robolectric.buildActivity(ProductActivity.class,
				new Intent(app, ProductActivity.class).putExtra("promotion", rice.await().data)).setup();
		Backend.await(() -> product.get().findViewById(R.id.btnRetrieveCoupon) != null);
		// Clears the earlier dialog so that the poll waits for the new one.
		ShadowAlertDialog.reset();
		product.get().findViewById(R.id.btnRetrieveCoupon).performClick();
		Backend.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		product.pause().stop().destroy();
		Backend.await(() -> app.getCouponManager().getList().size() == 2);
	}

	/** Takes two coupons on the server, then logs in on the fourth tab, which syncs them. */
	private MainActivity loginWithCoupons() {
		// serverLogin opens a server session for the postCoupon calls on promotions 6 and 7, each
		// awaited in turn.
		serverLogin("1000123", "110170020");
		Backend.Result<Coupon> rice = new Backend.Result<Coupon>();
		app.getWebService().postCoupon("/api/v1/promotion/6/", rice);
		rice.await();
		Backend.Result<Coupon> cash = new Backend.Result<Coupon>();
		app.getWebService().postCoupon("/api/v1/promotion/7/", cash);
		cash.await();
		// Clearing the cookies ends that session, so the app's own login must fetch the two
		// coupons.
		app.getCookieStore().clear();
		MainActivity main = login("1000123", "110170020");
		Backend.await(() -> {
			GridView grid = (GridView) BrowsingTest.page(main, 3).findViewById(R.id.lsvRows);
			return grid != null && grid.getChildCount() == 2;
		});
		return main;
	}

	/**
	 * Returns the cell at index in the member page's coupon grid, or null if it is not laid out.
	 */
	private static View coupon(MainActivity main, int index) {
		return ((GridView) BrowsingTest.page(main, 3).findViewById(R.id.lsvRows)).getChildAt(index);
	}

	@Test
	public void memberPageShowsTheCouponsNewestFirst() throws Exception {
		MainActivity main = loginWithCoupons();
		// Newest first: promotion 7's money coupon, then promotion 6's product coupon, whose
		// redeem image is the active one.
		assertEquals(SmallMoneyCouponCellItem.class, coupon(main, 0).getClass());
		assertEquals(SmallProductCouponCellItem.class, coupon(main, 1).getClass());
		assertEquals(R.drawable.small_coupon_use_active, shadowOf(((ImageView) coupon(main, 1).findViewById(R.id.btnRedeem)).getDrawable()).getCreatedFromResId());

		// a used coupon keeps its status once its date has passed, and a grouped amount reads whole
		Promotion cash = JsonDtoConverter.convert(new JSONObject("{\"id\": 7, \"name\": \"1,000 บาท\", \"end_date\": \"2015-01-01\", \"type\": {\"id\": 7}}"), Promotion.class);
		// The manager's list holds the rice coupon at index 0 and the cash coupon at index 1, the
		// reverse of the grid's order.
		cash.setCouponId(app.getCouponManager().getList().get(1).getCouponId());
		app.getCouponManager().markCoupon(cash.getCouponId(), CJCouponManager.STATUS_USED);
		((SmallMoneyCouponCellItem) coupon(main, 0)).fill(cash);
		// Filling with a past end date after marking the coupon used leaves the status used, and
		// the grouped amount 1,000 is shown whole.
		assertEquals(CJCouponManager.STATUS_USED, app.getCouponManager().getStatus(cash.getCouponId()));
		assertEquals("1,000 บ.", text(coupon(main, 0), R.id.tvwCouponText));
		// a cell refilled with a promotion without a photo shows none
		Promotion rice = JsonDtoConverter.convert(new JSONObject("{\"id\": 6, \"name\": \"แลก Rice 5 kg\", \"type\": {\"id\": 6}}"), Promotion.class);
		rice.setCouponId(app.getCouponManager().getList().get(0).getCouponId());
		((SmallProductCouponCellItem) coupon(main, 1)).fill(rice);
		assertEquals(R.drawable.no_foto, shadowOf(((ImageView) coupon(main, 1).findViewById(R.id.imvProductPhoto)).getDrawable()).getCreatedFromResId());

		// the refresh button reloads the points the coupons took
		BrowsingTest.page(main, 3).findViewById(R.id.btnRefreshMember).performClick();
		// The refresh reloads the points, from 900 before to 100 after the two coupons.
		Backend.await(() -> text(BrowsingTest.page(main, 3), R.id.tvwPoint).equals("100"));
	}

	@Test
	public void staffRedeemsACouponWithTheirCode() {
		MainActivity main = loginWithCoupons();
		// Redeeming the product coupon starts StaffActivity with the promotion in its intent.
		coupon(main, 1).findViewById(R.id.btnRedeem).performClick();
		Intent staffIntent = shadowOf(main).getNextStartedActivity();
		StaffActivity staff = Robolectric.buildActivity(StaffActivity.class, staffIntent).setup().get();
		TableRow keys = (TableRow) ((TableLayout) staff.findViewById(R.id.tblNumpad)).getChildAt(0);
		// Four presses on the first keypad row followed by one delete leave the staff code 123,
		// which the barcode title shows.
		for (int key : new int[] { 0, 1, 2, 2 }) {
			keys.getChildAt(key).performClick();
		}
		staff.findViewById(R.id.btnDelete).performClick();
		staff.findViewById(R.id.btnNext).performClick();

		Backend.await(() -> staff.isFinishing());
		Intent barcode = shadowOf(staff).getNextStartedActivity();
		assertEquals("พนักงาน: 123", barcode.getStringExtra("title"));
		// The redemption code starts with TX, and the coupon is marked used.
		assertTrue(barcode.getStringExtra("barcode_text").startsWith("TX"));
		int couponId = ((Promotion) staffIntent.getSerializableExtra("promotion")).getCouponId();
		assertEquals(CJCouponManager.STATUS_USED, app.getCouponManager().getStatus(couponId));

		// a used coupon can't be used again
		Backend.await(() -> shadowOf(((ImageView) coupon(main, 1).findViewById(R.id.btnRedeem)).getDrawable()).getCreatedFromResId() == R.drawable.small_coupon_use_inactive);
		coupon(main, 1).findViewById(R.id.btnRedeem).performClick();
		assertEquals("ไม่สามารถใช้คูปองได้", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void redeemingWithAnEndedSessionLogsTheMemberOut() {
		MainActivity main = loginWithCoupons();
		coupon(main, 0).findViewById(R.id.btnRedeem).performClick();
		StaffActivity staff = Robolectric.buildActivity(StaffActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		// Clearing the cookies before next ends the server session, so the redemption fails with a
		// toast and the member is cleared.
		app.getCookieStore().clear();
		staff.findViewById(R.id.btnNext).performClick();
		Backend.await(() -> staff.isFinishing());
		assertEquals("ไม่สามารถใช้คูปองได้", ShadowToast.getTextOfLatestToast());
		assertNull(app.getMemberManager().getMember());
	}

	@Test
	public void couponScreensOpenFromTheMemberPage() {
		MainActivity main = loginWithCoupons();
		// Clicking the product coupon opens its detail in the member tab, with share and favourite
		// hidden and the purchase panel shown.
		coupon(main, 1).performClick();
		Backend.await(() -> BrowsingTest.page(main, 3).findViewById(R.id.btnShare) != null);
		View detail = BrowsingTest.page(main, 3);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.mfvMemberInfo).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.btnShare).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.btnAddFavorite).getVisibility());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.lnlPurchaseCoupon).getVisibility());

		// Back returns to the coupon grid, after which the money coupon opens its coupon screen
		// with the expiry date.
		main.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		Backend.await(() -> BrowsingTest.page(main, 3).findViewById(R.id.lsvRows) != null && coupon(main, 0) != null);
		coupon(main, 0).performClick();
		Backend.await(() -> BrowsingTest.page(main, 3).findViewById(R.id.tvwCouponText) != null);
		assertEquals("หมดเขต 31/12/42", text(BrowsingTest.page(main, 3), R.id.tvwExpiryDate));

		// without a member the coupon screen closes itself
		app.getMemberManager().clear();
		// With the member cleared, leaving the tab and coming back makes the coupon screen close.
		main.getViewPager().setCurrentItem(0);
		main.getViewPager().setCurrentItem(3);
		Backend.await(() -> BrowsingTest.page(main, 3).findViewById(R.id.tvwCouponText) == null);
	}
}
