/*
 * Lists the stations of the route between the stored start and end. The list is empty when the end
 * is unset or cannot be reached, and the start must be set.
 */
package com.tc.cm.activity;

import android.os.Bundle;

import com.tc.cm.CMActivity;
import com.tc.cm.fragment.CMTileMapFragment;

public class CMRouteActivity extends CMActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setListContentView(new CMTileMapFragment.Route(cmApplication.routeStart, cmApplication.routeEnd).stations);
	}
}
