/*
 * Checks whether WeChat is installed, optionally showing a toast when it is not, and sends
 * plain-text shares to it.
 */
package com.tc;

import android.content.Context;
import android.widget.Toast;

public class TCWeiXin {
	private final Context context;

	public TCWeiXin(Context context) {
		this.context = context;
	}

	public boolean isWeiXinInstalledOrSupport(Context context, boolean showTip) {
		// Uses the passed context rather than the stored one for both the check and the toast.
		boolean installed = TCUtil.isAppInstalled(context, "com.tencent.mm");
		if (!installed && showTip) {
			Toast.makeText(context, "您还没有安装微信", Toast.LENGTH_SHORT).show();
		}
		return installed;
	}

	public boolean isTimeLineSupport(Context context, boolean showTip) {
		return isWeiXinInstalledOrSupport(context, showTip);
	}

	public void shareWebpage2WeiXin(String title, String description, byte[] thumb, String url, boolean isSession) {
		// Sends the title, description and url as text on separate lines, with no image.
		context.startActivity(TCUtil.getShareIntent("com.tencent.mm", title, title + "\n" + description + "\n" + url, null));
	}
}
