/*
 * Draws the metro map as coloured line segments and labelled station dots, panned by dragging and
 * zoomed over levels 0 to 3. Tapping near a station opens a dialog that stores it as route start
 * or end in the shared CMApplication, redraws the map and tells the listener. Once both ends are
 * set, it computes a Route if route computation is on. The listener must be set, and onCreateView
 * must have run, before dialogs, zooms or status checks, since these use both.
 */
package com.tc.cm.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.tc.TCFragment;
import com.tc.cm.CMApplication;
import com.tc.cm.CMData;
import com.tc.cm.CMData.Metro.Line;
import com.tc.cm.CMData.Metro.Station;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CMTileMapFragment extends TCFragment {
	public static final int LEVEL_MAX = 3;

	public interface CMTileMapFragmentListener {
		void onRouteComputed(Route result);

		void onStationSelect();

		void onMapZoom(int level_max, int level);
	}

	// Dijkstra with one per stop, that is a breadth-first search
	public static class Route {
		public final List<Station> stations = new ArrayList<Station>();

		public Route(Station start, Station end) {
			Map<Station, Station> previous = new HashMap<Station, Station>();
			List<Station> queue = new ArrayList<Station>();
			queue.add(start);
			// queue is also the visit order: i walks it while new stations are appended, so each
			// reached station is expanded once.
			for (int i = 0; i < queue.size(); i++) {
				for (Line line : queue.get(i).lines) {
					int index = line.stations.indexOf(queue.get(i));
					// Neighbours are the stations one step either side on each line, clamped at
					// the line's ends. The station itself is in the sublist but is either start or
					// already recorded, so it is skipped. indexOf uses the station's first
					// position on the line.
					for (Station next : line.stations.subList(Math.max(0, index - 1), Math.min(line.stations.size(), index + 2))) {
						if (next != start && !previous.containsKey(next)) {
							previous.put(next, queue.get(i));
							queue.add(next);
						}
					}
				}
			}
			// Walks back from end through previous until reaching start, which has no entry. For
			// A-B-C on one line, previous holds B→A and C→B, giving the route A, B, C. If end was
			// never reached the route stays empty; if start equals end it holds one station.
			for (Station station = end; queue.contains(end) && station != null; station = previous.get(station)) {
				stations.add(0, station);
			}
		}
	}

	private CMApplication cmApplication;
	private CMData.Metro metro = CMData.getInstance().getMetro();
	private CMTileMapFragmentListener listener;
	private boolean isDoDijkstra;
	/**
	 * Level 3 is the widest view, and each step down doubles the scale.
	 */
	private int level = LEVEL_MAX;
	private double centerLat;
	private double centerLon;
	private View mapView;
	/**
	 * Keeps the last station dialog so any redraw can dismiss it first.
	 */
	private Dialog popView;

	public void setIsDoDijkstra(boolean isDoDijkstra) {
		this.isDoDijkstra = isDoDijkstra;
	}

	public void setCMTileMapListener(CMTileMapFragmentListener listener) {
		this.listener = listener;
	}

	public void showPopView(final Station station) {
		// Dismisses an earlier dialog before centering on this station; the redraw this requests
		// runs after the new center is set.
		checkCurrentStatus();
		centerLat = station.lat;
		centerLon = station.lon;
		DialogInterface.OnClickListener onPick = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The positive button sets the start and the negative button sets the end. Picking
				// the same station for both gives a one-station route.
				if (which == DialogInterface.BUTTON_POSITIVE) {
					cmApplication.routeStart = station;
				} else {
					cmApplication.routeEnd = station;
				}
				checkCurrentStatus();
				listener.onStationSelect();
				if (cmApplication.routeStart != null && cmApplication.routeEnd != null) {
					// With route computation off, the listener gets null.
					listener.onRouteComputed(isDoDijkstra ? new Route(cmApplication.routeStart, cmApplication.routeEnd) : null);
				}
			}
		};
		popView = new AlertDialog.Builder(getActivity()).setTitle(station.name).setPositiveButton("起点", onPick)
				.setNegativeButton("终点", onPick).show();
	}

	public void checkCurrentStatus() {
		if (popView != null) {
			popView.dismiss();
		}
		mapView.invalidate();
	}

	public void zoomIn() {
		zoomTo(level - 1);
	}

	public void zoomOut() {
		zoomTo(level + 1);
	}

	private void zoomTo(int newLevel) {
		// Clamped to 0..3; zooming past a limit still redraws and notifies the listener with the
		// unchanged level.
		level = Math.max(0, Math.min(LEVEL_MAX, newLevel));
		mapView.invalidate();
		listener.onMapZoom(LEVEL_MAX, level);
	}

	private float scale() {
		// Pixels per degree: 5000 × density × 2^(3 − level). At density 2 and level 3 this is
		// 10000, so a station 0.01° east of the center is drawn 100 px right of the middle. Level
		// 0 is eight times that.
		return 5000 * getResources().getDisplayMetrics().density * (1 << (LEVEL_MAX - level));
	}

	private float x(Station station) {
		return mapView.getWidth() / 2 + (float) (station.lon - centerLon) * scale();
	}

	private float y(Station station) {
		// Subtracts because screen y grows downward while latitude grows northward.
		return mapView.getHeight() / 2 - (float) (station.lat - centerLat) * scale();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		cmApplication = (CMApplication) getActivity().getApplication();
		for (int i = 0; i < metro.stations.size(); i++) {
			// Starts centered on the mean station position; with no stations the loop does not
			// run, so there is no division by zero.
			centerLat += metro.stations.valueAt(i).lat / metro.stations.size();
			centerLon += metro.stations.valueAt(i).lon / metro.stations.size();
		}
		final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		final float dp = getResources().getDisplayMetrics().density;
		paint.setTextSize(12 * dp);
		paint.setStrokeWidth(5 * dp);
		final GestureDetector gestureDetector = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceX and distanceY are the last position minus the current one. Adding them
				// as degrees moves the center opposite to the finger, so the map follows it;
				// latitude is subtracted because y is flipped.
				centerLon += distanceX / scale();
				centerLat -= distanceY / scale();
				checkCurrentStatus();
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				for (int i = 0; i < metro.stations.size(); i++) {
					// Each station within 20 dp gets a dialog, and each new dialog dismisses the
					// previous one, so among close stations the last in id order stays open.
					if (Math.hypot(x(metro.stations.valueAt(i)) - e.getX(), y(metro.stations.valueAt(i)) - e.getY()) < 20 * dp) {
						showPopView(metro.stations.valueAt(i));
					}
				}
				return true;
			}
		});
		mapView = new View(getActivity()) {
			@Override
			public boolean onTouchEvent(MotionEvent event) {
				gestureDetector.onTouchEvent(event);
				// Consuming every event, including the first down, keeps the whole gesture going
				// to the detector.
				return true;
			}

			@Override
			protected void onDraw(Canvas canvas) {
				// Lines are drawn first so station dots and names appear on top of them.
				for (Line line : metro.lines) {
					paint.setColor(line.color);
					for (int i = 1; i < line.stations.size(); i++) {
						Station from = line.stations.get(i - 1);
						Station to = line.stations.get(i);
						canvas.drawLine(x(from), y(from), x(to), y(to), paint);
					}
				}
				for (int i = 0; i < metro.stations.size(); i++) {
					Station station = metro.stations.valueAt(i);
					// Start is green, end is red and the rest dark gray; a station that is both
					// shows green. The label uses the same colour.
					paint.setColor(station == cmApplication.routeStart ? Color.GREEN : station == cmApplication.routeEnd ? Color.RED : Color.DKGRAY);
					canvas.drawCircle(x(station), y(station), 6 * dp, paint);
					canvas.drawText(station.name, x(station) + 9 * dp, y(station) - 9 * dp, paint);
				}
			}
		};
		return mapView;
	}
}
