package com.zaldetro.childrenstories;

/**
 * App-wide flags: the double-back exit flag and whether the start screen was destroyed.
 */
public class UserHelper {
	public static boolean hasdestoryApp;
	private static boolean isExit = false;

	public static boolean getIsExit() {
		return isExit;
	}

	public static void setIsExit(boolean exit) {
		isExit = exit;
	}
}
