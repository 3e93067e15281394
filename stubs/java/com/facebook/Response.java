/* Stand-in for the Facebook SDK 3, a sign-in and sharing service that can't be had here: the reply of a request, which never fails here. */
package com.facebook;

public class Response {
	public Object getError() {
		return null;
	}
}
