/*
 * Stand-in for the Pushwoosh push service, which can't be had here: onStartup registers the
 * device under a token kept in its preferences and broadcasts it as REGISTER_EVENT on
 * "<package>.com.arellomobile.android.push.REGISTER_BROAD_CAST_ACTION".
 */
package com.arellomobile.android.push;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushManager {

	public static final String REGISTER_BROAD_CAST_ACTION = "com.arellomobile.android.push.REGISTER_BROAD_CAST_ACTION";
	public static final String REGISTER_EVENT = "REGISTER_EVENT";

	private final Context context;

	public PushManager(Context context, String appId, String senderId) {
		this.context = context;
	}

	/** Notifications are not shown by this stand-in, so there is no mode to keep. */
	public static void setMultiNotificationMode(Context context) {
	}

	public void onStartup(Context context) {
		SharedPreferences pref = this.context.getSharedPreferences("pushwoosh", Context.MODE_PRIVATE);
		String token = pref.getString("token", null);
		if (token == null) {
			token = UUID.randomUUID().toString();
			pref.edit().putString("token", token).commit();
		}
		Intent intent = new Intent(context.getPackageName() + "." + REGISTER_BROAD_CAST_ACTION);
		intent.putExtra(REGISTER_EVENT, token);
		context.sendBroadcast(intent);
	}
}
