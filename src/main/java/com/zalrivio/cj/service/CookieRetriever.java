/*
 * Declares the single call through which other code gets the shared cookie store.
 */
package com.zalrivio.cj.service;

import org.apache.http.impl.client.BasicCookieStore;

public interface CookieRetriever {
	public BasicCookieStore getCookieStore();
}
