/*
 * Receives GCM callbacks. A message shows its extras as a toast and in the debug log, registration
 * is only logged, and errors and unregistration are ignored.
 */
package com.zalrivio.cj.gcm;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gcm.GCMBaseIntentService;

public class GCMService extends GCMBaseIntentService {

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	protected void onError(Context context, String errorId) {
		
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		// The text is the Bundle's toString of all extras, not a single field.
		String message = intent.getExtras().toString();
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
		Log.d("DEV2", "*******> " + message);
	}

	@Override
	protected void onRegistered(Context context, String regId) {
		Log.d("DEV2", "*******> registered");
	}

	@Override
	protected void onUnregistered(Context context, String regId) {
		
	}
}
