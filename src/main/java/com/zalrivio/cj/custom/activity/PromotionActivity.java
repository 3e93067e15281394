/*
 * Shows a product grid for either a campaign or the session's current product category, inside a
 * dock fragment whose single back menu entry closes the activity. onCreate reads the intent extras
 * to pick the list source, builds the grid fragment, and hands it to the dock with a navigator and
 * a title. It then registers a receiver so that each refresh-list broadcast makes the grid reload.
 * The receiver stays registered from onCreate until onDestroy.
 */
package com.zalrivio.cj.custom.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.zalrivio.cj.CJApplication;
import com.zalrivio.cj.CJConstants;
import com.zalrivio.cj.R;
import com.zalrivio.cj.activity.BaseActivity;
import com.zalrivio.cj.custom.data.Campaign;
import com.zalrivio.cj.custom.data.ProductCategory;
import com.zalrivio.cj.custom.fragment.ProductGridFragment;
import com.zalrivio.cj.fragment.BaseFragment;
import com.zalrivio.cj.fragment.DockFragment;
import com.zalrivio.cj.fragment.navigator.NavigationMenu;
import com.zalrivio.cj.fragment.navigator.SimpleStackNavigator;

public class PromotionActivity extends BaseActivity {
	private DockFragment dockFragment;
	private ProductGridFragment productFragment;
	private BroadcastReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_promotion);
		
		CJApplication app = (CJApplication)getApplication();
		ProductCategory productCategory = app.getSession().getCurrentProductCategory();
		
		Bundle passedData = getIntent().getExtras();
		
		String title;
		// Defaults to campaign mode, so an intent without the fromCategory extra is handled as a
		// campaign launch; the session category is used only when the extra is true.
		boolean fromCategory = false;
		
		if (passedData.containsKey("fromCategory"))
			fromCategory = passedData.getBoolean("fromCategory");
		
		if (fromCategory == false) {
			// Campaign mode reads two extras: campaignId selects the products and the serialized
			// Campaign supplies only the title.
			int campaignId = passedData.getInt("campaignId");
			Campaign campaign = (Campaign)passedData.getSerializable("campaign");
			setActionBarTitle(campaign.getName() == null ? "" : campaign.getName());
			productFragment = ProductGridFragment.getInstance(ProductGridFragment.ProductListType.FROM_CAMPAIGN, campaignId);
			title = campaign.getName();
		} else {
			// Category mode takes both the title and the id from the session's current category,
			// not from the intent.
			setActionBarTitle(productCategory.getName() == null ? "" : productCategory.getName());
			title = (productCategory.getName() == null ? "" : productCategory.getName());
			productFragment = ProductGridFragment.getInstance(ProductGridFragment.ProductListType.FROM_CATEGORY, productCategory.getId());
		}
		
		NavigationMenu navigationMenu = new NavigationMenu();
		navigationMenu.setTitle("กลับไป");
		navigationMenu.setAction(new MenuAction() {
			@Override
			public void menuPressed() {
				finish();
			}
		});
		
		SimpleStackNavigator navigator = new SimpleStackNavigator(this);
		navigator.setBaseMenu(navigationMenu);
		
		// The first argument is the current time cast to int, which keeps only the low 32 bits of
		// the millisecond count.
		dockFragment = DockFragment.getInstance((int)System.currentTimeMillis(), productFragment, navigator, null, title);
		
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.add(R.id.frlContainer, dockFragment).commit();
		
		// Called after productFragment is assigned, so the receiver captures the same grid
		// instance that getFragment returns.
		attachReceivers(productFragment);
	}
	
	protected void attachReceivers(final ProductGridFragment fragment) {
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
		
		// Unregisters the receiver stored by attachReceivers, which onCreate always calls, so the
		// field is set by the time this runs.
		unregisterReceiver(receiver);
	}
	
	@Override
	public BaseFragment getFragment() {
		// Returns the inner grid, not the dock fragment that wraps it.
		return productFragment;
	}
}
