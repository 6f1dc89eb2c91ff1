/*
 * Hands a share of text and an optional image to the installed QQ app, or reports an error through
 * the listener when QQ is missing.
 */
package com.tc;

import android.app.Activity;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class TCQQ {
	public void share2Friend(Activity activity, String title, String summary, String url, String imagePath,
			IUiListener listener) {
		if (TCUtil.isAppInstalled(activity, "com.tencent.mobileqq")) {
			activity.startActivity(TCUtil.getShareIntent("com.tencent.mobileqq", title, summary + "\n" + url, imagePath));
			// onComplete fires as soon as the share screen is started, not when the user finishes
			// sharing.
			listener.onComplete(null);
		} else {
			UiError error = new UiError();
			error.errorMessage = "您还没有安装QQ";
			listener.onError(error);
		}
	}
}
