/*
 * Container fragment that hosts one content fragment inside its frlContainer layout. getInstance
 * gives both fragments the same tab index and navigator and points the content back at this dock.
 * onActivityCreated then embeds the content through embedIn and records in contentDocked that this
 * was done. The caption and contentDocked flag are saved in the instance state; the content
 * fragment, right menu and caption passed to getInstance are plain fields.
 */
package com.zalrivio.cj.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalrivio.cj.R;
import com.zalrivio.cj.activity.BaseActivity;
import com.zalrivio.cj.fragment.navigator.NavigationMenu;
import com.zalrivio.cj.fragment.navigator.Navigator;

public class DockFragment extends BaseFragment {

	private String baseCaption;
	private NavigationMenu rightMenu;
	private Fragment contentFragment;
	private boolean contentDocked;
	
	@Override
	public void refresh() {
		// Delegates to the navigator, which refreshes the stack this dock belongs to.
		getNavigator().refreshStack((BaseActivity) getActivity(), this);
	}

	public static DockFragment getInstance(BaseFragment contentFragment, Navigator navigator, NavigationMenu rightMenu, String baseCaption) {
		// Derives a tab index from the clock: with currentTimeMillis 4,294,967,300, modulo
		// 2,147,483,647 gives 6, which is always a non-negative value that fits in an int.
		return getInstance((int) (System.currentTimeMillis() % Integer.MAX_VALUE), contentFragment, navigator, rightMenu, baseCaption);
	}
	
	public static DockFragment getInstance(int tabIndex, BaseFragment contentFragment, Navigator navigator, NavigationMenu rightMenu, String baseCaption) {
		DockFragment dockFragment = new DockFragment();
		if (contentFragment instanceof BaseFragment) {
			contentFragment.setTabIndex(tabIndex);
		}
		contentFragment.setDockFragment(dockFragment);
		
		dockFragment.baseCaption = baseCaption;
		dockFragment.rightMenu = rightMenu;
		dockFragment.setTabIndex(tabIndex);
		dockFragment.setNavigator(navigator);
		dockFragment.contentFragment = contentFragment;
		// The dock carries no arguments; everything it needs is in the fields set above.
		dockFragment.setArguments(null);

		return dockFragment;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (outState != null) {
			outState.putString("base_caption", baseCaption);
			outState.putBoolean("content_docked", contentDocked);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_docktab, container, false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);

		if (savedInstanceState != null) {
			String baseCaption = savedInstanceState.getString("base_caption", null);
			if (baseCaption != null) {
				this.baseCaption = baseCaption;
			}
			
			// contentFragment is not part of the saved state, so on an instance created by the
			// framework it stays null and onActivityCreated embeds nothing.
			contentDocked = savedInstanceState.getBoolean("content_docked");
		}
	}	

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		if (contentFragment != null) {
			boolean dockingFragment = false;
			// Not docked yet means embed now. If it was already docked, embed again only when the
			// content fragment has no navigator.
			if (!contentDocked) {
				if (contentFragment instanceof BaseFragment) {
					if (contentFragment != null) {
						dockingFragment = true;
					}
				}
			}
			else {
				if (((BaseFragment) contentFragment).getNavigator() == null) {
					dockingFragment = true;					
				}
			}
			if (dockingFragment) {
				// Places the content in this dock's container, using the base caption as title and
				// the right menu, then marks it docked so later calls skip it.
				embedIn(R.id.frlContainer, (BaseFragment) contentFragment, baseCaption, rightMenu);
				contentDocked = true;
			}
		}							
	}
}
