/*
 * Navigator whose transactions all go to the activity's own support FragmentManager, so one back
 * stack serves the whole activity; it has no extra state for reset to clear.
 */
package com.zalrivio.cj.fragment.navigator;

import android.content.Context;
import android.support.v4.app.FragmentManager;

import com.zalrivio.cj.activity.BaseActivity;
import com.zalrivio.cj.fragment.BaseFragment;

public class SimpleStackNavigator extends BaseNavigator {
	private static final long serialVersionUID = -5853479178951448803L;

	public SimpleStackNavigator(Context context) {
		super(context);
	}

	@Override
	public void reset() {
	}

	@Override
	protected FragmentManager getFragmentManager(BaseFragment parentFragment, BaseActivity activity) {
		return activity.getSupportFragmentManager();
	}
}
