/*
 * Robolectric tests of app start against the server AppHost runs, which setUp re-points the app at
 * before each test. A test builds MainActivity or MainTabActivity, pumps the main looper until an
 * activity intent or dialog appears, then checks it. The cases cover a good login handing over to
 * the tabs, no network, a refused connection, a client version code too low and the download of a
 * newer APK.
 */
package com.zaldetro.childrenstories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;

import com.zaldetro.childrenstories.bean.UserBean;
import com.zaldetro.childrenstories.tools.ConnectionManager;

import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void setUp() throws Exception {
		// The user and about beans are static, so they are reset here to keep one test's login out
		// of the next.
		AppHost.server();
		UserBean.myInfoBean = new UserBean();
		UserBean.setAboutBean(null);
		ConnectionManager.isloginPOP = false;
	}

	private static Intent handOver() throws Exception {
		final Intent[] next = new Intent[1];
		// Returns the next started activity intent, or null when none appears within 60 seconds of
		// pumping.
		AppHost.pump(() -> (next[0] = AppHost.nextActivity()) != null, 60000);
		return next[0];
	}

	@Test
	public void startLogsInLoadsShareTextsAndOpensTheTabs() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent next = handOver();
		assertNotNull("no hand-over", next);
		assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(main.isFinishing());
		// Login must leave a numeric user id and a 32-character uuid in the user bean.
		assertTrue(UserBean.myInfoBean.getUserId().matches("\\d+"));
		assertEquals(32, UserBean.myInfoBean.getUuId().length());
		assertTrue(UserBean.getAboutBean().getSharePlay().contains("_Podcast_"));
	}

	@Test
	public void withoutNetworkAsksForSettingsAndLogsInOnReturn() throws Exception {
		// The live network info is kept for restoring later; a null active network makes
		// MainActivity show its dialog during setup.
		ConnectivityManager cm = (ConnectivityManager) AppHost.app().getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo wifi = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		AlertDialog d = AppHost.dialog();
		assertEquals("网络连接不可用,是否进行设置?", shadowOf(d).getMessage().toString());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The pump lets the click's work run; the null that follows shows that only the settings
		// screen was started, with no hand-over.
		AppHost.pump(() -> false, 300);
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, AppHost.nextActivity().getAction());
		assertEquals(null, AppHost.nextActivity());

		shadowOf(cm).setActiveNetworkInfo(wifi);
		// Resuming re-checks the network, now present, so login goes ahead and hands over.
		c.pause().resume();
		Intent next = handOver();
		assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void failedLoginAsksForSettings() throws Exception {
		int refused;
		// Binding port 0 and closing the socket yields a port nobody listens on, so login is
		// refused and the same dialog as for no network is expected.
		try (ServerSocket s = new ServerSocket(0)) {
			refused = s.getLocalPort();
		}
		shadowOf(AppHost.app().getPackageManager()).getInternalMutablePackageInfo(AppHost.app().getPackageName())
				.applicationInfo.metaData.putString("server_url", "http://127.0.0.1:" + refused + "/");
		Robolectric.buildActivity(MainActivity.class).setup();
		assertTrue(AppHost.pump(() -> AppHost.dialog() != null, 60000));
		assertEquals("网络连接不可用,是否进行设置?", shadowOf(AppHost.dialog()).getMessage().toString());
	}

	@Test
	public void tooOldClientIsSentToTheMarket() throws Exception {
		// With version code 1 the app must show the update message and start no activity.
		shadowOf(AppHost.app().getPackageManager())
				.getInternalMutablePackageInfo(AppHost.app().getPackageName()).versionCode = 1;
		Robolectric.buildActivity(MainActivity.class).setup();
		assertTrue(AppHost.pump(() -> AppHost.dialog() != null, 60000));
		assertEquals("请到电子市场更新您的软件！！", shadowOf(AppHost.dialog()).getMessage().toString());
		assertEquals(null, AppHost.nextActivity());
	}

	@Test
	public void newerVersionIsDownloadedAndOpened() throws Exception {
		// After the positive button is clicked, the APK must open by ACTION_VIEW with the APK MIME
		// type and match, byte for byte, the file the server serves.
		Robolectric.buildActivity(MainTabActivity.class).setup();
		assertTrue(AppHost.pump(() -> AppHost.dialog() != null, 60000));
		AlertDialog d = AppHost.dialog();
		assertEquals("下载", d.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		final Intent[] open = new Intent[1];
		assertTrue(AppHost.pump(() -> (open[0] = AppHost.nextActivity()) != null, 60000));
		assertEquals(Intent.ACTION_VIEW, open[0].getAction());
		assertEquals("application/vnd.android.package-archive", open[0].getType());
		File apk = new File(open[0].getData().getPath());
		byte[] served;
		try (InputStream in = new URL("http://127.0.0.1:" + AppHost.server().port()
				+ "/files/childrenstories_4.apk").openStream()) {
			served = in.readAllBytes();
		}
		assertTrue(Arrays.equals(served, Files.readAllBytes(apk.toPath())));
	}
}
