/*
 * Contract for the main fragment: the widths CMMainActivity uses to pad its side panels.
 */
package com.tc.cm.fragment;

import com.tc.TCFragment;

public abstract class CMBaseMainFragment extends TCFragment {
	public abstract int getLeftBtnWidth();

	public abstract int getRightBtnWidth();
}
