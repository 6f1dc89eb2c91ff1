/*
 * Lists each line as a row with its name followed by its stations, so a station on several lines
 * appears under each of them.
 */
package com.tc.cm.activity;

import android.os.Bundle;

import com.tc.cm.CMActivity;
import com.tc.cm.CMData;

import java.util.ArrayList;
import java.util.List;

public class CMLinesActivity extends CMActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		List<Object> rows = new ArrayList<Object>();
		for (CMData.Metro.Line line : CMData.getInstance().getMetro().lines) {
			rows.add(line.name);
			rows.addAll(line.stations);
		}
		setListContentView(rows);
	}
}
