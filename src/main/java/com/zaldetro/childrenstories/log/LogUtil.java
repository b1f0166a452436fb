package com.zaldetro.childrenstories.log;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * Logcat output, and a plain text log file under Config.LOG_DIR.
 */
public class LogUtil {

	public static void trace(String tag, String msg) {
		trace(Log.DEBUG, tag, msg);
	}

	public static void trace(int level, String tag, String msg) {
		// Log.println refuses a null message.
		Log.println(level, String.valueOf(tag), String.valueOf(msg));
	}

	/**
	 * Appends msg as one line to Config.LOG_DIR + "log.txt". Failures are ignored.
	 */
	public static synchronized void writeFileLog(String msg) {
		Writer writer = null;
		try {
			File dir = new File(Config.LOG_DIR);
			if (!dir.exists())
				dir.mkdirs();
			writer = new OutputStreamWriter(new FileOutputStream(
					new File(dir, "log.txt"), true), "UTF-8");
			writer.write(msg + "\n");
		} catch (Exception e) {
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
