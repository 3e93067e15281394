/*
 * Exercises how the app reacts to push broadcasts, push-opening intents, GCM messages, product
 * sharing and location posts, using the app and backend from BackendTest. A push is sent as a
 * broadcast carrying a JSON command and is waited on until its dialog shows. It is then accepted
 * with the positive button, and the intent of the activity it starts is pulled from the shadow.
 * ShadowAlertDialog is reset after each accept, so the next wait sees only the next push's dialog.
 */
package com.zalrivio.cj.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;

import com.zalrivio.cj.Backend;
import com.zalrivio.cj.BackendTest;
import com.zalrivio.cj.R;
import com.zalrivio.cj.custom.activity.MainActivity;
import com.zalrivio.cj.custom.activity.ProductActivity;
import com.zalrivio.cj.custom.activity.PromotionActivity;
import com.zalrivio.cj.custom.data.Campaign;
import com.zalrivio.cj.custom.data.Promotion;
import com.zalrivio.cj.gcm.GCMService;

import java.io.File;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Push messages, the GCM service and sharing, with the push and Facebook stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class PushAndShareTest extends BackendTest {

	/**
	 * Sends a broadcast on the package's PUSH_MESSAGE_RECEIVE action, with the command and value
	 * as JSON in the u extra. That JSON is built by concatenation, so neither argument may contain
	 * a quote. The call returns only once a dialog is showing.
	 */
	private void push(String title, String command, String value) {
		app.sendBroadcast(new Intent(app.getPackageName() + ".action.PUSH_MESSAGE_RECEIVE").putExtra("title", title)
				.putExtra("u", "{\"cmd\": \"" + command + "\", \"val\": \"" + value + "\"}"));
		Backend.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	private static void accept() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Clearing the latest dialog matters because push waits for any latest dialog, and a
		// leftover one would end that wait before the new push is handled.
		ShadowAlertDialog.reset();
	}

	private static Intent awaitStarted(MainActivity main) {
		Intent[] started = { null };
		// getNextStartedActivity removes the intent it returns, so the first non-null poll is kept
		// in the array rather than asked for twice.
		Backend.await(() -> (started[0] = shadowOf(main).getNextStartedActivity()) != null);
		return started[0];
	}

	@Test
	public void registrationSendsTheMembersPushToken() throws Exception {
		app.getMemberManager().save(serverLogin("1000123", "110170020").data);

		Robolectric.buildActivity(MainActivity.class).setup();
		// The token reaches the session asynchronously after MainActivity starts; the second wait
		// passes only once the backend holds that same token under id 1.
		Backend.await(() -> app.getSession().getPushToken() != null);
		String token = app.getSession().getPushToken();
		Backend.await(() -> token.equals(backend.pushTokenOf(1)));
	}

	@Test
	public void pushMessagesActOnTheirCommand() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// A url command opens its value in an ACTION_VIEW intent once the dialog, whose message is
		// the push title, is accepted.
		push("News", "url", "http://shop.example/news");
		assertEquals("News", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		accept();
		Intent browser = awaitStarted(main);
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://shop.example/news", browser.getDataString());

		// A cid command opens PromotionActivity with the campaign of that id, and the pid command
		// below opens ProductActivity with the promotion.
		push("Snack Week", "cid", "2");
		accept();
		Intent campaign = awaitStarted(main);
		assertEquals(PromotionActivity.class.getName(), campaign.getComponent().getClassName());
		assertEquals("Snack Week", ((Campaign) campaign.getSerializableExtra("campaign")).getName());

		push("Juice", "pid", "1");
		accept();
		Intent product = awaitStarted(main);
		assertEquals(ProductActivity.class.getName(), product.getComponent().getClassName());
		assertEquals("Orange juice 1 L", ((Promotion) product.getSerializableExtra("promotion")).getName());
	}

	@Test
	public void messageWhileStoppedShowsOnResume() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		// The activity is fully stopped before the broadcast arrives, so the message must be held
		// and shown only once the activity is restarted and resumed.
		controller.pause().saveInstanceState(new android.os.Bundle()).stop();
		app.sendBroadcast(new Intent(app.getPackageName() + ".action.PUSH_MESSAGE_RECEIVE").putExtra("title", "Later")
				.putExtra("u", "{\"cmd\": \"pid\", \"val\": \"1\"}"));
		Backend.await(() -> true);
		controller.restart().resume();
		Backend.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("Later", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void openingFromAPushActsOnItsUserData() {
		// The userdata value is itself a JSON string inside the extra's JSON, so its quotes are
		// escaped twice. Its pid command opens promotion 3 at setup without any dialog being
		// accepted.
		Intent intent = new Intent(app, MainActivity.class).putExtra("PUSH_RECEIVE_EVENT", "{\"userdata\": \"{\\\"cmd\\\": \\\"pid\\\", \\\"val\\\": \\\"3\\\"}\"}");
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		Intent product = awaitStarted(main);
		assertEquals("Potato chips 75 g", ((Promotion) product.getSerializableExtra("promotion")).getName());
	}

	@Test
	public void gcmMessagesReachTheService() {
		Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName()).putExtra("message", "hello");
		// The receiver is called directly with a RECEIVE intent in the app's category and must
		// start GCMService; the service is then built and started from that same intent.
		new com.zalrivio.cj.gcm.GCMBroadcastReceiver().onReceive(app, message);
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(GCMService.class.getName(), started.getComponent().getClassName());
		Robolectric.buildService(GCMService.class, started).create().startCommand(0, 1);
		Backend.await(() -> ShadowToast.getTextOfLatestToast() != null);
		// The toast must carry the intent's message extra written as message=hello.
		assertTrue(ShadowToast.getTextOfLatestToast().contains("message=hello"));
	}

	@Test
	public void shareResetsThePermissionOnceThenPosts() throws Exception {
		Backend.Result<Promotion> juice = new Backend.Result<Promotion>();
		app.getWebService().getPromotionById("1", juice);
		Intent intent = new Intent(app, ProductActivity.class).putExtra("promotion", juice.await().data);
		ProductActivity activity = Robolectric.buildActivity(ProductActivity.class, intent).setup().get();
		// Two shares run in turn; shares is a final copy of i for the lambdas, and each round
		// waits until the backend has recorded exactly that many posts.
		for (int i = 1; i <= 2; i++) {
			final int shares = i;
			Backend.await(() -> activity.findViewById(R.id.btnShare) != null);
			activity.findViewById(R.id.btnShare).performClick();
			Backend.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			accept();
			Backend.await(() -> backend.shares().size() == shares);
		}
		assertEquals("แชร์สินค้าเรียบร้อย", ShadowToast.getTextOfLatestToast());
		assertTrue(app.getFacebookManager().isPermissionsConfirmed());
		List<JSONObject> shares = backend.shares();
		assertEquals("1", shares.get(0).getString("promotion_id"));
		// the second share posts with the same session: the reset happened once
		assertNotNull(shares.get(0).getString("fb_access_token"));
		assertEquals(shares.get(0).getString("fb_access_token"), shares.get(1).getString("fb_access_token"));
		// the rendered image is gone once posted
		assertEquals(0, new File(Environment.getExternalStorageDirectory(), "CJ").list().length);
	}

	@Test
	public void geolocationMessageCarriesThePlaceAndTime() throws Exception {
		app.getWebService().postLocation("VSHP", "4");
		Backend.await(() -> backend.locations().size() == 1);
		JSONObject location = backend.locations().get(0);
		// The coordinates are compared with a zero delta, so they must arrive exactly as 13.54 and
		// 99.82.
		assertEquals(13.54, location.getDouble("latitude"), 0);
		assertEquals(99.82, location.getDouble("longitude"), 0);
		assertEquals("VSHP", location.getString("action"));
		assertEquals("4", location.getString("supplementary"));
		// timeStamp must be UTC in ISO 8601 form to whole seconds, with a Z suffix and no
		// fraction.
		assertTrue(location.getString("timeStamp").matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\dZ"));
	}
}
