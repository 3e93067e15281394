/*
 * Clears the local session when the server or the app shows that the user is no longer logged in.
 * Both methods empty the member, coupon and favorite managers and the application's cookie store,
 * then broadcast BROADCAST_REFRESH_LIST so listening screens can reload. They differ only in the
 * trigger, which is a 401 HTTPErrorException for one and a missing member for the other. Each
 * returns whether it cleared anything.
 */
package com.zalrivio.cj.util;

import android.content.Context;
import android.content.Intent;

import com.zalrivio.cj.CJApplication;
import com.zalrivio.cj.CJConstants;
import com.zalrivio.cj.service.HTTPErrorException;

public class SessionUtil {
	public static boolean detectLogoutAndRefresh(Context context, Exception ex) {
		boolean detected = false;
		// A null exception, another exception type or another status code leaves all state
		// untouched and returns false.
		if (ex != null && ex instanceof HTTPErrorException) {
			if (((HTTPErrorException) ex).getStatusCode() == 401) {
				detected = true;
				CJApplication app = (CJApplication) context
						.getApplicationContext();
				app.getMemberManager().clear();
				app.getCouponManager().clear();
				app.getFavoriteManager().clear();
				app.getCookieStore().clear();

				Intent broadcastIntent = new Intent(
						CJConstants.BROADCAST_REFRESH_LIST);
				context.sendBroadcast(broadcastIntent);
			}
		}
		return detected;
	}

	/**
	 * Does not look at any response, so it can run before a request to check that a member is
	 * present.
	 */
	public static boolean detectUserAndRefresh(Context context) {
		boolean detected = false;
		CJApplication app = (CJApplication) context.getApplicationContext();
		if (app.getMemberManager().getMember() == null) {
			detected = true;
			app.getMemberManager().clear();
			app.getCouponManager().clear();
			app.getFavoriteManager().clear();
			app.getCookieStore().clear();

			Intent broadcastIntent = new Intent(
					CJConstants.BROADCAST_REFRESH_LIST);
			context.sendBroadcast(broadcastIntent);
		}
		return detected;
	}
}
