/*
 * Base for chat screens: on create it takes the app's shared chat client and, unless a subclass
 * returns false from useDisconnectDialog, builds a DisconnectHelper. It then forwards create,
 * resume, pause and destroy to that helper. App.finishAllChatActivity picks out these screens by
 * this type.
 */
package com.belvizo.doodlechat;

import android.os.Bundle;

import chatClient.client.Client;

public class ChatBaseActivity extends BaseActivity {

	public static final String TAG = ChatBaseActivity.class.getSimpleName();
	Client client;
	DisconnectHelper disconnectHelper;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		client = App_.getInstance().getChatClient();
		// Subclasses override useDisconnectDialog to go without the helper; the helper's other
		// callbacks are then skipped through the null checks.
		if (useDisconnectDialog()) {
			disconnectHelper = new DisconnectHelper(this);
		} else {
			disconnectHelper = null;
		}
		if (disconnectHelper != null) {
			disconnectHelper.onCreate();
		}

	}

	protected boolean useDisconnectDialog() {
		return true;
	}

	protected void onResume() {
		super.onResume();
		if (disconnectHelper != null) {
			disconnectHelper.onResume();
		}

	}

	protected void onPause() {
		super.onPause();
		if (disconnectHelper != null) {
			disconnectHelper.onPause();
		}
	}

	protected void onDestroy() {
		super.onDestroy();
		if (disconnectHelper != null) {
			disconnectHelper.onDestroy();
		}
	}

	/**
	 * Returns false when no chat client was available at creation.
	 */
	protected boolean isLoginServer() {
		return client != null ? client.isLoginServer() : false;
	}
}
