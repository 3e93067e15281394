/*
 * Pairs a Navigation with the right-hand menu shown for it, forming one entry of a navigator's
 * stack. updateUI reads the top entry to restore the title and menus after a pop.
 */
package com.zalrivio.cj.fragment.navigator;

import java.io.Serializable;

public class NavigationStackItem implements Serializable {
	private static final long serialVersionUID = 4495334438276005769L;
	private Navigation navigation;
	private NavigationMenu menu;

	public NavigationStackItem(Navigation navigation, NavigationMenu menu) {
		super();
		setNavigation(navigation);
		setMenu(menu);
	}
	
	public Navigation getNavigation() {
		return navigation;
	}
	public void setNavigation(Navigation navigation) {
		this.navigation = navigation;
	}
	public NavigationMenu getMenu() {
		return menu;
	}
	public void setMenu(NavigationMenu menu) {
		this.menu = menu;
	}

}
