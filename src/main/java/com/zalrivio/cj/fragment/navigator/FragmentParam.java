/*
 * Carries the fragment that starts a navigation and the fragment to show. replaceFragment copies
 * the navigator, tab index and dock from the parent to the child before displaying the child.
 */
package com.zalrivio.cj.fragment.navigator;

import com.zalrivio.cj.fragment.BaseFragment;

public class FragmentParam {
	private BaseFragment parentFragment;
	private BaseFragment childFragment;

	public BaseFragment getParentFragment() {
		return parentFragment;
	}

	public void setParentFragment(BaseFragment parentFragment) {
		this.parentFragment = parentFragment;
	}

	public BaseFragment getChildFragment() {
		return childFragment;
	}

	public void setChildFragment(BaseFragment childFragment) {
		this.childFragment = childFragment;
	}
}
