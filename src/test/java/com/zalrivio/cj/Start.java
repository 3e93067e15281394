package com.zalrivio.cj;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import backend.ShopBackend;

import java.util.ArrayList;
import java.util.List;

import com.zalrivio.cj.custom.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as its host does: the backend stand-in on a loopback port, then MainActivity,
 * and prints what the first screen shows. Run: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		ShopBackend backend = Backend.start();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView menu = (ListView) activity.findViewById(R.id.lsvMenu);
		ListView campaigns = (ListView) activity.findViewById(R.id.lsvRows);
		// The campaign list's adapter is checked for null before getCount is called on it.
		Backend.await(() -> menu.getAdapter().getCount() > 0 && campaigns.getAdapter() != null && campaigns.getAdapter().getCount() > 0);

		View bar = activity.getActionBar().getCustomView();
		System.out.println("Action bar: title \"" + ((TextView) bar.findViewById(R.id.tvwTitle)).getText()
				+ "\", menu button \"" + ((TextView) bar.findViewById(R.id.btnMenu)).getText() + "\"");
		ViewGroup tabs = (ViewGroup) activity.findViewById(R.id.rllTabs);
		for (int i = 0; i < tabs.getChildCount(); i++) {
			View tab = tabs.getChildAt(i);
			if (tab instanceof ImageButton) {
				System.out.println("Tab: " + tab.getContentDescription() + (tab.isSelected() ? " (selected)" : ""));
			}
		}
		List<View> rows = new ArrayList<View>();
		for (int i = 0; i < campaigns.getAdapter().getCount(); i++) {
			// Each row is built from the adapter with a null convert view, so every position gets
			// its own view instead of a reused one.
			rows.add(campaigns.getAdapter().getView(i, null, campaigns));
		}
		for (View row : rows) {
			TextView name = (TextView) row.findViewById(R.id.tvwName);
			// A row's name can fill in after getView returns, so the test waits on each row before
			// printing it.
			Backend.await(() -> name.getText().length() > 0);
			System.out.println("Campaign: " + name.getText() + ", " + ((TextView) row.findViewById(R.id.tvwDateRange)).getText());
		}
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			View row = menu.getAdapter().getView(i, null, menu);
			System.out.println("Category: " + ((TextView) row.findViewById(R.id.tvwShopName)).getText());
		}
		backend.stop();
	}
}
