/*
 * Concrete application class that publishes itself as the static instance in onCreate and runs
 * App.init. It overrides the @UiThread methods of App to post their bodies to a main-looper
 * handler, so callers on any thread get the work done later on the main thread.
 */
package com.belvizo.doodlechat;

import android.os.Handler;
import android.os.Looper;

public final class App_ extends App {

	private static App INSTANCE_;

	private Handler handler_ = new Handler(Looper.getMainLooper());

	public static App getInstance() {
		return INSTANCE_;
	}

	public static void setForTesting(App app) {
		INSTANCE_ = app;
	}

	@Override
	public void onCreate() {
		// getInstance returns null until this assignment; it is set before init so code running
		// during init can already reach it.
		INSTANCE_ = this;
		init_();
		super.onCreate();
	}

	private void init_() {
		init();

	}

	@Override
	public void finishAllChatActivity() {
		handler_.post(new Runnable() {
			@Override
			public void run() {
				App_.super.finishAllChatActivity();
			}
		});
	}

	@Override
	public void showToast(final String text) {
		handler_.post(new Runnable() {
			@Override
			public void run() {
				App_.super.showToast(text);
			}
		});
	}

	@Override
	public void finishAllActivity() {
		handler_.post(new Runnable() {
			@Override
			public void run() {
				App_.super.finishAllActivity();
			}
		});
	}

	@Override
	public void killUntilRoot() {
		handler_.post(new Runnable() {
			@Override
			public void run() {
				App_.super.killUntilRoot();
			}
		});
	}

}
