package com.zaldetro.childrenstories;

import android.content.Context;
import android.content.SharedPreferences;

import com.zaldetro.childrenstories.tools.Tools;

import java.util.UUID;

/**
 * A random device UUID, generated once and kept in SharedPreferences.
 */
public class DeviceUuidFactory {
	protected static final String PREFS_FILE = "device_id.xml";
	protected static final String PREFS_DEVICE_ID = "device_id";

	private static final Object LOCK = new Object();
	private String uuid;

	public DeviceUuidFactory(Context context) {
		synchronized (LOCK) {
			SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, 0);
			uuid = prefs.getString(PREFS_DEVICE_ID, null);
			if (uuid == null) {
				uuid = UUID.randomUUID().toString();
				prefs.edit().putString(PREFS_DEVICE_ID, uuid).commit();
			}
		}
	}

	/**
	 * Lower-case hex MD5 of the UUID, 32 chars.
	 */
	public String md5UUID() {
		return Tools.md5(uuid);
	}
}
