// Stand-in for the Facebook SDK 3 (a sign-in service is not rebuilt): requests answer on the
// main thread. The me-request answers the user whose id and name the system properties
// facebook.id and facebook.name give, else an error; the friends request answers no friend;
// a photo upload of a readable file succeeds.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class Request {

	public interface Callback {
		void onCompleted(Response response);
	}

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	public interface GraphUserListCallback {
		void onCompleted(List<GraphUser> users, Response response);
	}

	private final Runnable answer;

	private Request(Runnable answer) {
		this.answer = answer;
	}

	private static Response response(Session session, String error) {
		if (session == null || !session.isOpened()) error = "session is not open";
		return new Response(error == null ? null : new FacebookRequestError(error));
	}

	public static Request newMeRequest(final Session session, final GraphUserCallback callback) {
		return new Request(new Runnable() {
			@Override
			public void run() {
				String id = System.getProperty("facebook.id");
				Response response = response(session, id == null ? "no user signed in" : null);
				GraphUser user = null;
				if (response.getError() == null) {
					user = GraphObject.Factory.create(GraphUser.class);
					user.setProperty("id", id);
					user.setProperty("name", System.getProperty("facebook.name", id));
				}
				callback.onCompleted(user, response);
			}
		});
	}

	public static Request newMyFriendsRequest(final Session session, final GraphUserListCallback callback) {
		return new Request(new Runnable() {
			@Override
			public void run() {
				callback.onCompleted(new ArrayList<GraphUser>(), response(session, null));
			}
		});
	}

	public static Request newUploadPhotoRequest(final Session session, File file, final Callback callback) throws FileNotFoundException {
		if (!file.canRead()) throw new FileNotFoundException(file.getPath());
		return new Request(new Runnable() {
			@Override
			public void run() {
				callback.onCompleted(response(session, null));
			}
		});
	}

	public void setParameters(Bundle parameters) {
	}

	public void executeAsync() {
		new Handler(Looper.getMainLooper()).post(answer);
	}
}
