/*
 * Hosts the main fragment in the middle, with a left menu panel and a right favorites panel shown
 * over it. showLeft and showRight open a panel. showMid closes both and may open mail or the store
 * page for menu picks. Back closes an open panel before leaving the activity.
 */
package com.tc.cm.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.tc.cm.CMActivity;
import com.tc.cm.fragment.CMBaseMainFragment;
import com.tc.cm.fragment.CMLeftFragment;
import com.tc.cm.fragment.CMMainFragment;
import com.tc.cm.fragment.CMRightFragment;
import com.tc.metro.seoul.R;

public class CMMainActivity extends CMActivity {
	private CMBaseMainFragment mainFragment = new CMMainFragment();
	private CMRightFragment rightFragment = new CMRightFragment();
	private View leftPanel;
	private View rightPanel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cm_activity_main);
		leftPanel = findViewById(R.id.cm_main_left);
		rightPanel = findViewById(R.id.cm_main_right);
		View.OnClickListener onStrip = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMid(CMLeftFragment.POSITION_MAINPAGE);
			}
		};
		leftPanel.setOnClickListener(onStrip);
		rightPanel.setOnClickListener(onStrip);
		// commit runs later, so the fragments' views exist only after the transaction executes;
		// showLeft and showRight rely on them.
		getFragmentManager().beginTransaction().replace(R.id.cm_main_mid, mainFragment)
				.replace(R.id.cm_main_left, new CMLeftFragment()).replace(R.id.cm_main_right, rightFragment).commit();
	}

	public void showLeft() {
		// Padding as wide as the main fragment's button keeps the panel's content out of that
		// strip; taps that reach the panel view itself call showMid and close the panel.
		leftPanel.setPadding(0, 0, mainFragment.getLeftBtnWidth(), 0);
		leftPanel.setVisibility(View.VISIBLE);
	}

	public void showRight() {
		// Reloads the favorites so the panel shows the current ones each time it opens.
		rightFragment.refresh();
		rightPanel.setPadding(mainFragment.getRightBtnWidth(), 0, 0, 0);
		rightPanel.setVisibility(View.VISIBLE);
	}

	public void showMid(int position) {
		leftPanel.setVisibility(View.GONE);
		rightPanel.setVisibility(View.GONE);
		if (position == CMLeftFragment.POSITION_REPORT) {
			startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")));
		} else if (position == CMLeftFragment.POSITION_RATE) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
		}
	}

	@Override
	public void onBackPressed() {
		// isShown is true only while the panel and all its ancestors are visible.
		if (leftPanel.isShown() || rightPanel.isShown()) {
			showMid(CMLeftFragment.POSITION_MAINPAGE);
		} else {
			super.onBackPressed();
		}
	}
}
