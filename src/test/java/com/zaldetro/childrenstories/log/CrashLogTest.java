/*
 * Checks that the app's default uncaught-exception handler is a GlobalExceptionHandler. It must
 * log a crash's whole trace, causes included, at error level under its own tag, then pass the
 * exception on to the handler that was there before it. The earlier default is saved once before
 * the tests and restored after each one, because the second test replaces it.
 */
package com.zaldetro.childrenstories.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import java.io.IOException;
import java.util.List;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class CrashLogTest {
	private static Thread.UncaughtExceptionHandler previous;

	@BeforeClass
	public static void keepPrevious() {
		previous = Thread.getDefaultUncaughtExceptionHandler();
	}

	@After
	public void restorePrevious() {
		Thread.setDefaultUncaughtExceptionHandler(previous);
	}

	@Test
	public void uncaughtExceptionOfAppThreadIsLoggedWithWholeTrace() throws Exception {
		Thread.UncaughtExceptionHandler installed = Thread.getDefaultUncaughtExceptionHandler();
		assertTrue(installed instanceof GlobalExceptionHandler);
		assertNotSame(previous, installed);
		// The exception is thrown on a separate thread so that it reaches the default handler;
		// join waits up to 60 s for that thread to end.
		Thread worker = new Thread(() -> {
			throw new IllegalStateException("boom", new IOException("disk gone"));
		}, "worker");
		worker.start();
		worker.join(60000);
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("GlobalExceptionHandler");
		assertEquals(1, logs.size());
		assertEquals(Log.ERROR, logs.get(0).type);
		String trace = logs.get(0).msg;
		assertTrue(trace, trace.startsWith("java.lang.IllegalStateException: boom"));
		// A tab-indented frame line shows that the stack frames are logged, not only the message.
		assertTrue(trace, trace.contains("\tat " + CrashLogTest.class.getName()));
		assertTrue(trace, trace.contains("Caused by: java.io.IOException: disk gone"));
	}

	/** After logging, the crash goes on to the handler that was there before (the system's ends the process). */
	@Test
	public void uncaughtExceptionIsHandedOnToThePreviousHandler() {
		Throwable[] handedOn = new Throwable[1];
		// A recording handler is installed first; the handler constructed next must take it as its
		// predecessor for the assertSame to hold.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn[0] = e);
		IllegalStateException boom = new IllegalStateException("boom");
		new GlobalExceptionHandler(RuntimeEnvironment.getApplication()).uncaughtException(Thread.currentThread(), boom);
		assertSame(boom, handedOn[0]);
	}
}
