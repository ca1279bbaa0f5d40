/*
 * Base for tests that drive the app against ApiServer. Before each test it starts the server and
 * publishes its address in the pictorials.server property. Afterwards it stops the server and
 * clears that property and weibo.uid, so no setting leaks into the next test. waitFor lets
 * subclasses wait for work that ends on background threads or in delayed main-looper tasks.
 */
package com.bradalor.pictorials;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;

import java.time.Duration;
import java.util.Date;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.ApiServer;

/**
 * Base of the tests that run the app against the API server stand-in, reached through the
 * pictorials.server setting as the app's PictorialsHurlStack reads it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {
	protected ApiServer server;

	@Before
	public void startServer() throws Exception {
		// Robolectric's clock starts in 1970; the app compares it with real dates.
		SystemClock.setCurrentTimeMillis(new Date().getTime());
		server = ApiServer.start(0);
		// Set only after start, because the address is known only then.
		System.setProperty("pictorials.server", server.url());
	}

	@After
	public void stopServer() {
		server.stop();
		System.clearProperty("pictorials.server");
		System.clearProperty("weibo.uid");
	}

	/** Runs the main looper (and its delayed tasks) until the condition holds, 15 s at most. */
	public static void waitFor(Callable<Boolean> condition) {
		// The deadline is real time. The looper's clock advances 100 ms per pass, so delayed tasks
		// fire sooner than their delays.
		long end = System.currentTimeMillis() + 15000;
		try {
			while (!condition.call()) {
				if (System.currentTimeMillis() > end) {
					fail("condition not met in time");
				}
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				// Gives background threads real time to make progress between passes.
				Thread.sleep(10);
			}
		} catch (Exception e) {
			// The AssertionError from fail is an Error, so it passes this catch untouched;
			// exceptions thrown by the condition, or an interrupted sleep, are wrapped instead.
			throw new AssertionError(e);
		}
	}
}
