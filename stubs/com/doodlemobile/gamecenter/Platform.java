// Stand-in for the ad platform (an ad service is not rebuilt): it shows no ad. Its handler
// logs each message code the app sends it (9 interstitial, 1 and 16 close, 2 more games,
// 5 and 6 feature view, 17 layout), and no full-screen ad is ever ready or showing.
package com.doodlemobile.gamecenter;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.doodlemobile.gamecenter.fullscreen.Resources;

public class Platform {

	public static final String TAG = "Platform";

	public static void setFull_Admob_ID(String id) {
		Log.d(TAG, "admob id " + id);
	}

	public static void setGoogleAnalyticsID(String id) {
		Log.d(TAG, "analytics id " + id);
	}

	public static void onCreate(Activity activity, boolean flag) {
		Log.d(TAG, "onCreate " + activity);
	}

	public static void setGetServerTimeListener(Resources.GetServerTimeListener listener) {
	}

	public static void setFullScreenTaskBeginListener(Resources.FullScreenTaskBeginListener listener) {
	}

	public static void setGetFullScreenResultListener(Resources.GetFullScreenResultListener listener) {
	}

	public static void setFullScreenCloseListener(Resources.FullScreenCloseListener listener) {
	}

	public static void setFullScreenClickListener(Resources.FullScreenClickListener listener) {
	}

	/** A handler on the main thread that logs the message codes it gets. */
	public static Handler getHandler(Activity activity) {
		return new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				Log.d(TAG, "message " + msg.what + (msg.obj == null ? "" : " " + msg.obj));
			}
		};
	}

	public static void onStart() {
	}

	public static void onPause() {
	}

	public static void onResume() {
	}

	public static void onStop() {
	}

	public static void onDestroy() {
	}

	public static boolean isFullScreenSmallIsReady() {
		return false;
	}

	public static boolean isFullScreenShowing() {
		return false;
	}

	public static boolean isFullScreenSmallShowing() {
		return false;
	}
}
