/*
 * Points the GCM library's receiver at GCMService as the service that handles its intents.
 */
package com.zalrivio.cj.gcm;

import android.content.Context;

public class GCMBroadcastReceiver extends
		com.google.android.gcm.GCMBroadcastReceiver {

	@Override
	protected String getGCMIntentServiceClassName(Context context) {
		return GCMService.class.getCanonicalName();
	}

}
