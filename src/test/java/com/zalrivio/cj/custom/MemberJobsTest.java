package com.zalrivio.cj.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import backend.ShopBackend;

import com.zalrivio.cj.Backend;
import com.zalrivio.cj.CJApplication;
import com.zalrivio.cj.CJCookieStore;
import com.zalrivio.cj.R;
import com.zalrivio.cj.custom.activity.BarcodeActivity;
import com.zalrivio.cj.custom.activity.MainActivity;
import com.zalrivio.cj.custom.activity.PromotionActivity;
import com.zalrivio.cj.custom.data.Campaign;
import com.zalrivio.cj.manager.CJMemberManager;
import com.zalrivio.cj.view.MemberInfoView;

import org.apache.http.cookie.Cookie;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** A member's jobs, from MainActivity against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MemberJobsTest {

	private ShopBackend backend;
	private CJApplication app;

	@Before
	public void setUp() throws Exception {
		backend = Backend.start();
		app = (CJApplication) RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Opens the fourth tab and logs in there. */
	static MainActivity login(String memberId, String citizenId) {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		CJApplication app = (CJApplication) activity.getApplication();
		Backend.await(() -> app.getSession().getPushToken() != null);
		ViewGroup tabs = (ViewGroup) activity.findViewById(R.id.rllTabs);
		tabs.getChildAt(tabs.getChildCount() - 1).performClick();
		Backend.await(() -> BrowsingTest.page(activity, 3) != null && BrowsingTest.page(activity, 3).findViewById(R.id.btnLogin) != null);
		View page = BrowsingTest.page(activity, 3);
		((EditText) page.findViewById(R.id.edtMemberId)).setText(memberId);
		((EditText) page.findViewById(R.id.edtCitizenId)).setText(citizenId);
		page.findViewById(R.id.btnLogin).performClick();
		return activity;
	}

	static View awaitMemberPage(MainActivity activity) {
		Backend.await(() -> BrowsingTest.page(activity, 3).findViewById(R.id.mfvMemberInfo) != null);
		return BrowsingTest.page(activity, 3);
	}

	@Test
	public void loginSavesTheMemberAndShowsTheMemberPage() {
		MainActivity activity = login("1000123", "110170020");
		View page = awaitMemberPage(activity);
		MemberInfoView info = (MemberInfoView) page.findViewById(R.id.mfvMemberInfo);
		assertEquals("Somchai", text(info, R.id.tvwFirstName));
		assertEquals("1000123", text(info, R.id.tvwMemberCode));
		assertEquals("900", text(info, R.id.tvwPoint));
		View bar = activity.getActionBar().getCustomView();
		assertEquals("บาร์โค้ด", text(bar, R.id.btnMenu));
		assertEquals("ออกจากระบบ", text(bar, R.id.btnRefresh));

		// kept across restarts: the provider holds the member and the file the cookies
		assertEquals("1000123", new CJMemberManager(app).getMember().getMemberId());
		CJCookieStore cookies = new CJCookieStore(app);
		cookies.deserialize();
		boolean session = false;
		for (Cookie cookie : cookies.getCookies()) {
			session |= cookie.getName().equals("sessionid");
		}
		assertTrue(session);
	}

	@Test
	public void wrongCitizenIdStaysOnTheLoginScreen() {
		MainActivity activity = login("1000123", "12345");
		Backend.await(() -> ShadowToast.getLatestToast() != null);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("ล๊อกอินไม่สำเร็จ"));
		assertNotNull(BrowsingTest.page(activity, 3).findViewById(R.id.btnLogin));
		assertNull(app.getMemberManager().getMember());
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
	}

	@Test
	public void logoutClearsTheMemberAndShowsTheLoginScreen() {
		MainActivity activity = login("1000123", "110170020");
		awaitMemberPage(activity);
		activity.getActionBar().getCustomView().findViewById(R.id.btnRefresh).performClick();
		Backend.await(() -> BrowsingTest.page(activity, 3).findViewById(R.id.btnLogin) != null);
		assertNull(app.getMemberManager().getMember());
		assertEquals(0, app.getCookieStore().getCookies().size());
		assertEquals(0, app.getCouponManager().getList().size());
	}

	/** The grid of a campaign's PromotionActivity, once it shows cells. */
	private PromotionActivity campaignGrid(String campaignId) {
		Backend.Result<Campaign> campaign = new Backend.Result<Campaign>();
		app.getWebService().getCampaignById(campaignId, campaign);
		Campaign data = campaign.await().data;
		app.getSession().getCampaignMap().put(data.getId(), data);
		PromotionActivity activity = Robolectric.buildActivity(PromotionActivity.class, new Intent(app, PromotionActivity.class)
				.putExtra("campaignId", data.getId()).putExtra("fromCategory", false).putExtra("campaign", data)).setup().get();
		Backend.await(() -> activity.findViewById(R.id.lsvRows) != null && ((GridView) activity.findViewById(R.id.lsvRows)).getChildCount() > 0);
		return activity;
	}

	@Test
	public void exchangeButtonTakesPointsForACoupon() {
		MainActivity main = login("1000123", "110170020");
		awaitMemberPage(main);
		main.getViewPager().setCurrentItem(0);
		GridView grid = (GridView) campaignGrid("4").findViewById(R.id.lsvRows);
		// 900 points pay for the rice (300)
		View rice = grid.getChildAt(0);
		assertEquals(View.GONE, rice.findViewById(R.id.lnlLackPoint).getVisibility());

		rice.findViewById(R.id.btnExchange).performClick();
		Backend.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Backend.await(() -> app.getCouponManager().getList().size() == 1);
		assertEquals("แลก Rice 5 kg", app.getCouponManager().getList().get(0).getName());
		Backend.await(() -> main.getViewPager().getCurrentItem() == 3);
	}
}
