/*
 * Supplies the four pages of the main ViewPager, building each page's fragment on its first
 * request and caching it in a fixed array by position. Pages 0, 1 and 3 wrap their content in a
 * DockFragment with its own ViewPagerNavigator, and page 2 is a ShopLocationFragment built from
 * the application's location and shop managers. Page 3 shows a login or a member screen, depending
 * on whether a member is signed in when it is built. The context must be a MainActivity, since
 * getItem and the drawer menu cast it, and reset, refresh, closeMapSearch and getFragment all work
 * on the same cached array.
 */
package com.zalrivio.cj.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;

import com.zalrivio.cj.CJApplication;
import com.zalrivio.cj.activity.BaseActivity;
import com.zalrivio.cj.custom.activity.MainActivity;
import com.zalrivio.cj.custom.fragment.DashboardFragment;
import com.zalrivio.cj.custom.fragment.LoginFragment;
import com.zalrivio.cj.custom.fragment.MemberFragment;
import com.zalrivio.cj.custom.fragment.ProductGridFragment;
import com.zalrivio.cj.custom.fragment.ShopLocationFragment;
import com.zalrivio.cj.fragment.BaseFragment;
import com.zalrivio.cj.fragment.DockFragment;
import com.zalrivio.cj.fragment.navigator.NavigationMenu;
import com.zalrivio.cj.fragment.navigator.Navigator;
import com.zalrivio.cj.fragment.navigator.ViewPagerNavigator;
import com.zalrivio.cj.manager.CJLocationManager;
import com.zalrivio.cj.manager.CJShopManager;

/**
 * Main Pager Adapter
 */
public class MainPagerAdapter extends FragmentPagerAdapter {

	private Context context;
	/**
	 * Its length sets the page count from getCount; entries stay null until getItem fills them.
	 */
	private Fragment[] fragments;

	/**
	 * Constructor
	 * 
	 * @param context
	 * @param fragmentManager
	 */
	public MainPagerAdapter(Context context, FragmentManager fragmentManager) {
		super(fragmentManager);

		this.context = context;

		this.fragments = new Fragment[4];
	}

	/**
	 * Reload data
	 * 
	 * @param position
	 */
	public void reloadData(int position) {
	}

	/**
	 * Reset fragmnet params
	 */
	public void reset() {
		// Dropping the cache makes the next getItem for each position build a new fragment, so
		// page 3 checks the signed-in member again.
		fragments = new Fragment[4];
	}

	/**
	 * Create base menu
	 * 
	 * @return
	 */
	private NavigationMenu createBaseMenu() {
		// Each call makes a separate menu, so each page's navigator holds its own; pressing it
		// opens MainActivity's left drawer when closed and closes it when open.
		NavigationMenu baseMenu = new NavigationMenu();
		baseMenu.setTitle("ประเภทสินค้า");
		baseMenu.setAction(new BaseActivity.MenuAction() {
			@Override
			public void menuPressed() {
				DrawerLayout drawer = ((MainActivity) context).getDrawer();
				if (!drawer.isDrawerOpen(Gravity.LEFT)) {
					drawer.openDrawer(Gravity.LEFT);
				} else {
					drawer.closeDrawer(Gravity.LEFT);
				}
			}
		});

		return baseMenu;
	}

	/**
	 * Get fragment item
	 */
	@Override
	public Fragment getItem(int position) {
		// Position must be 0 to 3, the array length; any other value throws
		// ArrayIndexOutOfBoundsException on the lookup below.
		CJApplication app = (CJApplication) ((MainActivity) context).getApplication();

		Fragment fragment = fragments[position];
		if (fragment == null) {
			switch (position) {
				case 0: {
					DashboardFragment dashboardFragment = DashboardFragment.getInstance();
					ViewPagerNavigator navigator = new ViewPagerNavigator(context);
					navigator.setBaseMenu(createBaseMenu());
					fragment = DockFragment.getInstance(0, dashboardFragment, navigator, null, "โปรโมชั่น");
				}
					break;

				case 1: {
					ProductGridFragment productGridFragment = ProductGridFragment.getInstance(ProductGridFragment.ProductListType.FROM_FAVORITE, 0);
					ViewPagerNavigator navigator = new ViewPagerNavigator(context);
					navigator.setBaseMenu(createBaseMenu());
					fragment = DockFragment.getInstance(1, productGridFragment, navigator, null, "รายการโปรด");
				}
					break;

				case 2: {
					Log.d("POND2", "$$$$$$$$$$$$$$$$$$$$$$$$$$");
					CJLocationManager locationManager = app.getLocationManager();
					CJShopManager shopManager = app.getShopManager();

					ShopLocationFragment mapFragment = ShopLocationFragment.newInstance(locationManager, shopManager);
					fragment = mapFragment;
				}
					break;

				case 3: {
					// The member is read only when this page is first built; the cached fragment
					// then stays until reset.
					if (app.getMemberManager().getMember() == null) {
						BaseFragment contentFragment = LoginFragment.getInstance();
						Navigator navigator = new ViewPagerNavigator(context);
						fragment = DockFragment.getInstance(3, contentFragment, navigator, null, "CJ ของฉัน");
					} else {
						MemberFragment memberFragment = MemberFragment.getInstance();
						Navigator navigator = new ViewPagerNavigator(context);
						// When signed in, the barcode menu becomes the navigator's base menu and
						// the logout menu goes to the dock; the login branch sets no base menu.
						NavigationMenu barcodeMenu = memberFragment.createBarcodeMenu(context);
						NavigationMenu logoutMenu = memberFragment.createLogoutMenu(context);
						navigator.setBaseMenu(barcodeMenu);
						fragment = DockFragment.getInstance(3, memberFragment, navigator, logoutMenu, "CJ ของฉัน");
					}
				}
					break;

				default: {
					fragment = new Fragment();
				}
					break;
			}

			fragments[position] = fragment;
		}

		return fragment;
	}

	/**
	 * Get fragment at index
	 * 
	 * @param index
	 * @return
	 */
	public Fragment getFragment(int index) {
		// Returns null for a position that getItem has not built yet or that reset has cleared.
		return fragments[index];
	}

	/**
	 * Closer map search
	 * 
	 * @param position
	 * @return
	 */
	public boolean closeMapSearch(int position) {
		// Only page 2 holds a ShopLocationFragment; for other pages, or before that page is built,
		// this returns false without acting.
		Fragment currentFragment = fragments[position];
		if (currentFragment != null && (currentFragment instanceof ShopLocationFragment)) {
			return ((ShopLocationFragment) currentFragment).resetSearch(true);
		}

		return false;
	}

	/**
	 * Refresh
	 */
	public void refresh() {
		// Pages not yet built, or not BaseFragments, are skipped.
		for (Fragment fragment : fragments) {
			if (fragment != null && (fragment instanceof BaseFragment)) {
				((BaseFragment) fragment).refresh();
			}
		}
	}

	/**
	 * Get count
	 */
	@Override
	public int getCount() {
		return fragments.length;
	}

	/**
	 * Get page title
	 */
	@Override
	public CharSequence getPageTitle(int position) {
		return "";
	}

	/**
	 * Get item position
	 */
	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE reports every page as gone on each notifyDataSetChanged, so the ViewPager
		// removes and instantiates all pages again instead of keeping the current ones.
		return PagerAdapter.POSITION_NONE;
	}
}
