/*
 * Base for fragments that live in per-tab navigation stacks. Each instance holds a Navigator, a
 * tab index and an optional owning DockFragment. navigateTo and embedIn pack the target fragment,
 * with this fragment as its parent, into a FragmentParam, and the container, title and a stack
 * named after the tab into a Navigation. Both are then handed to the navigator together with the
 * hosting BaseActivity. The tab index and navigator id are written in onSaveInstanceState and read
 * back in onCreate, where the navigator is looked up again by id. onCreateAnimation picks slide
 * resources for open and close transitions.
 */
package com.zalrivio.cj.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.zalrivio.cj.R;
import com.zalrivio.cj.activity.BaseActivity;
import com.zalrivio.cj.fragment.navigator.BaseNavigator;
import com.zalrivio.cj.fragment.navigator.FragmentParam;
import com.zalrivio.cj.fragment.navigator.Navigation;
import com.zalrivio.cj.fragment.navigator.NavigationMenu;
import com.zalrivio.cj.fragment.navigator.Navigator;

public abstract class BaseFragment extends Fragment {
	
	private DockFragment dockFragment;
	private Navigator navigator;
	private int tabIndex;
	
	public void setDockFragment(DockFragment dockFragment) {
		this.dockFragment = dockFragment;
	}

	public DockFragment getDockFragment() {
		return dockFragment;
	}

	public abstract void refresh();
	
	public int getTabIndex() {
		return tabIndex;
	}
	
	public void setTabIndex(int tabIndex) {
		this.tabIndex = tabIndex;
	}

	public Navigator getNavigator() {
		return navigator;
	}
	
	public void setNavigator(Navigator navigator) {
		this.navigator = navigator;
	}
	
	/**
	 * Needs a navigator, set through setNavigator or restored in onCreate; getActivity() must be a
	 * BaseActivity.
	 */
	public boolean popStack() {
		return navigator.popStack((BaseActivity) getActivity(), this);
	}
	
	/**
	 * An id of 0 means no navigator was saved and is skipped. If BaseNavigator.getInstance returns
	 * null for the id, the navigator already held is kept.
	 */
	private void restoreNavigator(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey("navigator")) {
				long navId = savedInstanceState.getLong("navigator");
				if (navId != 0) {
					Navigator navigator = BaseNavigator.getInstance(getActivity(), navId);
					if (navigator != null) {
						this.navigator = navigator;
					}
				}
			}
		}
	}

	/**
	 * tabIndex changes only when the key is present, so a bundle without it leaves the value set
	 * by setTabIndex.
	 */
	private void restoreTabIndex(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey("tab_index")) {
				tabIndex = savedInstanceState.getInt("tab_index");
			}
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		outState.putInt("tab_index", tabIndex);	
		// 0 is written when there is no navigator, which restoreNavigator treats as "nothing to
		// restore".
		outState.putLong("navigator", navigator == null ? 0 : navigator.getId());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Runs before subclasses' onCreate bodies continue, so they already see the restored
		// navigator and tab index.
		restoreNavigator(savedInstanceState);
		restoreTabIndex(savedInstanceState);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	private Navigation createNavigation(int container, String title) {
		Navigation navigation = new Navigation();
		navigation.setContainerId(container);
		// The stack is keyed by tab, so everything opened from tab 2 goes on stack "tab2".
		navigation.setStackName("tab" + tabIndex);
		navigation.setTitle(title);
		
		return navigation;
	}
	
	private FragmentParam createFragmentParam(BaseFragment fragment) {
		FragmentParam fragParam = new FragmentParam();
		fragParam.setParentFragment(this);
		fragParam.setChildFragment(fragment);
		
		return fragParam;
	}
	
	/**
	 * Same FragmentParam and Navigation as embedIn; only the Navigator method called differs.
	 */
	public void navigateTo(int container, BaseFragment fragment, String title, NavigationMenu menu) {
		navigator.navigateTo((BaseActivity) getActivity(),
				createFragmentParam(fragment), 
				createNavigation(container, title), 
				menu);
	}
	
	public void embedIn(int container, BaseFragment fragment, String title, NavigationMenu menu) {
		navigator.embedIn((BaseActivity) getActivity(),
				createFragmentParam(fragment), 
				createNavigation(container, title), 
				menu);
	}
	
	@Override
	public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
		// Starts from the framework's own result, which is returned unchanged for TRANSIT_NONE,
		// TRANSIT_FRAGMENT_FADE and any other transit value.
		Animation a = super.onCreateAnimation(transit, enter, nextAnim);
		switch (transit) {
	    case FragmentTransaction.TRANSIT_NONE: 
	    	break;
	        
	    // On close (pop), the fragment coming back gets pop_enter and the one leaving gets
	    // pop_exit; the open case below uses enter and exit the same way.
	    case FragmentTransaction.TRANSIT_FRAGMENT_CLOSE: 
	    	if (enter) { 
		    	a = AnimationUtils.loadAnimation(getActivity(), R.anim.pop_enter); 
	        }           
	        else { 
			    a = AnimationUtils.loadAnimation(getActivity(), R.anim.pop_exit);
	        }            
	    	break;
	        
	    case FragmentTransaction.TRANSIT_FRAGMENT_OPEN: 
	    	if (enter) { 
		    	a = AnimationUtils.loadAnimation(getActivity(), R.anim.enter); 
	        }           
	        else { 
			    a = AnimationUtils.loadAnimation(getActivity(), R.anim.exit);
	        }
	    	break;
	    case FragmentTransaction.TRANSIT_FRAGMENT_FADE: 
	    	break;
		}		
		return a;
	}	
}
