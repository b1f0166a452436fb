/*
 * Reads one application-level meta-data entry from the manifest and returns it as a string, so a
 * numeric or boolean value also comes back as text.
 */
package com.zaldetro.childrenstories;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class PushUtils {

	/**
	 * The application meta-data value of name as a string, or null if absent.
	 */
	public static String getMetaValue(Context context, String name) {
		// A null context or name gives null without touching the package manager.
		if (context == null || name == null)
			return null;
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			if (ai.metaData != null) {
				Object value = ai.metaData.get(name);
				if (value != null)
					return value.toString();
			}
		} catch (PackageManager.NameNotFoundException e) {
			// Only reached if the app's own package cannot be found; the method then falls through
			// to null.
			e.printStackTrace();
		}
		return null;
	}
}
