/*
 * Holds app-wide values set once in onCreate (app name, external files root with a trailing slash,
 * status bar height) plus one shared TCQQ.
 */
package com.tc;

import android.app.Application;

public class TCApplication extends Application {
	public static String appName;
	public static String appFileRoot;
	public static int statusBarHeight;

	private TCQQ tcQQ = new TCQQ();

	@Override
	public void onCreate() {
		super.onCreate();
		appName = getString(R.string.app_name);
		appFileRoot = getExternalFilesDir(null) + "/";
		int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
		// getIdentifier returns 0 when the platform has no such dimension, and the height then
		// stays 0.
		statusBarHeight = id == 0 ? 0 : getResources().getDimensionPixelSize(id);
	}

	public TCQQ getTCQQ() {
		return tcQQ;
	}

	public String getAppCachePicByTime() {
		// Names the file after the current time in milliseconds, so two calls within one
		// millisecond get the same path.
		return getCacheDir() + "/" + System.currentTimeMillis() + ".png";
	}
}
