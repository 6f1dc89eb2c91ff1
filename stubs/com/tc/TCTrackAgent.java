package com.tc;

import android.util.Log;

/** Stand-in for the analytics services: each event is a log line. */
public class TCTrackAgent {
	public static void onGoogleAgentEvent(String category, String action) {
		Log.i("TCTrackAgent", "event " + category + " / " + action);
	}

	public static void onGoogleAgentScreen(String name) {
		Log.i("TCTrackAgent", "screen " + name);
	}

	public static void onFlurryEvent(String name) {
		Log.i("TCTrackAgent", "flurry " + name);
	}
}
