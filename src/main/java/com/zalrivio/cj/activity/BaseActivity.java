/*
 * Supplies shared action-bar setup and back and page navigation for activities whose content is
 * either a ViewPager of fragments or a single root BaseFragment. onCreate installs a custom action
 * bar view with a title and two buttons, both hidden at first; subclasses reveal them with
 * showMenu or the visibility setters and get taps through menuClicked and refreshClicked. A
 * subclass exposes its content by overriding getViewPager or getFragment, which both return null
 * here. navigate, onKeyUp, onPageSelected and popBackToRoot find the current pager page through
 * the tag FragmentPagerAdapter gives each page.
 */
package com.zalrivio.cj.activity;

import android.app.ActionBar;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalrivio.cj.R;
import com.zalrivio.cj.custom.dialog.CJAlertDialog;
import com.zalrivio.cj.fragment.BaseFragment;

/**
 * Base activity class
 */
public class BaseActivity extends FragmentActivity implements ViewPager.OnPageChangeListener {

	/**
	 * Menu type
	 * 
	 */
	public static enum MenuType {
		LEFT_MENU, RIGHT_MENU
	}

	/**
	 * Menu action
	 * 
	 */
	public static interface MenuAction {
		public void menuPressed();
	}

	/** Menu open or close status */
	protected boolean menuOpened;

	private TextView tvwTitle;

	private Button btnLeftMenu;
	private Button btnRightMenu;

	/**
	 * Create activity
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// use custom action bar view
		this.getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		// The custom view must be set before getCustomView below, and the lookups that follow need
		// actionbar_custom to hold tvwTitle, btnMenu and btnRefresh.
		this.getActionBar().setCustomView(R.layout.actionbar_custom);

		// menu button
		View customView = this.getActionBar().getCustomView();
		tvwTitle = (TextView) customView.findViewById(R.id.tvwTitle);
		btnLeftMenu = (Button) customView.findViewById(R.id.btnMenu);
		btnLeftMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				menuOpened = !menuOpened;
				menuClicked(menuOpened);
			}
		});

		// refresh button
		btnRightMenu = (Button) customView.findViewById(R.id.btnRefresh);
		btnRightMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refreshClicked();
			}
		});

		// Both buttons start INVISIBLE, keeping their layout space, so a subclass must opt in to
		// each one; setMenuVisible(false) and setRefreshVisible(false) use GONE instead.
		this.hideMenu(MenuType.LEFT_MENU);
		this.hideMenu(MenuType.RIGHT_MENU);
	}

	/**
	 * Resume activity
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Registered on every resume rather than in onCreate, so a pager a subclass builds after
		// super.onCreate is still covered; with no pager, onPageSelected never fires.
		if (this.getViewPager() != null) {
			this.getViewPager().setOnPageChangeListener(this);
		}
	}

	/**
	 * Set menu visibility
	 * 
	 * @param visible
	 */
	public void setMenuVisible(boolean visible) {
		if (visible) {
			btnLeftMenu.setVisibility(View.VISIBLE);
		} else {
			btnLeftMenu.setVisibility(View.GONE);
		}
	}

	/**
	 * Set right menu visibility
	 * 
	 * @param visible
	 */
	public void setRefreshVisible(boolean visible) {
		if (visible) {
			btnRightMenu.setVisibility(View.VISIBLE);
		} else {
			btnRightMenu.setVisibility(View.GONE);
		}
	}

	/**
	 * Callback when menu clicked
	 * 
	 * @param opened
	 */
	protected void menuClicked(boolean opened) {
		// Do nothing
	}

	/**
	 * Callback when refresh clicked
	 */
	protected void refreshClicked() {
		// Do nothing
	}

	/**
	 * Set action bar title
	 * 
	 * @param title
	 */
	public void setActionBarTitle(String title) {
		tvwTitle.setText(title);
	}

	/**
	 * Show popup dialog alert
	 * 
	 * @param message
	 *            - message text
	 */
	public boolean showDialog(String message, DialogInterface.OnClickListener acceptListener) {
		// Returns true only if creating and showing the dialog threw nothing; any exception is
		// swallowed and reported as false.
		boolean result = false;

		try {
			CJAlertDialog dialog = CJAlertDialog.newInstance(message);
			dialog.setAcceptListener(acceptListener);
			dialog.show(this.getSupportFragmentManager(), "CJ Express");
			result = true;
		} catch (Exception ex) {
		}

		return result;
	}

	/**
	 * Show popup dialog with accept and refuse actions
	 * 
	 * @param message
	 * @param acceptListener
	 * @param refuseListener
	 * @return true if the dialog was shown
	 */
	public boolean showDialog(String message, DialogInterface.OnClickListener acceptListener, DialogInterface.OnClickListener refuseListener) {
		boolean result = false;

		try {
			CJAlertDialog dialog = CJAlertDialog.newInstance(message);
			dialog.setAcceptListener(acceptListener);
			dialog.setRefuseListener(refuseListener);
			dialog.show(this.getSupportFragmentManager(), "CJ Express");
			result = true;
		} catch (Exception ex) {
		}

		return result;
	}

