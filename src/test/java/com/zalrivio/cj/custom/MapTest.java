/*
 * Tests the location manager, the map tab of MainActivity and ShopActivity, with positions pushed
 * through Robolectric's shadow LocationManager and shops served by the backend. Markers are read
 * as the Button children of the view two levels below the map container, and the info window is
 * read as that view's first visible child that is not a Button, so the helpers depend on that
 * layout. posted scans the location reports the backend received for one action and supplementary
 * value. The last test checks the throttling of shop loads against CJConstants.SHOP_LOAD_DELAY.
 */
package com.zalrivio.cj.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrivio.cj.Backend;
import com.zalrivio.cj.BackendTest;
import com.zalrivio.cj.CJConstants;
import com.zalrivio.cj.CJWebService;
import com.zalrivio.cj.R;
import com.zalrivio.cj.custom.activity.MainActivity;
import com.zalrivio.cj.custom.activity.ShopActivity;
import com.zalrivio.cj.manager.CJLocationManager;

import java.time.Instant;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The map tab and a shop's screen, with positions fed to the platform's location service. */
@RunWith(RobolectricTestRunner.class)
public class MapTest extends BackendTest {

	/**
	 * Simulates a network-provider fix stamped with the current time, which listeners registered
	 * with the platform LocationManager receive.
	 */
	private void feed(double latitude, double longitude) {
		Location location = new Location(LocationManager.NETWORK_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setTime(System.currentTimeMillis());
		LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).simulateLocation(location);
	}

	/** Opens the map tab, near Ban Pong. */
	private MainActivity openMap() {
		// The position is fed before the activity starts so that the first shop load can use it.
		// Six markers are the shopper's own marker plus the shops nearby.
		feed(13.81, 99.87);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Tab 2 is the map.
		main.getViewPager().setCurrentItem(2);
		Backend.await(() -> markers(main).size() == 6);
		return main;
	}

	private static ViewGroup mapView(MainActivity main) {
		// The map view is the first child of the first child of frlMapContainer.
		return (ViewGroup) ((ViewGroup) ((ViewGroup) main.findViewById(R.id.frlMapContainer)).getChildAt(0)).getChildAt(0);
	}

	private static java.util.List<Button> markers(MainActivity main) {
		java.util.List<Button> markers = new java.util.ArrayList<Button>();
		// Before the container exists the list comes back empty instead of throwing, so openMap
		// can poll it.
		ViewGroup map = main.findViewById(R.id.frlMapContainer) == null ? null : mapView(main);
		for (int i = 0; map != null && i < map.getChildCount(); i++) {
			if (map.getChildAt(i) instanceof Button) {
				markers.add((Button) map.getChildAt(i));
			}
		}
		return markers;
	}

	private static Button marker(MainActivity main, String title) {
		for (Button marker : markers(main)) {
			if (marker.getText().toString().equals(title)) {
				return marker;
			}
		}
		return null;
	}

	/** The info window shown under a marker, or null. */
	private static TextView infoWindowView(MainActivity main) {
		ViewGroup map = mapView(main);
		for (int i = 0; i < map.getChildCount(); i++) {
			View child = map.getChildAt(i);
			// Markers are Buttons; a visible child of any other kind is taken as the info window,
			// and hidden ones are skipped.
			if (!(child instanceof Button) && child.getVisibility() == View.VISIBLE) {
				return (TextView) child;
			}
		}
		return null;
	}

	private static String infoWindow(MainActivity main) {
		TextView window = infoWindowView(main);
		return window == null ? null : window.getText().toString();
	}

