/*
 * Base activity that builds a TCActionBar whenever a layout is set by resource id, copies the
 * activity title into that bar, converts dp to pixels and builds a share-target dialog. Subclasses
 * override onInitActionBar to configure the bar right after it is built.
 */
package com.tc;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

public class TCActivity extends Activity {
	public interface TCShareListener {
		void onWeixinTimeline();

		void onWeixin();

		void onTencentWeibo();

		void onSinaWeibo();

		void onSMS();

		void onQQ();

		void onMail();
	}

	protected TCApplication tcApplication;
	private TCActionBar tcActionBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tcApplication = (TCApplication) getApplication();
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// Only this overload of setContentView builds the bar; if the new layout has no bar view,
		// the bar wraps null.
		tcActionBar = new TCActionBar(this, findViewById(R.id.tc_action_bar));
		onInitActionBar();
	}

	protected void onInitActionBar() {
	}

	public TCActionBar getTCActionBar() {
		return tcActionBar;
	}

	@Override
	protected void onTitleChanged(CharSequence title, int color) {
		super.onTitleChanged(title, color);
		// Before setContentView there is no bar, so title changes made then are not shown.
		if (tcActionBar != null && tcActionBar.titleView != null) {
			tcActionBar.titleView.setText(title);
		}
	}

	public int dp2px(int dp) {
		// Adding 0.5 before truncation rounds positive results to the nearest pixel: 3 dp at
		// density 1.5 gives 4.5 + 0.5 = 5 px.
		return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
	}

	public Dialog getTCShareDialog(final TCShareListener listener) {
		DialogInterface.OnClickListener onTarget = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which is the tapped item's index, so this switch must follow the order of the
				// item array below: index 0 calls onWeixinTimeline and index 6 calls onMail.
				switch (which) {
				case 0:
					listener.onWeixinTimeline();
					break;
				case 1:
					listener.onWeixin();
					break;
				case 2:
					listener.onTencentWeibo();
					break;
				case 3:
					listener.onSinaWeibo();
					break;
				case 4:
					listener.onSMS();
					break;
				case 5:
					listener.onQQ();
					break;
				case 6:
					listener.onMail();
					break;
				}
			}
		};
		return new AlertDialog.Builder(this).setTitle("分享到")
				.setItems(new String[] { "微信朋友圈", "微信好友", "腾讯微博", "新浪微博", "短信", "QQ", "邮件" }, onTarget).create();
	}
}
