// Stand-in for the Facebook SDK 3 (a sign-in service is not rebuilt): no Facebook app is
// installed here, so the share dialog can never be presented and FaceBookActivity shares
// through the feed upload instead.
package com.facebook.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.facebook.model.OpenGraphAction;

import java.io.File;
import java.util.List;

public class FacebookDialog {

	public enum OpenGraphActionDialogFeature {
		OG_ACTION_DIALOG
	}

	public interface Callback {
		void onError(PendingCall pendingCall, Exception error, Bundle data);

		void onComplete(PendingCall pendingCall, Bundle data);
	}

	public static class PendingCall {
	}

	public static boolean canPresentOpenGraphActionDialog(Context context, OpenGraphActionDialogFeature... features) {
		return false;
	}

	public static class OpenGraphActionDialogBuilder {
		public OpenGraphActionDialogBuilder(Activity activity, OpenGraphAction action, String actionType, String previewPropertyName) {
		}

		public OpenGraphActionDialogBuilder setImageAttachmentFilesForObject(String objectProperty, List<File> files, boolean isUserGenerated) {
			return this;
		}

		public FacebookDialog build() {
			return new FacebookDialog();
		}
	}

	/** Can't be shown: fails as the SDK does without the Facebook app. */
	public PendingCall present() {
		throw new IllegalStateException("the Facebook app is not installed");
	}
}
