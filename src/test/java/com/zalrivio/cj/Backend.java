package com.zalrivio.cj;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import backend.ShopBackend;

import java.util.function.BooleanSupplier;

/** Starts the backend stand-in for a test and points the web service at it. */
public class Backend {

	public static ShopBackend start() throws Exception {
		ShopBackend backend = new ShopBackend(0);
		backend.start();
		CJWebService.BASE_URL = backend.url() + "/api/v1";
		return backend;
	}

	/** Runs the main looper until the condition holds, as replies arrive from background threads. */
	public static void await(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			shadowOf(Looper.getMainLooper()).idle();
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
