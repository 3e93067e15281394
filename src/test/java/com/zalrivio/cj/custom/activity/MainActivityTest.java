package com.zalrivio.cj.custom.activity;

import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.zalrivio.cj.Backend;
import com.zalrivio.cj.BackendTest;
import com.zalrivio.cj.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends BackendTest {

	@Test
	public void showsTheDashboardAndTheCategories() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		final MainActivity activity = controller.get();
		final ListView menu = (ListView) activity.findViewById(R.id.lsvMenu);
		Backend.await(() -> menu.getAdapter().getCount() == 3);
		final ListView campaigns = (ListView) activity.findViewById(R.id.lsvRows);
		Backend.await(() -> campaigns.getAdapter() != null && campaigns.getAdapter().getCount() >= 3);
		assertTrue(campaigns.getAdapter().getCount() >= 3);
	}
}
