/*
 * Base activity for the app's screens that keeps the CMApplication and offers two ready layouts: a
 * container with a back button, and the same container holding a simple one-line list.
 */
package com.tc.cm;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.tc.TCActivity;
import com.tc.metro.seoul.R;

import java.util.List;

public class CMActivity extends TCActivity {
	protected CMApplication cmApplication;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cmApplication = (CMApplication) getApplication();
	}

	protected ViewGroup setSimpleContentView() {
		setContentView(R.layout.tc_simple_container_layout);
		// Must come after setContentView, because that call is what creates the action bar.
		getTCActionBar().setLeftJustBack();
		return findViewById(R.id.tc_simple_container);
	}

	protected ListView setListContentView(List<?> rows) {
		ListView listView = new ListView(this);
		// The adapter keeps the passed list, so a caller can change it and notify the adapter to
		// refresh. Each row shows the element's toString.
		listView.setAdapter(new ArrayAdapter<Object>(this, android.R.layout.simple_list_item_1, (List<Object>) rows));
		setSimpleContentView().addView(listView);
		return listView;
	}
}