	/**
	 * Show menu
	 * 
	 * @param menuType
	 *            - menu type
	 * @param buttonTitle
	 *            - button title
	 * @param action
	 *            - navigator action
	 */
	public void showMenu(MenuType menuType, String buttonTitle, final MenuAction action) {

		Button menuButton = null;

		switch (menuType) {
			case LEFT_MENU: {
				menuButton = btnLeftMenu;
			}
				break;

			case RIGHT_MENU: {
				menuButton = btnRightMenu;
			}
				break;
		}

		// A null action leaves the button unchanged, neither shown nor rebound. Otherwise the new
		// listener replaces the one set in onCreate, so for the left button menuClicked is no
		// longer called.
		if (menuButton != null && action != null) {
			menuButton.setVisibility(View.VISIBLE);
			menuButton.setText(buttonTitle);
			menuButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					action.menuPressed();
				}
			});
		}
	}

	/**
	 * Hide menu
	 * 
	 * @param menuType
	 *            - menu type
	 */
	public void hideMenu(MenuType menuType) {
		switch (menuType) {
			case LEFT_MENU: {
				btnLeftMenu.setVisibility(View.INVISIBLE);
			}
				break;

			case RIGHT_MENU: {
				btnRightMenu.setVisibility(View.INVISIBLE);
			}
				break;
		}
	}

	/**
	 * Navigate to
	 * 
	 * @param childFragment
	 *            - child fragment
	 * @param title
	 *            - child fragment's title
	 */
	public void navigate(BaseFragment childFragment, String title) {
		FragmentManager frgmtManager = this.getSupportFragmentManager();

		BaseFragment fragment = null;
		if (this.getViewPager() != null) {
			ViewPager viewPager = this.getViewPager();
			// FragmentPagerAdapter tags each page "android:switcher:<pager id>:<item id>", and
			// item ids default to positions, so this finds the visible page; the cast throws
			// ClassCastException if that page is not a BaseFragment.
			fragment = (BaseFragment) frgmtManager.findFragmentByTag("android:switcher:" + viewPager.getId() + ":" + viewPager.getCurrentItem());
		} else if (this.getFragment() != null) {
			fragment = this.getFragment();
		}
		
		if (fragment != null) {
			// A null title is passed as an empty string; if no current fragment was found, nothing
			// happens.
			fragment.navigateTo(R.id.frlContainer, childFragment, (title == null) ? "" : title, null);
		}
	}

	/**
	 * Key pressed
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean handled = false;

		// Back lets the current fragment unwind its own stack first; the default handling runs
		// only when there is nothing to pop.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			FragmentManager frgmtManager = this.getSupportFragmentManager();
			Fragment fragment = null;
			if (this.getViewPager() != null) {
				fragment = frgmtManager.findFragmentByTag("android:switcher:" + this.getViewPager().getId() + ":" + this.getViewPager().getCurrentItem());
			} else if (this.getFragment() != null) {
				fragment = this.getFragment();
			} else {
				return super.onKeyUp(keyCode, event);
			}
			
			if (fragment instanceof BaseFragment) {
				// popStack returning true means the fragment took the back press, so the default
				// back handling is skipped.
				if (((BaseFragment) fragment).popStack()) {
					return handled;
				}
				return super.onKeyUp(keyCode, event);
			} else if (fragment != null) {
				FragmentManager childFragmentManager = fragment.getChildFragmentManager();
				if(childFragmentManager.getBackStackEntryCount() == 0) {
					Log.d("POND2", "<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<");
					return super.onKeyUp(keyCode, event);
				}
				childFragmentManager.popBackStack();
				return handled;
			}
		}

		handled = super.onKeyUp(keyCode, event);

		return handled;
	}

	/**
	 * Get main view pager
	 * 
	 * @return view pager
	 */
	public ViewPager getViewPager() {
		// Subclasses with a pager override this; null turns off the pager lookups in navigate,
		// onKeyUp, onPageSelected and popBackToRoot, and getFragment is consulted only then.
		return null;
	}

	/**
	 * Get main fragment
	 * 
	 * @return fragment
	 */
	public BaseFragment getFragment() {
		return null;
	}

	/**
	 * Page scroll state changed
	 */
	@Override
	public void onPageScrollStateChanged(int state) {
		// Do nothing
	}

	/**
	 * Page scrolled
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// Do nothing
	}

	/**
	 * Page selected
	 */
	@Override
	public void onPageSelected(int position) {
		// Looks up the page by getCurrentItem rather than position and calls updateUI on its
		// navigator; pages that are not BaseFragments or have no navigator are left alone.
		if (this.getViewPager() != null) {
			FragmentManager frgmtManager = this.getSupportFragmentManager();
			Fragment fragment = frgmtManager.findFragmentByTag("android:switcher:" + this.getViewPager().getId() + ":" + this.getViewPager().getCurrentItem());
			if (fragment instanceof BaseFragment) {
				BaseFragment baseFragment = (BaseFragment) fragment;
				if (baseFragment.getNavigator() != null) {
					baseFragment.getNavigator().updateUI(this, baseFragment);
				}
			}
		}
	}

	/**
	 * Pop back to root level
	 */
	public void popBackToRoot(int position) {
		// Pops the navigator stack of the page at the given position, not necessarily the visible
		// one, until popStack returns false, leaving it at its root. Does nothing without a pager,
		// or when that page is not a BaseFragment or has no navigator.
		boolean popSuccess = false;
		if (this.getViewPager() != null) {
			FragmentManager frgmtManager = this.getSupportFragmentManager();
			Fragment fragment = frgmtManager.findFragmentByTag("android:switcher:" + this.getViewPager().getId() + ":" + position);
			if (fragment instanceof BaseFragment) {
				do {
					if (fragment == null || ((BaseFragment) fragment).getNavigator() == null) {
						break;
					}

					popSuccess = ((BaseFragment) fragment).getNavigator().popStack(this, (BaseFragment) fragment);
				} while (popSuccess);
			}
		}
	}
}
