package com.zaldetro.childrenstories;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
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
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(uuid.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		} catch (java.io.UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
}
