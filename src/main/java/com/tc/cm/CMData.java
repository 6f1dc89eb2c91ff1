/*
 * Process-wide singleton that parses the bundled metro JSON into stations and lines and answers
 * location questions about them. Stations are read first and keyed by id. Each line then looks up
 * its station ids and adds itself to each listed station's line list, so stations and lines refer
 * to each other. getMetro returns null until load has run.
 */
package com.tc.cm;

import android.content.Context;
import android.graphics.Color;
import android.util.SparseArray;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

public class CMData {
	private static final CMData instance = new CMData();

	private Metro metro;

	public static CMData getInstance() {
		return instance;
	}

	public Metro getMetro() {
		return metro;
	}

	void load(Context context) {
		try {
			// The \A delimiter makes Scanner return the whole asset as one token. Any read, parse
			// or linking failure becomes an IllegalStateException.
			metro = new Metro(new JSONObject(new Scanner(context.getAssets().open("seoul_metro.json"), "UTF-8").useDelimiter("\\A").next()));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static class Metro {
		public final String cityName;
		public final SparseArray<Station> stations = new SparseArray<Station>();
		public final List<Line> lines = new ArrayList<Line>();
		private final JSONArray bounds;

		Metro(JSONObject json) throws JSONException {
			cityName = json.getString("cityName");
			bounds = json.getJSONArray("bounds");
			JSONArray array = json.getJSONArray("stations");
			for (int i = 0; i < array.length(); i++) {
				Station station = new Station(array.getJSONArray(i));
				stations.put(station.id, station);
			}
			array = json.getJSONArray("lines");
			for (int i = 0; i < array.length(); i++) {
				lines.add(new Line(array.getJSONObject(i), stations));
			}
		}

		public boolean isLocationInThisCity(double lat, double lon) {
			// bounds holds min latitude, min longitude, max latitude and max longitude. A missing
			// entry gives NaN, which fails every comparison, so the result is false.
			return lat >= bounds.optDouble(0) && lon >= bounds.optDouble(1) && lat <= bounds.optDouble(2)
					&& lon <= bounds.optDouble(3);
		}

		/**
		 * Compares plain Euclidean distance in degrees, not distance on the ground. With
		 * transferOnly, only stations on more than one line count. Returns null when no station
		 * qualifies, and on a tie keeps the station found first.
		 */
		public Station getNearestStation(double lat, double lon, boolean transferOnly) {
			Station nearest = null;
			for (int i = 0; i < stations.size(); i++) {
				Station station = stations.valueAt(i);
				if ((!transferOnly || station.lines.size() > 1) && (nearest == null
						|| Math.hypot(station.lat - lat, station.lon - lon) < Math.hypot(nearest.lat - lat, nearest.lon - lon))) {
					nearest = station;
				}
			}
			return nearest;
		}

		public static class Station {
			public final int id;
			public final String name;
			public final double lat;
			public final double lon;
			public final List<Line> lines = new ArrayList<Line>();

			/**
			 * Each station entry is an array of id, name, latitude and longitude.
			 */
			Station(JSONArray json) throws JSONException {
				id = json.getInt(0);
				name = json.getString(1);
				lat = json.getDouble(2);
				lon = json.getDouble(3);
			}

			@Override
			public String toString() {
				return name;
			}
		}

		public static class Line {
			public final String name;
			public final int color;
			public final List<Station> stations = new ArrayList<Station>();

			Line(JSONObject json, SparseArray<Station> all) throws JSONException {
				name = json.getString("name");
				// parseColor accepts forms such as "#RRGGBB" and throws on anything else.
				color = Color.parseColor(json.getString("color"));
				JSONArray ids = json.getJSONArray("stations");
				for (int i = 0; i < ids.length(); i++) {
					// Each id must belong to a loaded station; an unknown id makes get return
					// null, and the next line throws.
					stations.add(all.get(ids.getInt(i)));
					all.get(ids.getInt(i)).lines.add(this);
				}
			}
		}
	}
}
