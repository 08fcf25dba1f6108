/*
 * Deprecated helper that opens a Facebook web feed dialog with a fixed name, caption, description
 * and link, keeping one static instance tied to the activity that last asked to share. shareImage
 * reuses the instance for the same activity or replaces it, starts the share, and registers the
 * instance as a lifecycle listener when the activity is a DoodleMobileActivity. With no open
 * session, the path is held in shareImagePath and callBack opens the dialog once login opens the
 * session. The dialog result becomes a toast, and the static instance is dropped when the activity
 * saves its state.
 */
package com.belvizo.avatar;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.facebook.FacebookBroadcastReceiver;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.widget.WebDialog;
import com.belvizo.util.Log;

/**
 * share content to facebook
 * 
 */
@Deprecated
public class FaceBookShareUtil implements DoodleMobileActivity.ActivityLifecycleCallback {
	/**
	 * One shared instance. It is replaced when a different activity asks and cleared by
	 * onSaveInstanceState.
	 */
	private static FaceBookShareUtil instance;

	private String shareImagePath = null;
	private Session.StatusCallback callBack = new Session.StatusCallback() {

		@Override
		public void call(Session session, SessionState state,
				Exception exception) {
			// Acts only when a share is pending and the session has opened. The path is cleared
			// afterwards so later status changes don't open the dialog again.
			if (shareImagePath != null && session.isOpened()) {
				shareLink(session, shareImagePath);
				shareImagePath = null;
			}
		}
	};
	private final Activity acitvity;

	public static void shareImage(Activity activity, String imagePath) {
		// Compared by reference, so only the exact same activity object reuses the instance.
		if (instance == null || instance.acitvity != activity) {
			instance = new FaceBookShareUtil(activity);
		}
		instance.share(imagePath);
		if (activity instanceof DoodleMobileActivity) {
			DoodleMobileActivity activity2 = (DoodleMobileActivity) activity;
			// addLifeCycleCallBack ignores duplicates, so repeated shares from one activity
			// register this instance once.
			activity2.addLifeCycleCallBack(instance);
		}
	}

	private static void clearInstance() {
		instance = null;
	}

	private FaceBookShareUtil(Activity activity) {
		acitvity = activity;
	}

	public void share(String imagePath) {
		Session session = Session.getActiveSession();
		if (session != null && session.isOpened()) {
			Log.d(FaceBookShareUtil.class, "yes Session.");
			// share
			shareLink(session, imagePath);
		} else {
			shareImagePath = imagePath;
			// Passing true allows the login UI to appear. callBack receives each session state
			// change that follows.
			Session.openActiveSession(acitvity, true, callBack);
			Log.d(FaceBookShareUtil.class, "no Session.");
		}
	}

	private void shareLink(Session session, String imagePath) {
		Bundle params = new Bundle();
		params.putString("name", "doodle face");
		params.putString("caption", "doodle a face in avatar.");
		params.putString("description",
				"create your own cartoon face in doodle face.");
		params.putString("link",
				"https://fb.me/688424917931998");
		WebDialog feedDialog = (new WebDialog.FeedDialogBuilder(acitvity,
				session, params)).setOnCompleteListener(
				new WebDialog.OnCompleteListener() {
					@Override
					public void onComplete(Bundle values, FacebookException error) {
						Log.d(FaceBookShareUtil.class, "shareLink is executing...."+error);
						handleShareResponse(values, error);
					}
				}).build();
		feedDialog.show();
	}

	private void handleShareResponse(Bundle values, FacebookException error) {
		// With no error, a post_id means the story was posted. A missing post_id is treated as a
		// cancel.
		if (error == null) {
			// When the story is posted, echo the success
			// and the post Id.
			final String postId = values.getString("post_id");
			if (postId != null) {
				Toast.makeText(acitvity.getApplicationContext(),
						"Posted story, id: " + postId, Toast.LENGTH_SHORT)
						.show();
			} else {
				// User clicked the Cancel button
				Toast.makeText(acitvity.getApplicationContext(),
						"Publish cancelled", Toast.LENGTH_SHORT).show();
			}
		} else if (error instanceof FacebookOperationCanceledException) {
			// User clicked the "x" button
			Toast.makeText(acitvity.getApplicationContext(),
					"Publish cancelled", Toast.LENGTH_SHORT).show();
		} else {
			// Generic, ex: network error
			Toast.makeText(acitvity.getApplicationContext(),
					"Error posting story", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Logs whether a native Facebook app call, identified by its call id, succeeded or failed.
	 * Like any broadcast receiver, it receives nothing unless it is declared in the manifest.
	 */
	public static class FacebookReceiver extends FacebookBroadcastReceiver {
		@Override
		protected void onSuccessfulAppCall(String appCallId,
				String action, Bundle extras) {
			android.util.Log.d("HelloFacebook", String.format("Photo uploaded by call "
					+ appCallId + " succeeded."));
		}

		@Override
		protected void onFailedAppCall(String appCallId,
				String action, Bundle extras) {
			android.util.Log.d("HelloFacebook", String.format("Photo uploaded by call "
					+ appCallId + " failed."));
		}
	}

	@Override
	public void onActivityResumed(Activity activity) {
	}

	@Override
	public void onActivityPaused(Activity activity) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// Dropping the static instance here makes the next shareImage build a fresh one, even for
		// the same activity.
		clearInstance();
	}
}
