/*
 * Wires the login screen to the chat client: onCreate registers a user-state listener and turns
 * auto-login off, and onDestroy undoes both. Each login path first checks the connection through
 * connected(), which starts connecting and returns false while the connection is not open, so a
 * tap during connecting only shows a toast and has to be repeated. Success is noticed by the state
 * listener, not by the request callback, which only reports failures.
 */
package com.belvizo.doodlechat.activitys;

import android.os.Bundle;
import android.view.Window;
import android.widget.EditText;

import chat.util.function.Consumer;
import chat.utils.Utils;
import chat.webSocketObject.Response;

import chatClient.client.Client;
import chatClient.client.ConnectManager;
import chatClient.client.UserStateManager;
import chatClient.client.UserStateManager.UserState;
import chatClient.client.UserStateManager.UserStateListener;

import com.belvizo.avatar.R;
import com.belvizo.doodlechat.App_;
import com.belvizo.doodlechat.ChatBaseActivity;
import com.facebook.Request;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.WindowFeature;

/**
 * Shown after logout: log in by user name and password, by Facebook, or as a new guest. Once
 * logged in it goes back to the chat home.
 */
@EActivity(R.layout.activity_login)
@WindowFeature(Window.FEATURE_NO_TITLE)
public class LoginActivity extends ChatBaseActivity {
	public static final String TAG = "LoginActivity";

	@ViewById(R.id.login_name)
	EditText nameText;

	@ViewById(R.id.login_password)
	EditText passwordText;

	Client client;
	UserStateManager userStateManager;

	final UserStateListener stateListener = new UserStateListener() {
		@Override
		public void handleStateChanged(UserState oldState, UserState newState) {
			if (newState == UserState.LogIn) {
				// Every path (name and password, Facebook or guest) ends here once the state
				// becomes LogIn.
				loggedIn();
			}
		}
	};

	final Consumer<Response> loginCallBack = new Consumer<Response>() {
		@Override
		public void accept(Response res) {
			if (res == null || !res.responseOk()) {
				// A null response shows the prefix with an empty message.
				showCustomeToast("LOGIN FAILED: " + (res == null ? "" : res.serverMsg));
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		client = App_.getInstance().getChatClient();
		userStateManager = client.getUserStateManager();
		userStateManager.addUserStateChangeListener(stateListener);
		// The user picks the account here, so the connection must not log in the cached one.
		client.setAutoLogin(false);
		// Connecting starts as soon as the screen opens, so the connection may be ready by the
		// time the user taps.
		connected();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		userStateManager.removeStateChangeListener(stateListener);
		// Turned back on so later connections log in the saved user again.
		client.setAutoLogin(true);
	}

	@Override
	protected boolean useDisconnectDialog() {
		// Logged out on purpose: there is nothing to reconnect to.
		return false;
	}

	/** True when connected; else starts connecting and asks the user to wait. */
	private boolean connected() {
		ConnectManager connection = client.getConnection();
		if (connection.connIsOpen()) {
			return true;
		}
		// No second connect is started while one is under way.
		if (!connection.isConnecting()) {
			connection.connect();
		}
		showCustomeToast("CONNECTING...");
		return false;
	}

	@Click(R.id.button_login)
	protected void loginClicked() {
		String name = nameText.getText().toString();
		String password = passwordText.getText().toString();
		if (Utils.strIsNullOrEmpty(name) || Utils.strIsNullOrEmpty(password)) {
			showCustomeToast("INPUT NAME AND PASSWORD!");
		} else if (connected()) {
			userStateManager.login(name, password, Client.androidLogin, loginCallBack);
		}
	}

	@Click(R.id.button_guest)
	protected void guestClicked() {
		if (connected()) {
			String nickName = client.getPersistence().getString(Client.DEFAULT_NICKNAME_KEY, null);
			// The guest registers with the client's default id and the saved nickname; no callback
			// is passed, so a failure shows nothing here.
			userStateManager.registeAuto(client.getDefaultId(), nickName, null, Client.androidLogin);
		}
	}

	@Click(R.id.button_facebook)
	protected void facebookClicked() {
		// The true flag lets the Facebook session show its own login screen; only an opened
		// session goes on to fetch the user.
		Session.openActiveSession(this, true, new Session.StatusCallback() {
			@Override
			public void call(Session session, SessionState state, Exception exception) {
				if (session.isOpened()) {
					Request.newMeRequest(session, new Request.GraphUserCallback() {
						@Override
						public void onCompleted(GraphUser user, com.facebook.Response response) {
							if (user == null) {
								showCustomeToast("CONNECT FACEBOOK FAILED!");
							} else if (connected()) {
								// the account bound to the Facebook id; a new id signs up under the Facebook name
								userStateManager.login(user.getName(), Long.parseLong(user.getId()), null, Client.androidFBLogin, loginCallBack);
							}
						}
					}).executeAsync();
				}
			}
		});
	}

	/**
	 * The state listener may fire off the UI thread, so the generated subclass posts this method
	 * to the UI thread.
	 */
	@UiThread
	protected void loggedIn() {
		// The chat home is started only when the app reports no instance of it; otherwise
		// finishing returns to the existing one.
		if (!App_.getInstance().hasInstance(MainActivity_.class)) {
			MainActivity_.intent(this).start();
		}
		finish();
	}
}
