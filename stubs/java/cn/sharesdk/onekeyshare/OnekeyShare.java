/*
 * Stand-in for ShareSDK's one-key share panel (not available here).
 * Collects the share fields; show() completes the share at once and reports it to the
 * callback with every field that was set.
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

public class OnekeyShare {

	private final HashMap<String, Object> fields = new HashMap<String, Object>();
	private String platform;
	private PlatformActionListener callback;

	public void setNotification(int icon, String title) {
		fields.put("notificationIcon", icon);
		fields.put("notificationTitle", title);
	}

	public void setTitle(String title) {
		fields.put("title", title);
	}

	public void setTitleUrl(String titleUrl) {
		fields.put("titleUrl", titleUrl);
	}

	public void setText(String text) {
		fields.put("text", text);
	}

	public void setImagePath(String imagePath) {
		fields.put("imagePath", imagePath);
	}

	public void setImageUrl(String imageUrl) {
		fields.put("imageUrl", imageUrl);
	}

	public void setUrl(String url) {
		fields.put("url", url);
	}

	public void setComment(String comment) {
		fields.put("comment", comment);
	}

	public void setSite(String site) {
		fields.put("site", site);
	}

	public void setSiteUrl(String siteUrl) {
		fields.put("siteUrl", siteUrl);
	}

	public void setSilent(boolean silent) {
		fields.put("silent", silent);
	}

	public void setPlatform(String platform) {
		this.platform = platform;
		fields.put("platform", platform);
	}

	public void setCallback(PlatformActionListener callback) {
		this.callback = callback;
	}

	/** Completes the share: the callback (if any) gets ACTION_SHARE and the fields set. */
	public void show(Context context) {
		if (callback == null) {
			return;
		}
		Platform p = ShareSDK.getPlatform(context, platform != null ? platform : "Local");
		callback.onComplete(p, Platform.ACTION_SHARE, new HashMap<String, Object>(fields));
	}
}
