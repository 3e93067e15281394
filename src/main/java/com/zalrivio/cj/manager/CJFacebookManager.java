/*
 * Shares a promotion's picture to the signed-in user's Facebook photos and reports each successful
 * share to the app's own web service. sendToFacebook opens the active session. The first time on
 * this install, it revokes publish_actions, clears the token and starts over with reauthorize set,
 * remembering in shared preferences that this step is done. Later rounds ask for publish_actions
 * when it is missing and reauthorize is true. Otherwise they go through getWallAlbum to
 * publishStory, which reads the image file, uploads it with the promotion's name and shared text,
 * and deletes the file and recycles the bitmap once the upload completes.
 */
package com.zalrivio.cj.manager;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.widget.Toast;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionDefaultAudience;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.zalrivio.cj.CJApplication;
import com.zalrivio.cj.CJWebService;
import com.zalrivio.cj.custom.data.Metadata;
import com.zalrivio.cj.custom.data.Promotion;
import com.zalrivio.cj.util.IOUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CJFacebookManager {

	/**
	 * Permissions the post needs; any the session lacks are collected before deciding whether to
	 * ask again.
	 */
	private static List<String> PERMISSIONS = Arrays.asList("publish_actions");

	private Context context;

	public CJFacebookManager(Context context) {
		this.context = context;
	}

	/**
	 * Sets the flag in the private preferences file CJ; commit writes synchronously, so the next
	 * isPermissionsConfirmed call already sees true.
	 */
	public void setPermissionsConfirmed() {
		SharedPreferences pref = context.getSharedPreferences("CJ",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean("permissionsConfirmed", true);
		editor.commit();
	}

	/**
	 * False until setPermissionsConfirmed has run on this install.
	 */
	public boolean isPermissionsConfirmed() {
		SharedPreferences pref = context.getSharedPreferences("CJ",
				Context.MODE_PRIVATE);
		return pref.getBoolean("permissionsConfirmed", false);
	}

	/**
	 * allowLoginUI true lets openActiveSession show the Facebook login when no usable session
	 * exists. A state that is neither opened nor carries an exception does nothing.
	 */
	public void sendToFacebook(final Activity activity, final Fragment frag, final Promotion promotion,
			final String imagePath, final boolean reauthorize) {
		Log.d("POND2", "hello");
		Session.openActiveSession(activity, true, new Session.StatusCallback() {

			// callback when session changes state
			@SuppressWarnings("deprecation")
			@Override
			public void call(final Session session, SessionState state,
					Exception exception) {
				if (session.isOpened()) {
					List<String> permissions = session.getPermissions();
					List<String> permissionsNeeded = new ArrayList<String>();
					for (String permission : PERMISSIONS) {
						if (!permissions.contains(permission)) {
							permissionsNeeded.add(permission);
						}
					}
					Log.d("POND2", ">>>>>" + permissionsNeeded.size());
					// The first pass on this install takes the else branch; every later pass,
					// including the retry it triggers, comes here.
					if (isPermissionsConfirmed()) {
						// Only a retry (reauthorize true) asks for permissions; a call with
						// reauthorize false goes on to post even when publish_actions is missing.
						if (reauthorize && permissionsNeeded.size() > 0) {
							Log.d("POND2", ">> Hello 2");
							Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(
									activity, PERMISSIONS)
									.setDefaultAudience(SessionDefaultAudience.EVERYONE);
							session.requestNewPublishPermissions(newPermissionsRequest);
						} else {
							getWallAlbum(activity, promotion, imagePath);
						}
					} else {
						Log.d("POND2", ">> Hello");
						// Set before the revoke so the recursive call below takes the confirmed
						// branch instead of revoking again.
						setPermissionsConfirmed();
						new Request(session, "/me/permissions/publish_actions",
								null, HttpMethod.DELETE, new Request.Callback() {
									@Override
									public void onCompleted(Response response) {
										Log.d("POND2",
												">>>>" + response.getError());
										// The retry starts after the revoke completes, whether or
										// not it returned an error, from a closed session with no
										// saved token, so openActiveSession logs in afresh.
										session.closeAndClearTokenInformation();

										sendToFacebook(activity, frag,
												promotion, imagePath, true);
									}
								}).executeAsync();
					}
				} else if (exception != null) {
					// Failure with no open session: the user is told and the image file is
					// removed, since no upload will run to delete it.
					Toast.makeText(activity, 
							"ไม่สามารถแชร์สินค้าได้",
							Toast.LENGTH_LONG).show();
					
					try {
						new File(imagePath).delete();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});

	}

	/**
	 * Posts to the user's own wall: wallId me makes the upload target me/photos.
	 */
	private void getWallAlbum(Activity activity, final Promotion currentPromotion, final String imagePath) {
		publishStory("me", activity, currentPromotion, imagePath);
	}

	@SuppressWarnings("deprecation")
	private void publishStory(final String wallId, final Activity activity, final Promotion currentPromotion,
			final String imagePath) {
		// If any step throws, params stays null and nothing is posted: the shopper is told, and the
		// image file is deleted.
		ByteArrayOutputStream baos = null;
		Bundle params = null;
		Bitmap bmp = null;
		
		try {
			try {
				 // decodeFile returns null for a missing or unreadable file, and compress then
				 // throws, so the catch below covers that case too.
				 bmp = BitmapFactory.decodeFile(imagePath);
				 baos = new ByteArrayOutputStream();
				 bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
		
				 byte[] image = baos.toByteArray();
		
				 // The message is the name alone, or the name, a CRLF and the shared text, giving
				 // two lines when shared text exists.
				 String sharedMessage = currentPromotion.getName();
				 if (currentPromotion.getSharedText() != null) {
					 sharedMessage += "\r\n" + currentPromotion.getSharedText();
				 }
				 
				 params = new Bundle();
				 params.putString("message", sharedMessage);
				 params.putString("type", "status");
				 params.putString("filename", currentPromotion.getName());
				 params.putByteArray("image", image);
				 params.putString("caption", currentPromotion.getName());
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(activity, "ไม่สามารถแชร์สินค้าได้", Toast.LENGTH_LONG).show();
				new File(imagePath).delete();
			}
		} finally {
			IOUtil.close(baos);
		}

		if (params != null) {
			final Bitmap finalBmp = bmp;
			
			// Stays empty when no session is active; this value is what postPromotionShare
			// receives.
			String accessToken = "";
			if (Session.getActiveSession() != null) {
				accessToken = Session.getActiveSession().getAccessToken();
			}
			
			Request.newMeRequest(Session.getActiveSession(),
					new Request.GraphUserCallback() {
						public void onCompleted(GraphUser user, Response response) {

						}
					});
	
			final String finalAccessToken = accessToken; 
			Request request = new Request(Session.getActiveSession(), wallId
					+ "/photos", params, HttpMethod.POST, new Request.Callback() {
				// Runs on any completion, success or error. The success toast and the share report
				// follow a success only; the file delete and bitmap recycle happen either way.
				public void onCompleted(Response response) {
					if (response.getError() != null) {
						Toast.makeText(activity, "ไม่สามารถแชร์สินค้าได้", Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(activity, 
								"แชร์สินค้าเรียบร้อย", 
								Toast.LENGTH_SHORT).show();

						CJApplication app = (CJApplication) activity.getApplication();
						CJWebService service = app.getWebService();
						service.postPromotionShare(finalAccessToken, currentPromotion.getId(), new CJWebService.WebServiceCallback<String>() {
						
							@Override
							public void serviceResponsed(boolean success, Metadata metadata, String data,
									String messageToShow, Exception ex) {
								Log.d("POND2", ">>>> " + success);
							}
						});
					}
					new File(imagePath).delete();
					if (finalBmp != null) {
						finalBmp.recycle();
					}
				}
			});
	
			// Runs the upload asynchronously; onCompleted then does the cleanup above.
			RequestAsyncTask task = new RequestAsyncTask(request);
			task.execute();
		}
	}
}
