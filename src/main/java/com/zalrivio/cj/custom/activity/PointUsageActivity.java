/*
 * Shows a product grid of the point-usage kind inside a single container and closes when the home
 * button is pressed. A list-refresh broadcast, registered in onCreate and unregistered in
 * onDestroy, makes that grid reload.
 */
package com.zalrivio.cj.custom.activity;

import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MenuItem;

import com.zalrivio.cj.CJConstants;
import com.zalrivio.cj.R;
import com.zalrivio.cj.activity.BaseActivity;
import com.zalrivio.cj.custom.fragment.ProductGridFragment;

public class PointUsageActivity extends BaseActivity {
	
	private BroadcastReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_promotion);
		ActionBar actionBar = getActionBar();
		setActionBarTitle("\ufffd?\u0e25\ufffd?\u0e44\u0e14\u0e49");
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		// Created once, with the point-usage list type and 0 as its second argument, and put into
		// frlProducts.
		final ProductGridFragment newFragment = ProductGridFragment.getInstance(ProductGridFragment.ProductListType.FROM_POINT_USAGE, 0);
		getSupportFragmentManager().beginTransaction().replace(R.id.frlProducts, newFragment).commit();
		
		// Keeps a reference to the fragment so every list-refresh broadcast reloads that same
		// grid.
		receiver = new BroadcastReceiver() {
			@Override
		    public void onReceive(Context context, Intent intent) {
		    	newFragment.refresh();
		    }
		};
		
		IntentFilter intentFilterRefresh = new IntentFilter(CJConstants.BROADCAST_REFRESH_LIST);
		registerReceiver(receiver, intentFilterRefresh);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the registration made in onCreate.
		unregisterReceiver(receiver);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
			// The up button closes the screen; other items go to the base class.
			case android.R.id.home: {
				finish();
				break;
			}
			default: {
				handled = super.onOptionsItemSelected(item);
				break;
			}
		}
		return handled;
	}
}
