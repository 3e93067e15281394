/*
 * Navigator for fragments inside a view pager page. Transactions run in the child FragmentManager
 * of that tab's page fragment, so each tab keeps its own back stack while sharing the base stack
 * logic.
 */
package com.zalrivio.cj.fragment.navigator;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.zalrivio.cj.activity.BaseActivity;
import com.zalrivio.cj.fragment.BaseFragment;

public class ViewPagerNavigator extends BaseNavigator {
	private static final long serialVersionUID = -6598397029197805674L;

	/**
	 * False until the first embedIn, and again after reset. While it is false, embedIn swaps the
	 * fragment without touching the title or menus.
	 */
	private boolean embeddedBefore = false;
	
	public ViewPagerNavigator(Context context) {
		super(context);
	}

	@Override
	public void embedIn(BaseActivity activity, FragmentParam fragParam,
			Navigation navigation, NavigationMenu menu) {
		navigationStack.clear();
		navigationStack.push(new NavigationStackItem(navigation, menu));
		
		replaceFragment(activity, fragParam, navigation, false, menu, embeddedBefore); // do not push to back stack
		locateBaseMenu(activity);
		embeddedBefore = true;
	}
	
	@Override
	protected FragmentManager getFragmentManager(BaseFragment parentFragment, BaseActivity activity) {
		FragmentManager frgmtManager = activity.getSupportFragmentManager();
		// Builds the tag that FragmentPagerAdapter gives its page fragments, from the pager view
		// id and this fragment's tab index; the page for that tab must already be attached for the
		// lookup to find it.
		String viewPagerFragmentName = "android:switcher:" + activity.getViewPager().getId() + ":" + parentFragment.getTabIndex();
		Fragment rootFragment = frgmtManager.findFragmentByTag(viewPagerFragmentName);
		
		return rootFragment.getChildFragmentManager(); 
	}

	@Override
	public void reset() {
		embeddedBefore = false;
	}
}
