/*
 * Lists the campaigns of the session's current campaign type. onCreate finishes early when there
 * is no type; otherwise it titles the action bar, wraps a CampaignFragment in a DockFragment with
 * a SimpleStackNavigator, and places it in frlCampaigns. A receiver registered for the
 * refresh-list broadcast calls the fragment's refresh until onDestroy unregisters it.
 */
package com.zalrivio.cj.custom.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.zalrivio.cj.CJApplication;
import com.zalrivio.cj.CJConstants;
import com.zalrivio.cj.R;
import com.zalrivio.cj.activity.BaseActivity;
import com.zalrivio.cj.custom.data.CampaignType;
import com.zalrivio.cj.custom.fragment.CampaignFragment;
import com.zalrivio.cj.fragment.BaseFragment;
import com.zalrivio.cj.fragment.DockFragment;
import com.zalrivio.cj.fragment.navigator.SimpleStackNavigator;

public class CampaignActivity extends BaseActivity {
	
	private BroadcastReceiver receiver;
	private CampaignFragment fragment;
	
	@Override
	protected void onCreate(Bundle bundle) {
		
		super.onCreate(bundle);
		setContentView(R.layout.activity_campaign);
		
		CJApplication cjApplication = (CJApplication) getApplication();
		CampaignType campaignType = cjApplication.getSession().getCurrentCampaignType();
		
		if (campaignType == null) {
			finish();
			return;
		}
		
		// A null type name becomes an empty title.
		setActionBarTitle(campaignType.getType() == null ? "" : campaignType.getType());
		
		// The same fragment instance is kept in the field, handed to the dock, and captured by the
		// receiver.
		fragment = CampaignFragment.getInstance(campaignType.getId());
		// Docked with a navigator, so a tapped campaign's grid can open over the list.
		DockFragment dockFragment = DockFragment.getInstance((int) System.currentTimeMillis(), fragment,
				new SimpleStackNavigator(this), null, campaignType.getType());
		getSupportFragmentManager().beginTransaction().replace(R.id.frlCampaigns, dockFragment).commit();
		attachReceivers(fragment);
		
	}
	
	/**
	 * Each call overwrites the receiver field, and onDestroy unregisters whichever receiver the
	 * field holds then.
	 */
	protected void attachReceivers(final CampaignFragment fragment) {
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
		// Not registered when the activity finished early without a campaign type
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
	}
	
	/**
	 * Null when onCreate finished early without a campaign type.
	 */
	@Override
	public BaseFragment getFragment() {
		return fragment;
	}
}
