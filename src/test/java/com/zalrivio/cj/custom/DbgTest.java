package com.zalrivio.cj.custom;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import backend.ShopBackend;
import com.zalrivio.cj.Backend;
import com.zalrivio.cj.R;
import com.zalrivio.cj.custom.activity.MainActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DbgTest {
	static void dump(View v, String ind) {
		String extra = v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : "";
		String id = v.getId() > 0 ? " #" + v.getResources().getResourceEntryName(v.getId()) : "";
		System.out.println("DBG" + ind + v.getClass().getSimpleName() + id + extra + " vis=" + v.getVisibility() + " " + v.getWidth() + "x" + v.getHeight());
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), ind + "  ");
	}
	@Test
	public void dbg() throws Exception {
		ShopBackend backend = Backend.start();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView rows = (ListView) activity.findViewById(R.id.lsvRows);
		Backend.await(() -> rows.getChildCount() > 0 && ((TextView) rows.getChildAt(0).findViewById(R.id.tvwName)).getText().length() > 0);
		rows.getChildAt(0).findViewById(R.id.tvwShowAll).performClick();
		try { Backend.await(() -> false); } catch (AssertionError e) {}
		dump(activity.findViewById(R.id.pager), "");
		backend.stop();
	}
}
