package com.zalrivio.cj;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import backend.ShopBackend;

import com.zalrivio.cj.custom.data.Metadata;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Starts the backend stand-in for a test and points the web service at it. */
public class Backend {

	public static ShopBackend start() throws Exception {
		ShopBackend backend = new ShopBackend(0);
		backend.start();
		CJWebService.BASE_URL = backend.url() + "/api/v1";
		return backend;
	}

	/**
	 * Lets the app's clock and main looper run, a frame at a time, until the condition holds, as
	 * replies arrive from background threads.
	 */
	public static void await(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + Long.getLong("await", 10000);
		while (!condition.getAsBoolean()) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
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

	/** What one web service callback was given. */
	public static class Result<T> implements CJWebService.WebServiceCallback<T> {
		public boolean done;
		public boolean success;
		public Metadata metadata;
		public T data;
		public Exception ex;

		@Override
		public void serviceResponsed(boolean success, Metadata metadata, T data, String messageToShow, Exception ex) {
			this.done = true;
			this.success = success;
			this.metadata = metadata;
			this.data = data;
			this.ex = ex;
		}

		public Result<T> await() {
			Backend.await(() -> done);
			return this;
		}
	}
}
