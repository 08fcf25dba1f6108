// Stand-in for the Flurry analytics SDK (an analytics service is not rebuilt): it logs the
// sessions and events it is given.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class FlurryAgent {

	public static final String TAG = "FlurryAgent";

	public static void onStartSession(Context context, String apiKey) {
		Log.d(TAG, "session start " + context);
	}

	public static void onEndSession(Context context) {
		Log.d(TAG, "session end " + context);
	}

	public static void logEvent(String eventId) {
		Log.d(TAG, eventId);
	}

	public static void logEvent(String eventId, Map<String, String> parameters) {
		Log.d(TAG, eventId + parameters);
	}
}
