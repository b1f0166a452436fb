package com.zaldetro.childrenstories;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.zaldetro.childrenstories.log.GlobalExceptionHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * The application. It keeps the live activities in creation/resume order, so the last one is the
 * screen in front, and reads the server address from the manifest.
 */
public class MspApp extends Application {
	public static MspApp mDemoApp;

	private final List<Activity> activityList = new ArrayList<Activity>();
	private boolean inited = false;

	@Override
	public void onCreate() {
		super.onCreate();
		mDemoApp = this;
		init();
	}

	/**
	 * Installs the crash logger and the activity callbacks. Later calls do nothing.
	 */
	public void init() {
		if (inited)
			return;
		inited = true;
		if (mDemoApp == null)
			mDemoApp = this;
		Thread.setDefaultUncaughtExceptionHandler(new GlobalExceptionHandler(this));
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
				moveToTop(activity);
			}

			@Override
			public void onActivityStarted(Activity activity) {
			}

			@Override
			public void onActivityResumed(Activity activity) {
				moveToTop(activity);
			}

			@Override
			public void onActivityPaused(Activity activity) {
			}

			@Override
			public void onActivityStopped(Activity activity) {
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
				synchronized (activityList) {
					activityList.remove(activity);
				}
			}
		});
	}

	private void moveToTop(Activity activity) {
		synchronized (activityList) {
			activityList.remove(activity);
			activityList.add(activity);
		}
	}

	/**
	 * The most recently created or resumed live activity, or null.
	 */
	public Activity getActivity() {
		synchronized (activityList) {
			if (activityList.isEmpty())
				return null;
			return activityList.get(activityList.size() - 1);
		}
	}

	/**
	 * Finishes every live activity.
	 */
	public void finishActivity() {
		List<Activity> list;
		synchronized (activityList) {
			list = new ArrayList<Activity>(activityList);
		}
		for (Activity activity : list) {
			if (!activity.isFinishing())
				activity.finish();
		}
	}

	/**
	 * The manifest's application meta-data "server_url", or null.
	 */
	public String getServerUrl() {
		return PushUtils.getMetaValue(this, "server_url");
	}
}
