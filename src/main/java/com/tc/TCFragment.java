/*
 * Base fragment that uses an action bar built from its own view, or else falls back to the host
 * activity's bar. It calls an optional listener with true once its activity has been created.
 */
package com.tc;

import android.app.Fragment;
import android.os.Bundle;
import android.view.View;

public class TCFragment extends Fragment {
	private TCActionBar tcActionBar;
	private TCStatusListener onInitListener;

	public TCActivity getHostActivity() {
		// The cast requires the host activity to be a TCActivity.
		return (TCActivity) getActivity();
	}

	public void initTCActionbarFromView(View view) {
		tcActionBar = new TCActionBar(getHostActivity(), view.findViewById(R.id.tc_action_bar));
	}

	public TCActionBar getTCActionBar() {
		// Returns the host's bar until initTCActionbarFromView has run.
		return tcActionBar != null ? tcActionBar : getHostActivity().getTCActionBar();
	}

	public void setOnInitListener(TCStatusListener listener) {
		onInitListener = listener;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (onInitListener != null) {
			onInitListener.onTCStatus(true, null);
		}
	}
}
