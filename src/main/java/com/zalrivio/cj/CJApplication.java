/*
 * Builds the app-wide objects once when the process starts and hands them out through getters: one
 * CJSession, a disk-backed cookie store, the web service and six managers, each constructed with
 * this application. The cookie store is then filled from its saved file and the shop manager's
 * timer is started; onTerminate stops that timer. Every caller that reaches these objects through
 * the application shares the same instances and the same navigator map.
 */
package com.zalrivio.cj;

import android.app.Application;

import com.zalrivio.cj.fragment.navigator.Navigator;
import com.zalrivio.cj.manager.CJCouponManager;
import com.zalrivio.cj.manager.CJFacebookManager;
import com.zalrivio.cj.manager.CJFavoriteManager;
import com.zalrivio.cj.manager.CJLocationManager;
import com.zalrivio.cj.manager.CJMemberManager;
import com.zalrivio.cj.manager.CJShopManager;
import com.zalrivio.cj.service.CookieRetriever;

import java.util.HashMap;
import java.util.Timer;

import org.apache.http.impl.client.BasicCookieStore;

public class CJApplication extends Application implements CookieRetriever {
	private CJCookieStore cookieStore;
	private CJFavoriteManager favoriteManager;
	private CJMemberManager memberManager;
	private CJCouponManager couponManager;
	private CJLocationManager locationManager;
	private CJShopManager shopManager;
	private CJFacebookManager fbManager;
	private CJWebService webService;
	private Timer syncTimer;
	private CJSession session;
	private HashMap<Long, Navigator> navigationMap = new HashMap<Long, Navigator>();
	
	@Override
	public void onCreate() {
		super.onCreate();
		session = new CJSession();
		// The cookie store is built before the web service, which receives this application as its
		// CookieRetriever, so getCookieStore already returns the store while the web service is
		// being set up.
		cookieStore = new CJCookieStore(this);
		webService = new CJWebService(this, this);
		favoriteManager = new CJFavoriteManager(this);
		memberManager = new CJMemberManager(this);
		couponManager = new CJCouponManager(this);
		locationManager = new CJLocationManager(this);
		shopManager = new CJShopManager(this);
		fbManager = new CJFacebookManager(this);
		
		/* start manager tasks */
		cookieStore.deserialize();
		// The timer starts only after every manager exists.
		shopManager.startTimer();
	}
	
	@Override
	public void onTerminate() {
		super.onTerminate();
		/* stop manager tasks */
		shopManager.stopTimer();
	}

	public CJSession getSession() {
		return session;
	}

	/**
	 * Returns the same CJCookieStore instance that is loaded from and saved to disk.
	 */
	@Override
	public BasicCookieStore getCookieStore() {
		return cookieStore;
	}

	public CJWebService getWebService() {
		return webService;
	}

	public CJFavoriteManager getFavoriteManager() {
		return favoriteManager;
	}
	
	public CJMemberManager getMemberManager() {
		return memberManager;
	}

	public CJCouponManager getCouponManager() {
		return couponManager;
	}
	
	public CJLocationManager getLocationManager() {
		return locationManager;
	}
	
	public CJShopManager getShopManager() {
		return shopManager;
	}
	
	public CJFacebookManager getFacebookManager() {
		return fbManager;
	}
	
	/**
	 * Returns the live map rather than a copy, so changes made by any caller are seen by all
	 * others.
	 */
	public HashMap<Long, Navigator> getNavigatorMap() {
		return navigationMap;
	}
}
