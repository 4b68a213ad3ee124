package com.flurry.android;

import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the Flurry analytics SDK, which no registry here serves: it takes the two calls the
 * app makes and writes each event to the log under the tag "FlurryAgent" instead of sending it.
 */
public final class FlurryAgent {
	private FlurryAgent() {
	}

	public static void logEvent(String eventId) {
		Log.i("FlurryAgent", eventId);
	}

	public static void logEvent(String eventId, Map<String, String> parameters) {
		Log.i("FlurryAgent", eventId + " " + parameters);
	}
}
