/*
 * Stand-in for the Baidu push service (not available here).
 * Push is a service that is not rebuilt: starting it only logs the key.
 */
package com.baidu.android.pushservice;

import android.content.Context;
import android.util.Log;

public class PushManager {

	public static void startWork(Context context, int loginType, String apiKey) {
		Log.i("PushManager", "push started, loginType=" + loginType + " apiKey=" + apiKey);
	}
}
