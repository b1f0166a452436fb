/*
 * Builds the log directory path Download/logs under the external storage root once, at class load.
 */
package com.zaldetro.childrenstories.log;

import android.os.Environment;

public final class Config {
	public final static String STORAGE_PATH = Environment
			.getExternalStorageDirectory().getPath();
	public final static String LOG_DIR=STORAGE_PATH+"/Download/logs/";
	
	
}
