/*
 * Stand-in for the Umeng analytics service (not available here).
 * Analytics is not rebuilt: the calls only log.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {

	public static void setDebugMode(boolean debug) {
		Log.i("MobclickAgent", "debug mode " + debug);
	}

	public static void updateOnlineConfig(Context context) {
		Log.i("MobclickAgent", "online config update requested");
	}
}
