/*
 * Shows the favorite products in a grid, with a price summary computed from the favorite manager's
 * list. onCreate installs a ProductGridFragment of the favorite type, registers a receiver that
 * refreshes that grid on the refresh-list broadcast, and sums selling price, discounted price and
 * their difference over the favorites. The summary row is shown only when the discount sum is
 * nonzero. onDestroy unregisters the receiver, and the home item closes the screen.
 */
package com.zalrivio.cj.custom.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrivio.cj.CJApplication;
import com.zalrivio.cj.CJConstants;
import com.zalrivio.cj.R;
import com.zalrivio.cj.activity.BaseActivity;
import com.zalrivio.cj.custom.data.Promotion;
import com.zalrivio.cj.custom.fragment.ProductGridFragment;
import com.zalrivio.cj.manager.CJFavoriteManager;

import java.util.List;

public class FavoriteActivity extends BaseActivity {
	
	// Views
	private LinearLayout lnlSummary;
	private TextView tvwSummaryTotal;
	private TextView tvwSummaryDiscount;
	private TextView tvwSummaryNetPrice;
	
	private BroadcastReceiver receiver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_favorite);
		setActionBarTitle("รายการโปรด");
		
		lnlSummary = (LinearLayout) findViewById(R.id.lnlSummary);
		tvwSummaryTotal = (TextView) findViewById(R.id.tvwSummaryTotal);
		tvwSummaryDiscount = (TextView) findViewById(R.id.tvwSummaryDiscount);
		tvwSummaryNetPrice = (TextView) findViewById(R.id.tvwSummaryNetPrice);
		
		final ProductGridFragment newFragment = ProductGridFragment.getInstance(ProductGridFragment.ProductListType.FROM_FAVORITE, 0);
		
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.replace(R.id.frlProducts, newFragment).commit();
		
		// The receiver refreshes only the grid; the summary totals below are computed once here
		// and are not recomputed by it.
		receiver = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				
				newFragment.refresh();
				
			}
		};
		
		CJApplication application = (CJApplication) getApplication();
		CJFavoriteManager favoriteManager = application.getFavoriteManager();
		
		float discounts = 0F;
		float total = 0F;
		float netPrice = 0F;
		
		List<Promotion> list = favoriteManager.getList();
		for (Promotion promotion : list) {
			// An item missing either price is left out of all three sums.
			if (promotion.getSellingPrice() == null || promotion.getDiscountedPrice() == null) {
				continue;
			}
			
			// Prices arrive as strings; Float.valueOf throws NumberFormatException on text that is
			// not a number.
			float sellingPrice = Float.valueOf(promotion.getSellingPrice());
			float discountPrice = Float.valueOf(promotion.getDiscountedPrice());
			
			// E.g. selling "100" and discounted "80" add 20 to discounts, 100 to total and 80 to
			// netPrice, so netPrice always equals total minus discounts.
			discounts += sellingPrice - discountPrice;
			total += sellingPrice;
			netPrice += discountPrice;
			
		}
		// An empty list, or one whose prices are all equal, sums to zero and hides the summary.
		if (discounts == 0) {
			lnlSummary.setVisibility(View.GONE);
		} else {
			lnlSummary.setVisibility(View.VISIBLE);
			// Each box stacks three lines: a label, the amount to two decimals, and the currency
			// word.
			tvwSummaryTotal.setText("ราคารวม\n" + String.format("%.2f", total) + "\n" + "บาท");
			tvwSummaryDiscount.setText("ลดทั้งหมด\n " + String.format("%.2f", discounts) + "\n" + "บาท");
			tvwSummaryNetPrice.setText("เหลือ\n" + String.format("%.2f", netPrice) + "\n" + "บาท");
		}
		
		IntentFilter intentFilterRefresh = new IntentFilter(CJConstants.BROADCAST_REFRESH_LIST);
		registerReceiver(receiver, intentFilterRefresh);
		
	}
	
	@Override
	protected void onDestroy() {
		
		super.onDestroy();
		// Unconditional because onCreate always registers the receiver before returning.
		unregisterReceiver(receiver);
		
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		switch (menuItem.getItemId()) {
		// The home/up item finishes the activity instead of navigating elsewhere.
		case android.R.id.home:
			finish();
			return true;
		}
		return super.onOptionsItemSelected(menuItem);
	}
}
