package com.zalrivio.cj;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CJApplicationTest {

	@Test
	public void startsWithEveryManager() {
		CJApplication app = (CJApplication) RuntimeEnvironment.getApplication();
		assertNotNull(app.getSession());
		assertNotNull(app.getWebService());
		assertNotNull(app.getFavoriteManager());
		assertNotNull(app.getMemberManager());
		assertNotNull(app.getCouponManager());
		assertNotNull(app.getLocationManager());
		assertNotNull(app.getShopManager());
		assertNotNull(app.getFacebookManager());
	}
}
