/*
 * Keeps a persisted "bound" flag in private preferences, and shares text with an optional picture
 * through the installed Weibo app.
 */
package com.tc;

import android.content.Context;

public class TCSinaWeibo {
	private final Context context;

	public TCSinaWeibo(Context context) {
		this.context = context;
	}

	public boolean isAuthorised() {
		return context.getSharedPreferences("tc_sina_weibo", Context.MODE_PRIVATE).getBoolean("bound", false);
	}

	public void setAuthorised() {
		context.getSharedPreferences("tc_sina_weibo", Context.MODE_PRIVATE).edit().putBoolean("bound", true).commit();
	}

	public void sendWeibo(String text, boolean withLocation, double lat, double lon, String picPath,
			TCStatusListener listener) {
		boolean installed = TCUtil.isAppInstalled(context, "com.sina.weibo");
		if (installed) {
			// getShareIntent adds NEW_TASK, which lets this start from the application context.
			context.startActivity(TCUtil.getShareIntent("com.sina.weibo", null, text, picPath));
		}
		// The listener gets true only when the app was found and its share screen started;
		// otherwise it gets false and no intent is sent.
		listener.onTCStatus(installed, null);
	}
}
