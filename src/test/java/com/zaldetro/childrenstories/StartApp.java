package com.zaldetro.childrenstories;

import android.app.AlertDialog;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;

/**
 * Starts the app as its users do, in the Robolectric host, against the stand-in server: launches
 * MainActivity, pumps the main looper until it hands over, builds MainTabActivity as Android
 * would, and prints each screen and dialog. Run by the README's start command, not by the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		AppHost.server(8089);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		say("screen: MainActivity (splash)");
		final Intent[] next = new Intent[1];
		AppHost.pump(() -> (next[0] = AppHost.nextActivity()) != null || AppHost.dialog() != null, 60000);
		if (next[0] == null) {
			AlertDialog d = AppHost.dialog();
			say(d == null ? "nothing happened within 20 s" : "dialog: " + AppHost.describe(d));
			return;
		}
		say("MainActivity finished: " + main.isFinishing() + ", user id " + com.zaldetro.childrenstories.bean.UserBean.myInfoBean.getUserId());
		MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class, next[0]).setup().get();
		say("screen: " + tabs.getClass().getSimpleName());
		ShadowTabHost host = Shadow.extract(tabs.findViewById(R.id.my_tabhost));
		StringBuilder labels = new StringBuilder();
		for (int i = 1; i <= 5; i++) {
			ShadowTabHost.ShadowTabSpec spec = Shadow.extract(host.getSpecByTag("tab" + i));
			labels.append(spec.getIndicatorLabel()).append(" -> ")
					.append(spec.getContentAsIntent().getComponent().getShortClassName()).append(i < 5 ? " | " : "");
		}
		say("tabs: " + labels);
		if (AppHost.pump(() -> AppHost.dialog() != null, 10000)) {
			say("dialog: " + AppHost.describe(AppHost.dialog()));
		}
		say("done");
	}

	private static void say(String line) {
		System.out.println("[app] " + line);
	}
}
