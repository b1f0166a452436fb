/*
 * Shows a horizontal progress dialog that cannot be cancelled, then downloads the APK at apkUrl on
 * a new thread. The file goes to update.apk in the external files directory, or in internal files
 * when that is absent, and is then handed to the system installer. Progress updates and the final
 * step are posted to the main looper, because only that thread may touch the dialog.
 * checkUpdateInfo must run first, since it creates the mDialog that the download thread's posts
 * use.
 */
package com.zaldetro.childrenstories;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the new APK with a progress dialog and then asks the system to install it.
 */
public class UpdateManager {
	private Context mContext;
	private String apkUrl;
	private ProgressDialog mDialog;
	/**
	 * Bound to the main looper rather than to the caller's thread, so posts from the download
	 * thread run on the UI thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public UpdateManager(Context context, String apkUrl) {
		this.mContext = context;
		this.apkUrl = apkUrl;
	}

	public void checkUpdateInfo() {
		mDialog = new ProgressDialog(mContext);
		mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mDialog.setMessage("正在下载");
		mDialog.setMax(100);
		// The user cannot dismiss the dialog; only the final post in downloadApk closes it.
		mDialog.setCancelable(false);
		mDialog.show();
		new Thread() {
			public void run() {
				downloadApk();
			}
		}.start();
	}

	private void downloadApk() {
		File dir = mContext.getExternalFilesDir(null);
		if (dir == null)
			dir = mContext.getFilesDir();
		final File apkFile = new File(dir, "update.apk");
		boolean ok = false;
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(apkUrl).openConnection();
			// This is -1 when the server sends no length; progress is then never posted and the
			// bar stays at 0 until the dialog closes.
			int length = conn.getContentLength();
			InputStream is = conn.getInputStream();
			dir.mkdirs();
			OutputStream os = new FileOutputStream(apkFile);
			byte[] buf = new byte[8192];
			int count = 0;
			int n;
			while ((n = is.read(buf)) != -1) {
				os.write(buf, 0, n);
				count += n;
				if (length > 0) {
					// Long arithmetic keeps count * 100 from overflowing int on large files; for
					// example, 5,000,000 of 20,000,000 bytes gives 25.
					final int progress = (int) (count * 100L / length);
					mHandler.post(new Runnable() {
						public void run() {
							mDialog.setProgress(progress);
						}
					});
				}
			}
			os.close();
			is.close();
			ok = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (conn != null)
				conn.disconnect();
		}
		// Copied into a final local so the anonymous Runnable can read the outcome.
		final boolean done = ok;
		mHandler.post(new Runnable() {
			public void run() {
				mDialog.dismiss();
				// On failure the dialog still closes, but nothing is installed and only the
				// printed stack trace reports the error.
				if (done)
					installApk(apkFile);
			}
		});
	}

	private void installApk(File apkFile) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apkFile),
				"application/vnd.android.package-archive");
		// Needed because mContext may not be an Activity, and starting an activity from such a
		// context requires a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}
}
