package com.zalrivio.cj.fragment.navigator;

import com.zalrivio.cj.activity.BaseActivity;

import java.io.Serializable;

/**
 * A menu button of the action bar: the title it shows and the action its press runs.
 */
public class NavigationMenu implements Serializable {
	private static final long serialVersionUID = -2315468703921486610L;
	private String title;
	private BaseActivity.MenuAction action;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public BaseActivity.MenuAction getAction() {
		return action;
	}

	public void setAction(BaseActivity.MenuAction action) {
		this.action = action;
	}
}
