package com.zalrivio.cj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.zalrivio.cj.custom.data.Campaign;
import com.zalrivio.cj.custom.data.CampaignList;
import com.zalrivio.cj.custom.data.CampaignTypeList;
import com.zalrivio.cj.custom.data.Coupon;
import com.zalrivio.cj.custom.data.CouponList;
import com.zalrivio.cj.custom.data.Member;
import com.zalrivio.cj.custom.data.PromotionList;
import com.zalrivio.cj.custom.data.PromotionTypeList;
import com.zalrivio.cj.util.SessionUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** CJWebService as the app calls it, through HTTPService and the converters, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CJWebServiceTest extends BackendTest {

	private CJWebService service;

	@Before
	public void setUp() {
		service = app.getWebService();
	}

	@Test
	public void loginChecksTheCitizenId() {
		Backend.Result<Member> wrong = serverLogin("1000123", "999");
		assertFalse(wrong.success);

		Backend.Result<Member> right = serverLogin("1000123", "110170020");
		assertTrue(right.success);
		assertEquals("Somchai", right.data.getFirstName());
		assertEquals(900, right.data.getPoint());
	}

	@Test
	public void campaignsFollowMetaNextToTheLastPage() {
		List<Integer> ids = new ArrayList<Integer>();
		String where = null;
		int pages = 0;
		do {
			Backend.Result<CampaignList> page = new Backend.Result<CampaignList>();
			service.getCampaigns(where, page);
			page.await();
			for (Campaign c : page.data.getCampaigns()) {
				ids.add(c.getId());
			}
			pages++;
			where = page.metadata.getNext() == null ? null : page.metadata.getNext().substring(page.metadata.getNext().indexOf('?') + 1);
		} while (where != null);
		assertEquals(2, pages);
		assertEquals(Arrays.asList(1, 2, 3, 4, 5), ids);
	}

	@Test
	public void couponIsCreatedThenRedeemed() {
		serverLogin("1000123", "110170020");
		Backend.Result<Coupon> created = new Backend.Result<Coupon>();
		service.postCoupon("/api/v1/promotion/7/", created);
		created.await();
		assertTrue(created.success);
		assertEquals("ISSUED", created.data.getStatus());
		assertEquals("50 บาท", created.data.getPromotion().getName());

		Backend.Result<Coupon> redeemed = new Backend.Result<Coupon>();
		service.redeemCoupon(created.data.getId(), "4321", redeemed);
		redeemed.await();
		assertEquals("USED", redeemed.data.getStatus());
		assertEquals("4321", redeemed.data.getStaff());
		assertNotNull(redeemed.data.getTransactionCode());

		// 900 - 500 points leave too few for a second one
		Backend.Result<Coupon> refused = new Backend.Result<Coupon>();
		service.postCoupon("/api/v1/promotion/7/", refused);
		assertFalse(refused.await().success);
	}

	@Test
	public void wishlistAddsAndDeletes() {
		serverLogin("1000456", "310050123");
		Backend.Result<String> added = new Backend.Result<String>();
		service.addWishListItems(new String[] { "/api/v1/promotion/1/", "/api/v1/promotion/3/" }, added);
		assertTrue(added.await().success);
		Backend.Result<String> deleted = new Backend.Result<String>();
		service.deleteWishListItems(new String[] { "/api/v1/promotion/1/" }, deleted);
		assertTrue(deleted.await().success);

		Backend.Result<PromotionList> list = new Backend.Result<PromotionList>();
		service.getWishListItems(null, list);
		list.await();
		assertEquals(1, list.data.getPromotions().length);
		assertEquals(3, list.data.getPromotions()[0].getId());
	}

	@Test
	public void unauthorizedReplyLogsTheMemberOut() throws Exception {
		app.getMemberManager().save(serverLogin("1000123", "110170020").data);
		app.getCookieStore().clear();

		Backend.Result<CouponList> coupons = new Backend.Result<CouponList>();
		service.getCoupons(null, coupons);
		coupons.await();
		assertFalse(coupons.success);
		assertTrue(SessionUtil.detectLogoutAndRefresh(app, coupons.ex));
		assertNull(app.getMemberManager().getMember());
		List<Intent> sent = Shadows.shadowOf(app).getBroadcastIntents();
		assertEquals(CJConstants.BROADCAST_REFRESH_LIST, sent.get(sent.size() - 1).getAction());
	}

	@Test
	public void listsNoScreenAsksForAreConverted() {
		Backend.Result<PromotionTypeList> types = new Backend.Result<PromotionTypeList>();
		service.getPromotionTypes(types);
		assertEquals(1, types.await().data.getTypes()[0].getId());

		Backend.Result<CampaignTypeList> campaignTypes = new Backend.Result<CampaignTypeList>();
		service.getCampaignTypes(null, campaignTypes);
		assertEquals("MEMBER", campaignTypes.await().data.getCampaignTypes()[1].getPrivilege());

		Backend.Result<PromotionList> promotions = new Backend.Result<PromotionList>();
		service.getPromotions(2, null, promotions);
		promotions.await();
		assertEquals("Potato chips 75 g", promotions.data.getPromotions()[0].getName());
		assertEquals(3, promotions.data.getPromotions()[0].getType().getId());
	}
}
