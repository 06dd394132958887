package com.obdaria.pushingx;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.concurrent.Callable;

import newsserver.NewsServer;

/**
 * Starts the news server stand-in once for the test JVM and points the app at it through the
 * setting renda.url; network replies arrive on the main looper, so waits loop it.
 */
public final class AppHarness {

	private static int port;

	private AppHarness() {
	}

	public static synchronized String useServer() {
		try {
			// Port 0 lets the server pick a free port. The server starts once per JVM and its port
			// is reused by later calls.
			if (port == 0) {
				port = NewsServer.start(0);
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		String url = "http://127.0.0.1:" + port + "/";
		// The property is set on every call, so a test can switch back after useClosedPort.
		System.setProperty("renda.url", url);
		return url;
	}

	/** Points the app at a local port that nothing listens on. */
	public static void useClosedPort() throws IOException {
		int closed;
		// The socket closes on leaving the block, so the port is free with nothing listening.
		try (ServerSocket socket = new ServerSocket(0)) {
			closed = socket.getLocalPort();
		}
		System.setProperty("renda.url", "http://127.0.0.1:" + closed + "/");
	}

	/** Runs the main looper until the condition holds, failing after ten seconds. */
	public static void idleUntil(String what, Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 10000;
		try {
			while (true) {
				// Idle before each check so replies posted to the main looper are delivered.
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call()) {
					return;
				}
				if (System.currentTimeMillis() > end) {
					fail("timed out waiting for " + what);
				}
				Thread.sleep(20);
			}
		} catch (AssertionError e) {
			throw e;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
