// Stand-in for the Facebook SDK 3 (a sign-in service is not rebuilt): it follows the activity's
// life; no Facebook dialog is ever presented here, so no dialog result comes back to it.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.widget.FacebookDialog;

public class UiLifecycleHelper {

	public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
	}

	public void onCreate(Bundle savedInstanceState) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	public void trackPendingDialogCall(FacebookDialog.PendingCall pendingCall) {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data, FacebookDialog.Callback callback) {
	}
}
