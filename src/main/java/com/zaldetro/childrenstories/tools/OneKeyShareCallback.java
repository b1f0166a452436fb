/*
 * Receives ShareSDK share results and only logs them: the result map on completion, the throwable
 * on error, and a note on cancel.
 */
package com.zaldetro.childrenstories.tools;

import android.util.Log;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import java.util.HashMap;

public class OneKeyShareCallback implements PlatformActionListener {

	public void onComplete(Platform plat, int action,
			HashMap<String, Object> res) {
		// The tag is the runtime simple class name, so a subclass logs under its own name.
		Log.d("" + this.getClass().getSimpleName(), res.toString());
	}

	public void onError(Platform plat, int action, Throwable t) {
		t.printStackTrace();
		Log.d("share result", "error:" + t.toString());
	}

	public void onCancel(Platform plat, int action) {
		Log.d("share result", "cancle");
	}
}
