package com.zaldetro.childrenstories;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;

import stubserver.StubServer;

/** The host's part for tests and the launcher: the stand-in server, the main looper, dialogs. */
public final class AppHost {
	private static StubServer server;

	private AppHost() {
	}

	/**
	 * Starts the stand-in server once, on a free loopback port, and points the app's server_url
	 * setting at it (port 0 keeps parallel runs apart; the launcher uses the manifest's port).
	 */
	public static synchronized StubServer server() throws Exception {
		return server(0);
	}

	public static synchronized StubServer server(int port) throws Exception {
		if (server == null) {
			File state = Files.createTempDirectory("stub-state").toFile();
			server = StubServer.start(port, new File("stubs/server"), state);
		}
		server.setClosed(false);
		// ORMLite keeps its helper in a static: a new test gets a new database.
		OpenHelperManager.setHelper(null);
		shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName())
				.applicationInfo.metaData.putString("server_url", "http://127.0.0.1:" + server.port() + "/");
		return server;
	}

	/** Steps the main looper's clock until the condition holds; false when the time runs out. */
	public static boolean pump(BooleanSupplier done, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (done.getAsBoolean()) {
				return true;
			}
			Thread.sleep(20);
		}
		return false;
	}

	/**
	 * For tests with StoryPlay, whose disc and boat turn for ever: frames then come only as pump
	 * moves the clock.
	 */
	public static void pauseFrames() {
		ShadowChoreographer.setPaused(true);
	}

	/** Lets StoryPlay's start thread (messages at 1 s and 3 s) end here, not in the next test. */
	public static void settle() throws InterruptedException {
		pump(() -> false, 4000);
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Takes the next activity or service intent that the app started, or null. */
	public static Intent nextActivity() {
		return shadowOf(app()).getNextStartedActivity();
	}

	/** Waits for the next service intent that the app started. */
	public static Intent nextService() throws InterruptedException {
		Intent[] next = new Intent[1];
		assertTrue("no service started",
				pump(() -> (next[0] = shadowOf(app()).getNextStartedService()) != null, 60000));
		return next[0];
	}

	/** The drawable resource an ImageView shows. */
	public static int icon(View image) {
		return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
	}

	public static AlertDialog dialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	/** A dialog's title, message and buttons as one line. */
	public static String describe(AlertDialog d) {
		StringBuilder sb = new StringBuilder();
		CharSequence title = shadowOf(d).getTitle();
		if (title != null && title.length() > 0) {
			sb.append('[').append(title).append("] ");
		}
		sb.append(shadowOf(d).getMessage());
		for (int which : new int[] { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE }) {
			Button b = d.getButton(which);
			if (b != null && b.getText().length() > 0) {
				sb.append("  <").append(b.getText()).append('>');
			}
		}
		return sb.toString();
	}
}
