/*
 * Shows the details of one promotion received in the launch intent. The promotion's type picks the
 * detail fragment's mode, and the fragment is wrapped in a dock fragment with a stack navigator
 * whose base menu closes the screen. A list-refresh broadcast reloads the detail fragment until
 * onDestroy.
 */
package com.zalrivio.cj.custom.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.zalrivio.cj.CJConstants;
import com.zalrivio.cj.R;
import com.zalrivio.cj.activity.BaseActivity;
import com.zalrivio.cj.custom.data.Promotion;
import com.zalrivio.cj.custom.fragment.ProductDetailFragment;
import com.zalrivio.cj.fragment.BaseFragment;
import com.zalrivio.cj.fragment.DockFragment;
import com.zalrivio.cj.fragment.navigator.NavigationMenu;
import com.zalrivio.cj.fragment.navigator.SimpleStackNavigator;

public class ProductActivity extends BaseActivity {

	private DockFragment dockFragment;
	private ProductDetailFragment productDetailFragment;
	private BroadcastReceiver receiver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_detail);
		
		NavigationMenu navigationMenu = new NavigationMenu();
		navigationMenu.setTitle("กลับไป");
		navigationMenu.setAction(new MenuAction() {
			
			@Override
			public void menuPressed() {
				finish();
			}
		});
		
		Bundle passedData = getIntent().getExtras();
		// The launch intent must carry a non-null Promotion under "promotion", as sent from
		// MainActivity; a missing name becomes an empty title.
		Promotion promotion = (Promotion)passedData.getSerializable("promotion");
		setActionBarTitle(promotion.getName() == null?"":promotion.getName());

		int promType = promotion.getType().getId();
		// Promotion type ids 6 and 7 select mode 1; any other id selects mode 2.
		productDetailFragment = ProductDetailFragment.newInstance(promType == 6 || promType == 7?1:2, promotion);			

		// The navigator's base menu runs finish(), so going back from its root closes the
		// activity.
		SimpleStackNavigator navigator = new SimpleStackNavigator(this);
		navigator.setBaseMenu(navigationMenu);
		
		// The current time in milliseconds, cast to int, serves as the dock's id, so each launch
		// gets a new value.
		dockFragment = DockFragment.getInstance(
				(int)System.currentTimeMillis(), 
				productDetailFragment, 
				navigator, null, "โปรโมชั่น");

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.add(R.id.frlContainer, dockFragment).commit();
		
		attachReceivers(productDetailFragment);
	}
	
	/**
	 * Registers a receiver that refreshes the given fragment on each list-refresh broadcast;
	 * onDestroy unregisters it.
	 */
	protected void attachReceivers(final ProductDetailFragment fragment) {
		receiver = new BroadcastReceiver() {
			@Override
		    public void onReceive(Context context, Intent intent) {
				fragment.refresh();
		    }
		};

		IntentFilter intentFilterRefresh = new IntentFilter(CJConstants.BROADCAST_REFRESH_LIST);
		registerReceiver(receiver, intentFilterRefresh);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	@Override
	public BaseFragment getFragment() {
		return productDetailFragment;
	}
}
