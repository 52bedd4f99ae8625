// Stand-in for Flurry analytics' FlurryAgent: only logs.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public class FlurryAgent {

	private static final String LOG_TAG = "FlurryAgent";

	/**
	 * The key and context are ignored, and no session is opened with the service.
	 */
	public static void onStartSession(Context context, String apiKey) {
		Log.d(LOG_TAG, "session start");
	}

	public static void onEndSession(Context context) {
		Log.d(LOG_TAG, "session end");
	}

	public static void logEvent(String eventId) {
		Log.d(LOG_TAG, eventId);
	}
}
