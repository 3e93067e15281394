/*
 * Keeps a stack of navigation entries for one screen area and uses it to drive fragment swaps, the
 * action-bar title and the left and right menus. Each instance registers itself in the
 * application's navigator map under a random id, so getInstance can find it from that id alone.
 * embedIn resets the stack and shows a root fragment without a back-stack entry. navigateTo pushes
 * an entry along with a back-stack transaction, and popStack undoes both. Subclasses only choose
 * which FragmentManager holds the transactions.
 */
package com.zalrivio.cj.fragment.navigator;

import android.content.Context;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.zalrivio.cj.CJApplication;
import com.zalrivio.cj.activity.BaseActivity;
import com.zalrivio.cj.fragment.BaseFragment;
import com.zalrivio.cj.fragment.DockFragment;

import java.io.Serializable;
import java.util.List;
import java.util.Random;
import java.util.Stack;

public abstract class BaseNavigator implements Navigator, Serializable {
	private static final long serialVersionUID = 948149949932395133L;

	protected long id;
	/**
	 * Kept in step with the fragment back stack: the bottom item comes from embedIn and each
	 * navigateTo adds one, so size 1 means there is nothing to pop.
	 */
	protected Stack<NavigationStackItem> navigationStack;
	protected NavigationMenu baseMenu;
	
	protected BaseNavigator(Context context) {
		id = new Random().nextLong();
		
		CJApplication app = (CJApplication) context.getApplicationContext();
		app.getNavigatorMap().put(id, this);

		navigationStack = new Stack<NavigationStackItem>();
	}
	
	public void setBaseMenu(NavigationMenu baseMenu) {
		this.baseMenu = baseMenu;
	}

	/**
	 * A null menu hides the right slot so the previous screen's menu does not linger.
	 */
	protected void setRightMenu(BaseActivity activity,
			NavigationMenu menu) {
		if (menu != null) {
			activity.showMenu(BaseActivity.MenuType.RIGHT_MENU, menu.getTitle(), menu.getAction());
		} else {
			activity.hideMenu(BaseActivity.MenuType.RIGHT_MENU);
		}
	}
	
	protected void setLeftMenu(final BaseActivity activity, final BaseFragment currentFragment,
			Navigation navigation, boolean pushStack) {
		// The back button pops this navigator with the fragment captured here.
		if (pushStack) {
			BaseActivity.MenuAction action = new BaseActivity.MenuAction() {
				@Override
				public void menuPressed() {
					popStack(activity, currentFragment);
				}
			};
			activity.showMenu(BaseActivity.MenuType.LEFT_MENU, "กลับไป", action);
		} else {
			activity.hideMenu(BaseActivity.MenuType.LEFT_MENU);
		}
	}
	
	protected void replaceFragment(final BaseActivity activity, FragmentParam fragParam,
			final Navigation navigation, boolean pushStack, NavigationMenu menu, boolean showTitle) {
		int containerId = navigation.getContainerId();
		String stackName = navigation.getStackName();
		String title = navigation.getTitle();

		// An empty title borrows the title of the entry below the top. Because navigateTo pushes
		// first, a stack of [Home titled "Orders", new untitled] makes the new screen show
		// "Orders", and its Navigation keeps that title for later updateUI calls.
		if (title == null || title.isEmpty()) {
			if (navigationStack.size() > 1) {
				title = navigationStack.get(navigationStack.size()-2).getNavigation().getTitle();
				navigation.setTitle(title);
			}
		}
		
		BaseFragment parentFragment = fragParam.getParentFragment();
		final BaseFragment childFragment = fragParam.getChildFragment();
		// The child inherits the navigator, tab index and dock, so navigation from it stays in the
		// same stack and tab; a parent that is itself a DockFragment becomes the dock.
		childFragment.setNavigator(parentFragment.getNavigator());
		childFragment.setTabIndex(parentFragment.getTabIndex());
		if (parentFragment instanceof DockFragment) {
			childFragment.setDockFragment((DockFragment)parentFragment);
		} else {
			childFragment.setDockFragment(parentFragment.getDockFragment());
		}

		if (showTitle) {
			setRightMenu(activity, menu);
			setLeftMenu(activity, childFragment, navigation, pushStack);
			setTitleDelay(activity, title);
		}

		FragmentManager fragmentManager = getFragmentManager(childFragment, activity);

		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		if (pushStack) {
			fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		}
		fragmentTransaction.replace(containerId, childFragment);
		// Only pushed transactions go on the back stack, which popStack later reverses with
		// popBackStack.
		if (pushStack) {
			fragmentTransaction.addToBackStack(stackName);
		}
		fragmentTransaction.commit();
	}

