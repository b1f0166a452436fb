/*
 * Stand-in for the ShareSDK sign-in and share service (not available here).
 * Hands out one Platform per name; the map is static so a platform's state persists.
 */
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;

public class ShareSDK {

	private static final HashMap<String, Platform> platforms = new HashMap<String, Platform>();

	/** Nothing to set up without the real service. */
	public static void initSDK(Context context) {
	}

	public static Platform getPlatform(Context context, String name) {
		synchronized (platforms) {
			Platform p = platforms.get(name);
			if (p == null) {
				p = new Platform(name);
				platforms.put(name, p);
			}
			return p;
		}
	}
}
