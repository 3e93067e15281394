/*
 * Contract that fragments and activities use to move between screens. Implementations keep a stack
 * of entries in step with a fragment back stack, and getId lets a navigator be looked up again
 * through the application.
 */
package com.zalrivio.cj.fragment.navigator;

import com.zalrivio.cj.activity.BaseActivity;
import com.zalrivio.cj.fragment.BaseFragment;

import java.io.Serializable;

public interface Navigator extends Serializable {
	public void setBaseMenu(NavigationMenu baseMenu);
	public void reset();  // include specific reset status to initial status
	public void embedIn(BaseActivity activity, FragmentParam fragParam, 
			Navigation navigation, NavigationMenu menu);
	public void navigateTo(BaseActivity activity, FragmentParam fragParam, 
			Navigation navigation, NavigationMenu menu);
	public boolean popStack(BaseActivity activity, BaseFragment currentFragment);  // return false when at top of stack
	public void refreshStack(BaseActivity activity, BaseFragment currentFragment);
	public void updateUI(BaseActivity activity, BaseFragment currentFragment);
	public long getId();
}