	protected void setTitleDelay(final BaseActivity activity, final String title) {
		// The title waits the platform's short animation time; new Handler() binds to the calling
		// thread's Looper, so this must be called from a thread that has one.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				activity.setActionBarTitle(title);
			}
		}, activity.getResources().getInteger(android.R.integer.config_shortAnimTime));
	}
	
	protected abstract FragmentManager getFragmentManager(BaseFragment parentFragment, BaseActivity activity);
	
    protected void locateBaseMenu(BaseActivity activity) {
	    if (baseMenu != null) {
			activity.showMenu(BaseActivity.MenuType.LEFT_MENU, baseMenu.getTitle(), baseMenu.getAction());
	    }
    }

	
	@Override
	public void embedIn(BaseActivity activity, FragmentParam fragParam,
			Navigation navigation, NavigationMenu menu) {
		
		navigationStack.clear();
		navigationStack.push(new NavigationStackItem(navigation, menu));
		replaceFragment(activity, fragParam, navigation, false, menu, true);  // do not push to back stack
		// Must follow replaceFragment, which hides the left slot for a non-pushed change, so the
		// base menu ends up in that slot.
		locateBaseMenu(activity);
	}

	@Override
	public void navigateTo(BaseActivity activity, FragmentParam fragParam,
			Navigation navigation, NavigationMenu menu) {
		navigationStack.push(new NavigationStackItem(navigation, menu));
		replaceFragment(activity, fragParam, navigation, true, menu, true);  // push to back stack
	}

	@Override
	public boolean popStack(BaseActivity activity, BaseFragment currentFragment) {
		boolean result = true;
		
		// At the root neither stack is popped; the base menu is restored and false tells the
		// caller the back press went unused.
		if (navigationStack.size() == 1) {
			locateBaseMenu(activity);
			result = false;
		} else {
			// The entry is popped before updateUI so that updateUI reads the new top, and the
			// fragment back stack is then popped to match.
			navigationStack.pop();
			updateUI(activity, currentFragment);

			if (navigationStack.size() == 1) {
				locateBaseMenu(activity);
			}

			FragmentManager fragmentManager = getFragmentManager(currentFragment, activity);
			fragmentManager.popBackStack();
		}

		return result;
	}

	@Override
	public void refreshStack(BaseActivity activity,
			BaseFragment currentFragment) {
		FragmentManager fragmentManager = getFragmentManager(currentFragment, activity);
		
		if (fragmentManager != null) {
			List<Fragment> fragments = fragmentManager.getFragments();
			for (Fragment fragment : fragments) {
				if (fragment != null) {
					((BaseFragment) fragment).refresh();
				}
			}
		}
	}

	@Override
	public void updateUI(BaseActivity activity, BaseFragment currentFragment) {
		if (navigationStack.size() != 0) {
			NavigationStackItem navStackItem = navigationStack.peek();
			Navigation backNavigation = navStackItem.getNavigation();
			NavigationMenu backMenu = navStackItem.getMenu();

			setRightMenu(activity, backMenu);
			setLeftMenu(activity, currentFragment, backNavigation, navigationStack.size() > 1);
			setTitleDelay(activity, backNavigation.getTitle());
			if (navigationStack.size() == 1) {
				locateBaseMenu(activity);
			}
		}
	}
	
	public long getId() {
		return id;
	}
	
	public static Navigator getInstance(Context context, long id) {
		Navigator result = null;
		// Returns null when no navigator is registered under this id.
		CJApplication app = (CJApplication) context.getApplicationContext();
		
		if (app.getNavigatorMap().containsKey(id)) {
			result = app.getNavigatorMap().get(id);
		}
		
		return result;
	}
}
