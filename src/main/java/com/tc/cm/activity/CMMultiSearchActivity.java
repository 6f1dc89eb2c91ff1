/*
 * Station search screen: a text field above a list of stations whose names contain the typed text.
 * Tapping a station returns its id as the activity result and closes the screen.
 */
package com.tc.cm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.tc.cm.CMActivity;
import com.tc.cm.CMData;

import java.util.ArrayList;
import java.util.List;

public class CMMultiSearchActivity extends CMActivity {
	/**
	 * This list is the adapter's own list, so it is refilled in place and the adapter is then
	 * notified.
	 */
	private final List<CMData.Metro.Station> matches = new ArrayList<CMData.Metro.Station>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final ListView listView = setListContentView(matches);
		EditText searchText = new EditText(this);
		((ViewGroup) listView.getParent()).addView(searchText, 0);
		searchText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				matches.clear();
				SparseArray<CMData.Metro.Station> stations = CMData.getInstance().getMetro().stations;
				for (int i = 0; i < stations.size(); i++) {
					// A case-sensitive substring match on the trimmed text. An empty or blank
					// query matches every station, listed in ascending id order.
					if (stations.valueAt(i).name.contains(s.toString().trim())) {
						matches.add(stations.valueAt(i));
					}
				}
				((ArrayAdapter<?>) listView.getAdapter()).notifyDataSetChanged();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes matches, which is the adapter's list, so this picks the tapped
				// station. Its id is returned under the key "KET_STATION_RESULT".
				setResult(RESULT_OK, new Intent().putExtra("KET_STATION_RESULT", matches.get(position).id));
				finish();
			}
		});
	}
}
