/*
 * Title strip for choosing a route: writes "start → end" into an action-bar title view found in
 * its container, and shows a clear button while either end is set. Clearing empties the shared
 * route, refreshes the title and notifies the clear listener, which must be set.
 */
package com.tc.cm.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tc.TCFragment;
import com.tc.TCStatusListener;
import com.tc.cm.CMApplication;
import com.tc.metro.seoul.R;

public class CMTileSearchFragment extends TCFragment {
	private TextView titleView;
	private Button clearButton;
	private TCStatusListener onClearListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The container must hold the action-bar title view; the fragment returns only the button
		// and writes into that existing title.
		titleView = container.findViewById(R.id.tc_action_bar_title);
		clearButton = new Button(getActivity());
		clearButton.setText("清除");
		// -2 is WRAP_CONTENT, and the gravity puts the button at the right inside a FrameLayout
		// parent.
		clearButton.setLayoutParams(new FrameLayout.LayoutParams(-2, -2, Gravity.RIGHT));
		clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((CMApplication) getActivity().getApplication()).setRouteEmpty();
				refreshTitle();
				onClearListener.onTCStatus(true, null);
			}
		});
		return clearButton;
	}

	public void setHeight(int height) {
		// Requires onCreateView to have found the title view.
		titleView.setMinimumHeight(height);
	}

	public void refreshTitle() {
		CMApplication cmApplication = (CMApplication) getActivity().getApplication();
		boolean isEmpty = cmApplication.routeStart == null && cmApplication.routeEnd == null;
		// With only start "A" set this gives "A → ?". With neither end set, the title goes back to
		// the app name and the button is hidden.
		titleView.setText(isEmpty ? CMApplication.appName : (cmApplication.routeStart == null ? "?" : cmApplication.routeStart.name)
				+ " → " + (cmApplication.routeEnd == null ? "?" : cmApplication.routeEnd.name));
		clearButton.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
	}

	public void setOnClearListener(TCStatusListener listener) {
		onClearListener = listener;
	}
}
