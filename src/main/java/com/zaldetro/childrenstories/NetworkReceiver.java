/*
 * Records, on each connectivity broadcast, whether the device has lost all connectivity, so other
 * code can read a static flag instead of asking the system.
 */
package com.zaldetro.childrenstories;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

/**
 * Keeps the last connectivity broadcast's "no connectivity" flag.
 */
public class NetworkReceiver extends BroadcastReceiver {
	/**
	 * Stays false until the first broadcast arrives, and becomes false again whenever a broadcast
	 * lacks the extra.
	 */
	public static boolean noConnectivity;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent == null)
			return;
		noConnectivity = intent.getBooleanExtra(
				ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
	}
}
