/*
 * Favorites store and panel: favorites are id-to-name pairs in private preferences, and the panel
 * lists their names.
 */
package com.tc.cm.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.tc.TCFragment;

public class CMRightFragment extends TCFragment {
	private ArrayAdapter<Object> adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView listView = new ListView(getActivity());
		listView.setBackgroundColor(Color.WHITE);
		adapter = new ArrayAdapter<Object>(getActivity(), android.R.layout.simple_list_item_1);
		listView.setAdapter(adapter);
		return listView;
	}

	public void refresh() {
		// Requires onCreateView to have built the adapter. Names appear in whatever order the
		// preferences map returns them.
		adapter.clear();
		adapter.addAll(preferences(getActivity()).getAll().values());
	}

	public static void setDetailFav(Context context, String id, String name) {
		// Saving an id that already exists replaces its name.
		preferences(context).edit().putString(id, name).commit();
	}

	public static void setNotFav(Context context, String id) {
		preferences(context).edit().remove(id).commit();
	}

	public static String getDetailFavoriteId(Context context, String id) {
		// Returns the id itself when it is a favorite, otherwise null.
		return preferences(context).contains(id) ? id : null;
	}

	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences("cm_favorites", Context.MODE_PRIVATE);
	}
}
