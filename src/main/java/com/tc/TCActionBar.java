/*
 * Wraps an inflated action-bar view so a screen can fill its left, right and second-right image
 * buttons and its title, and can pad the bar under a translucent status bar. The constructor looks
 * the child views up once, and every setter then works on those references, converting margins
 * from dp through the owning activity.
 */
package com.tc;

import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

public class TCActionBar {
	public ImageView tc_action_bar_left_btn;
	public ImageView tc_action_bar_right_btn;
	public ImageView tc_action_bar_right_second_btn;
	TextView titleView;

	private final TCActivity activity;
	private final View bar;

	public TCActionBar(TCActivity activity, View bar) {
		this.activity = activity;
		this.bar = bar;
		// With no bar view the button and title fields stay null, so the action setters may only
		// be called when the layout contains a bar.
		if (bar != null) {
			tc_action_bar_left_btn = bar.findViewById(R.id.tc_action_bar_left_btn);
			tc_action_bar_right_btn = bar.findViewById(R.id.tc_action_bar_right_btn);
			tc_action_bar_right_second_btn = bar.findViewById(R.id.tc_action_bar_right_second_btn);
			titleView = bar.findViewById(R.id.tc_action_bar_title);
		}
	}

	public void setLeftAction(int icon, int marginDp, View.OnClickListener listener) {
		setAction(tc_action_bar_left_btn, icon, listener).leftMargin = activity.dp2px(marginDp);
	}

	public void setRightAction(int icon, int marginDp, View.OnClickListener listener) {
		setAction(tc_action_bar_right_btn, icon, listener).rightMargin = activity.dp2px(marginDp);
	}

	public void setRightSecondAction(int icon, int marginDp, View.OnClickListener listener) {
		setAction(tc_action_bar_right_second_btn, icon, listener).rightMargin = activity.dp2px(marginDp);
	}

	/**
	 * Shows the button with the given image and listener, then returns its layout params so each
	 * caller sets its own side margin. The cast needs a parent whose params are margin params.
	 */
	private ViewGroup.MarginLayoutParams setAction(ImageView button, int icon, View.OnClickListener listener) {
		button.setImageResource(icon);
		button.setOnClickListener(listener);
		button.setVisibility(View.VISIBLE);
		return (ViewGroup.MarginLayoutParams) button.getLayoutParams();
	}

	public void setLeftJustBack() {
		setLeftAction(R.drawable.tc_action_bar_back, 0, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
	}

	public void enableImmersiveMode(boolean enable) {
		if (TCUtil.isKitkatOrHigher()) {
			// With the translucent-status flag as the mask, passing the flag sets it and passing 0
			// clears it.
			activity.getWindow().setFlags(enable ? WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS : 0,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			if (bar != null) {
				// Top padding equal to the status bar height keeps the bar's content below the
				// status bar, which is drawn over it.
				bar.setPadding(0, enable ? TCApplication.statusBarHeight : 0, 0, 0);
			}
		}
	}
}
