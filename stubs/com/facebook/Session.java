// Stand-in for the Facebook SDK 3 (a sign-in service is not rebuilt): a session opens at once,
// without a login screen, and tells its callbacks on the main thread (OPENING, then OPENED).
package com.facebook;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Session {

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	private static Session activeSession;
	private SessionState state = SessionState.CREATED;
	private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();

	public static Session getActiveSession() {
		return activeSession;
	}

	/** Makes a new active session and opens it; the callback hears each state. */
	public static Session openActiveSession(Activity activity, boolean allowLoginUI, final StatusCallback callback) {
		final Session session = new Session();
		activeSession = session;
		if (callback != null) session.callbacks.add(callback);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				session.setState(SessionState.OPENING);
				session.setState(SessionState.OPENED);
			}
		});
		return session;
	}

	private void setState(SessionState state) {
		this.state = state;
		for (StatusCallback callback : new ArrayList<StatusCallback>(callbacks)) callback.call(this, state, null);
	}

	/** The callback hears no later state. */
	public void removeCallback(StatusCallback callback) {
		callbacks.remove(callback);
	}

	public boolean isOpened() {
		return state == SessionState.OPENED || state == SessionState.OPENED_TOKEN_UPDATED;
	}

	public String getAccessToken() {
		return isOpened() ? "token-" + Integer.toHexString(hashCode()) : null;
	}

	@Override
	public String toString() {
		return "{Session state:" + state + "}";
	}
}
