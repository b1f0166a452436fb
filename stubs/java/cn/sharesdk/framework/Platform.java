/*
 * Stand-in for the ShareSDK sign-in and share service (not available here).
 * One social platform by name. There is no remote service: a request authorizes the platform
 * at once and reports its completion to the listener on the calling thread.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

public class Platform {

	public static final int ACTION_USER_INFOR = 8;
	public static final int ACTION_SHARE = 9;

	private final String name;
	private boolean valid;
	private PlatformActionListener listener;

	Platform(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/** True once the platform has been authorized (and not removed since). */
	public boolean isValid() {
		return valid;
	}

	/** Forgets the authorization. */
	public void removeAccount() {
		valid = false;
	}

	public void setPlatformActionListener(PlatformActionListener l) {
		listener = l;
	}

	/**
	 * Runs a custom request: the platform becomes authorized and the listener gets the
	 * given action with a map echoing the request.
	 */
	public void customerProtocol(String url, String method, short action,
			HashMap<String, Object> values, HashMap<String, String> files) {
		valid = true;
		HashMap<String, Object> res = new HashMap<String, Object>();
		res.put("url", url);
		res.put("method", method);
		if (values != null) {
			res.put("values", new HashMap<String, Object>(values));
		}
		if (files != null) {
			res.put("files", new HashMap<String, String>(files));
		}
		if (listener != null) {
			listener.onComplete(this, action, res);
		}
	}

	/**
	 * Asks for a user's info (null = the signed-in user): the platform becomes authorized and
	 * the listener gets ACTION_USER_INFOR.
	 */
	public void showUser(String account) {
		valid = true;
		HashMap<String, Object> res = new HashMap<String, Object>();
		res.put("platform", name);
		if (account != null) {
			res.put("account", account);
		}
		if (listener != null) {
			listener.onComplete(this, ACTION_USER_INFOR, res);
		}
	}
}
