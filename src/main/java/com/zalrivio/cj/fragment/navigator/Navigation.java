/*
 * Describes one navigation target: the container view id the fragment replaces, the back-stack
 * name used when the transaction is pushed, and the action-bar title. When the title is empty,
 * replaceFragment fills it in from the entry below.
 */
package com.zalrivio.cj.fragment.navigator;

import java.io.Serializable;

public class Navigation implements  Serializable {
	private static final long serialVersionUID = 8361345664819335648L;

	private String title;
	private int containerId;
	private String stackName;
	
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}

	public int getContainerId() {
		return containerId;
	}
	public void setContainerId(int containerId) {
		this.containerId = containerId;
	}

	public String getStackName() {
		return stackName;
	}
	public void setStackName(String stackName) {
		this.stackName = stackName;
	}
}