	private boolean posted(String action, String supplementary) {
		for (JSONObject location : backend.locations()) {
			if (location.optString("action").equals(action) && location.optString("supplementary").equals(supplementary)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void locationIsKeptAndSurvivesARestart() {
		// Before any fix, the manager reports latitude 13.54.
		assertEquals(13.54, app.getLocationManager().getLocation().getLatitude(), 0);
		feed(13.7, 99.9);
		// connect picks up the fix fed just before it, so the latitude can be read at once.
		app.getLocationManager().connect();
		assertEquals(13.7, app.getLocationManager().getLocation().getLatitude(), 0);

		feed(13.75, 99.95);
		// A later fix reaches the connected manager asynchronously. A new CJLocationManager then
		// reads the last position back, so the position outlives the instance.
		Backend.await(() -> app.getLocationManager().getLocation().getLatitude() == 13.75);
		CJLocationManager restarted = new CJLocationManager(app);
		assertEquals(13.75, restarted.getLocation().getLatitude(), 0);
		assertEquals(99.95, restarted.getLocation().getLongitude(), 0);
	}

	@Test
	public void mapShowsYouAndTheShopsNearby() throws Exception {
		// on a phone set to Bangkok time, the visit is still stamped in UTC
		TimeZone zone = TimeZone.getDefault();
		// The default zone is restored in finally so that other tests keep the original zone.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Bangkok"));
		try {
			MainActivity main = openMap();
			assertTrue(marker(main, "You are here.") != null);
			assertTrue(marker(main, "CJ Ban Pong") != null);
			Backend.await(() -> posted("VMAP", ""));
		} finally {
			TimeZone.setDefault(zone);
		}
		String stamp = backend.locations().get(0).getString("timeStamp");
		long sent = Instant.parse(stamp).toEpochMilli();
		// The first report's timeStamp must parse as an Instant within ten minutes of now (10 * 60
		// * 1000 ms).
		assertTrue(stamp, Math.abs(System.currentTimeMillis() - sent) < 10 * 60 * 1000);
	}

	@Test
	public void searchFindsAShopAndShowsIt() {
		MainActivity main = openMap();
		EditText keyword = (EditText) main.findViewById(R.id.edtKeyword);
		// Focusing the keyword field shows the search background.
		keyword.requestFocus();
		assertEquals(View.VISIBLE, main.findViewById(R.id.vwSearchBackground).getVisibility());
		// Typing starts a search, which returns one shop.
		keyword.setText("floating");
		ListView results = (ListView) main.findViewById(R.id.lsvSearchResults);
		Backend.await(() -> results.getChildCount() == 1);
		assertEquals("CJ Damnoen Saduak", ((TextView) results.getChildAt(0).findViewById(R.id.tvwShopName)).getText().toString());

		// Picking the result closes the search and opens that shop's info window.
		results.performItemClick(results.getChildAt(0), 0, 0);
		Backend.await(() -> main.findViewById(R.id.vwSearchBackground).getVisibility() == View.GONE);
		assertEquals("CJ Damnoen Saduak", infoWindow(main));

		// back closes an open search before anything else
		keyword.requestFocus();
		// onKeyUp returns false and the activity does not finish, so back only closed the search.
		assertFalse(main.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
		Backend.await(() -> main.findViewById(R.id.vwSearchBackground).getVisibility() == View.GONE);
		assertFalse(main.isFinishing());

		// a search that fails leaves no spinner turning
		CJWebService.BASE_URL = "http://127.0.0.1:9/api/v1";
		keyword.requestFocus();
		keyword.setText("ban");
		View spinner = BrowsingTest.page(main, 2).findViewById(R.id.pgrLoading);
		Backend.await(() -> spinner.getVisibility() == View.GONE);
	}

	@Test
	public void markerLeadsToTheShopAndItsDirections() {
		MainActivity main = openMap();
		// the shopper's own marker has no shop to open
		marker(main, "You are here.").performClick();
		// Clicking that marker's info window starts no activity.
		infoWindowView(main).performClick();
		assertEquals(null, shadowOf(main).getNextStartedActivity());

		// Selecting a shop's marker shows its info window, stores the shop in the session and
		// reports a shop visit with supplementary value 2.
		marker(main, "CJ Ban Pong").performClick();
		assertEquals("CJ Ban Pong", infoWindow(main));
		assertEquals("CJ Ban Pong", app.getSession().getSelectedMappedShop().getName());
		Backend.await(() -> posted("VSHP", "2"));

		// The shop's info window starts ShopActivity, whose direction button starts a Google Maps
		// URL built from the shop's coordinates to six decimals and its name.
		infoWindowView(main).performClick();
		Intent shopIntent = shadowOf(main).getNextStartedActivity();
		ShopActivity shop = Robolectric.buildActivity(ShopActivity.class, shopIntent).setup().get();
		assertEquals("88 Song Phon Rd, Ban Pong, Ratchaburi", ((TextView) shop.findViewById(R.id.tvwAddress)).getText().toString());
		shop.findViewById(R.id.btnDirection).performClick();
		Intent directions = shadowOf(shop).getNextStartedActivity();
		assertEquals("http://maps.google.com/maps?daddr=13.816000,99.877000 (CJ Ban Pong)", directions.getDataString());
	}

	@Test
	public void shopLoadsAreThrottledAndNeverDoubled() throws Exception {
		// Single-element arrays let the listener lambda update counters that the test then reads.
		int[] loads = { 0 };
		int[] shown = { 0 };
		app.getShopManager().setShopsLoadListener(shops -> {
			loads[0]++;
			shown[0] = shops.length;
		});
		app.getShopManager().loadShops(13.81, 99.87);
		// moves within SHOP_LOAD_DELAY wait for the timer, and only the latest is kept
		app.getShopManager().loadShops(13.5, 99.95);
		app.getShopManager().loadShops(13.82, 99.88);
		// Waits for two loads, the immediate one and the timer's load of the latest position.
		// Sleeping twice the delay and then running pending work must bring no third load.
		Backend.await(() -> loads[0] == 2);
		Thread.sleep(2 * CJConstants.SHOP_LOAD_DELAY);
		Backend.await(() -> true);
		assertEquals(2, loads[0]);
		// both answers hold the same five shops, kept once each
		assertEquals(5, shown[0]);
	}
}
