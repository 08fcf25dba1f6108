// Stand-in for the Facebook SDK 3 (a sign-in service is not rebuilt): a session opens at once,
// without a login screen, and tells its callback on the main thread (OPENING, then OPENED).
package com.facebook;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Session {

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	private static Session activeSession;
	private SessionState state = SessionState.CREATED;

	public static Session getActiveSession() {
		return activeSession;
	}

	/** Makes a new active session and opens it; the callback hears each state. */
	public static Session openActiveSession(Activity activity, boolean allowLoginUI, final StatusCallback callback) {
		final Session session = new Session();
		activeSession = session;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				session.setState(SessionState.OPENING, callback);
				session.setState(SessionState.OPENED, callback);
			}
		});
		return session;
	}

	private void setState(SessionState state, StatusCallback callback) {
		this.state = state;
		if (callback != null) callback.call(this, state, null);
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
