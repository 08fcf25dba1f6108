// Stand-in for the Facebook SDK 3 (an analytics service is not rebuilt): app activation events
// are logged.
package com.facebook;

import android.content.Context;
import android.util.Log;

public class AppEventsLogger {

	public static void activateApp(Context context) {
		Log.d("AppEventsLogger", "activate " + context);
	}

	public static void deactivateApp(Context context) {
		Log.d("AppEventsLogger", "deactivate " + context);
	}
}
