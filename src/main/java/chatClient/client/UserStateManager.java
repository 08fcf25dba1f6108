/*
 * Tracks the client user's login state and account by sending login, register, update and logout
 * requests over the client's connection and reacting in each request's response callbacks. The
 * state moves between LogOut, LogIning, LogIn and LogOuting through switchStateTo, which notifies
 * registered listeners and calls client.onLogOut when a logout finishes. Login credentials are
 * cached both in static fields and in the client's key-value persistence, together with a digest
 * of the concatenated values. readLoginInfoFromCach accepts stored values only when that digest
 * checks out. login(int) uses this cache first and otherwise registers automatically with the
 * device id and a stored default nickname, then logs in with the returned account.
 */
package chatClient.client;

import chat.data.User;
import chat.util.function.BiConsumer;
import chat.util.function.Consumer;
import chat.utils.KVPersistences;
import chat.utils.Log;
import chat.utils.Utils;
import chat.utils.serial.SerialUtils;
import chat.webSocketObject.Response;
import chat.webSocketObject.UnhandleResponse;

import melnoVan.BindFacebookId;
import melnoVan.GetUserByFB;
import melnoVan.LogOut;
import melnoVan.Login;
import melnoVan.Registe;
import melnoVan.UpdateNickName;
import melnoVan.UpdateUserInfo;

import java.util.ArrayList;
import java.util.Locale;

public class UserStateManager {

	public static final String TAG = "UserStateManager";

	/**
	 * Persistence keys written by cachLoginInfo; VERIFY_KEY holds the digest computed over the
	 * other four stored values.
	 */
	static private final String	USER_NAME_KEY = "USER_NAME_KEY";
	static private final String	PASSWORD_KEY = "PASSWORD_KEY";
	static private final String	FACEBOOK_KEY = "FACEBOOK_KEY";
	static private final String	COUNTRY_KEY = "COUNTRY_KEY";
	static private final String	VERIFY_KEY = "verify";


	/**
	 * Current account: replaced by the server's user on login and on a successful updateUser, and
	 * edited in place by updatePassword, updateNickName, updateNativeUserAvatar and
	 * updateAppInstallInfo. getUser exposes it only while logged in.
	 */
	private User user = new User();

	/**
	 * Starts as LogOut and is changed through switchStateTo or compareAndSet, which notify
	 * listeners.
	 */
	UserState state = UserState.LogOut;

	/**
	 * login moves LogOut to LogIning before sending, then to LogIn or back to LogOut on the
	 * response; logOut moves to LogOuting and then to LogOut.
	 */
	public enum UserState {
		LogIning,
		LogIn,
		LogOuting,
		LogOut
	}

	/**
	 * Called in insertion order by notify on every real state change.
	 */
	private ArrayList<UserStateListener> listeners = new ArrayList<>();


	protected final Client client;
	//=============================================================================================

	public UserStateManager(Client client) {
		this.client = client;
	}
	//=============================================================================================

	public UserState getUserState() {
		return state;
	}
	public boolean isLogin() {
		return state == UserState.LogIn;
	}
	//=============================================================================================

	public void login(int fromWhere) {
		readLoginInfoFromCach(client);
		if (cachedUserName != null) {
			login(cachedUserName, cachedFacebookId, cachedPassword, fromWhere, null);
		} else {//not login before，registe it automatically
			// When no default nickname is stored, registeAuto logs an error and sends nothing.
			String nickName = client.getPersistence().getString("DEFAULT_USERNAME_KEY", null);
			String deviceId = client.getDefaultId();
			registeAuto(deviceId, nickName, null, fromWhere);
		}
	}


	/**
	 *  registe with the device id and default nickname, then login with the returned account
	 */
	public void registeAuto(String deviceId, String nickName, BiConsumer<Registe, Registe.RegisteRes> callBack, int fromWhere) {
		// On success this logs in with the returned userName, facebookId and password. callBack is
		// invoked only from onResponse, for both ok and failed responses, and only after that
		// login request has been sent.
		Registe registe = new Registe() {
			@Override
			public void onResponse(Response response) {
				super.onResponse(response);
				RegisteRes res = (RegisteRes) response;
				if (res.responseOk()) {
					String userName = res.user.getUserName();
					String password =  res.user.getPassword();
					long facebookId = res.user.getFacebookId();
					UserStateManager.this.login(userName, facebookId, password, fromWhere, null);
				}

				if (callBack != null) {
					callBack.accept(this, res);
				}
			}
		};

		registe.autoRegiste = true;

		// The device id becomes the user id only when a nickname exists; otherwise no request is
		// sent and callBack never runs.
		if (nickName != null) {
			registe.user.setId(deviceId);
			registe.user.setNickname(nickName);
			// Test clients register with the US country code regardless of the default locale.
			if (client.isTestClient()) {
				registe.user.setCountry(Locale.US.getCountry());
			} else {
				registe.user.setCountry(Locale.getDefault().getCountry());
			}
			client.getConnection().send(registe);
			Log.d(TAG, "registe auto is executing.....nickName is " + registe.user.getNickname());
		} else {
			Log.e(TAG, "default userName is null. can not autoRegiste.");
		}
	}//registeAuto()



	/**
	 * These overloads pass facebookId 0 and/or a null callback to the five-argument login.
	 */
	public void login(String userName, String password, int fromWhere) {
		login(userName, 0, password, fromWhere, null);
	}

	public void login(String userName, String password, int fromWhere, Consumer<Response> callBack) {
		login(userName, 0, password, fromWhere, callBack);
	}

	public void login(String userName, long facebookId, String password, int fromWhere) {
		login(userName, facebookId, password, fromWhere, null);
	}

	public void login(String userName, long facebookId, String password, int fromWhere, Consumer<Response> callBackPara) {
		// A null callback is replaced with a no-op so the code below can call accept without null
		// checks.
		Consumer<Response> callBack;
		if (callBackPara != null) {
			callBack = callBackPara;
		} else {
			callBack = new Consumer<Response>() {
				@Override
				public void accept(Response t) {
				}// do nothing
			};
		}

		// A second login is rejected while logged in or while one is pending; the caller receives
		// a local UnhandleResponse instead of a request being sent.
		if (isLogin()) {
			Log.e(TAG, "you are logined in already!");
			callBack.accept(UnhandleResponse.unHandleLocal("login already!"));
			return;
		}

		if (getUserState() == UserState.LogIning) {
			Log.d(TAG, "logining is executing.......are you retry to login too frequently?");
			callBack.accept(UnhandleResponse.unHandleLocal("login is executing"));
			return;
		}


		Consumer<Response> consumer = callBack;//final for internal class

		Login loginReq = new Login() {
			@Override
			public void onResponse(Response response) {
				super.onResponse(response);
				LoginRes res = (LoginRes) response;
				if (res.responseOk()) {
					// The server's user is stored before switching to LogIn, so listeners that
					// call getUser during the switch already see the new account.
					UserStateManager.this.user = res.user;
					switchStateTo(UserState.LogIn);
					client.onLogin(res, fromWhere);
					// Caches the credentials that were sent, along with the country returned by
					// the server, so the next login(int) can reuse them.
					cachLoginInfo(client, userName, password, facebookId, res.user.getCountry());
					Log.d(TAG, "login Success: isNewUser: userId:" + UserStateManager.this.user.getId());
				} else {
					// A retry happens only when the failure cleared the cache and auto login is
					// enabled. State is already LogOut at this point, so the LogIning guard does
					// not block login(fromWhere).
					if (loginFailed(res)) {
						if (client.isAutoLogin()) {
							login(fromWhere);//cache was cleared, so this falls back to auto registe.
						}
					}
				}
				// The callback runs for both ok and failed server responses, after any retry has
				// been started.
				consumer.accept(response);// notify
			}

			@Override
			public void onErrorResponse(UnhandleResponse res) {
				super.onErrorResponse(res);
				// Transport errors also reset the state to LogOut, but they never trigger a retry.
				loginFailed(res);
				consumer.accept(res);
			}

			// Returns true only for the two server messages that mean bad credentials, after
			// clearing the cache. Every failure, handled or not, switches the state back to
			// LogOut.
			private boolean loginFailed(Response res) {
				switchStateTo(UserState.LogOut);
				String errorMsg = "serverMsg:" + res.serverMsg;
				if (res instanceof UnhandleResponse) {
					errorMsg += "---unhandleMsg:" + ((UnhandleResponse) res).getData();
				}
				Log.d(TAG, "login failed.serverMassage:" + errorMsg);

				boolean errorHandled;
				// clear cache because the saved password error. let user to autoLogin or registe by hand.
				if ("password_or_username_error".equals(res.serverMsg) || "userName_not_exist".equals(res.serverMsg)) {
					errorHandled = true;
					clearCachedLoginInfo(client);//avoid autoLogin again with same username password pair.
				} else {
					errorHandled = false;
				}
				return errorHandled;
			}
		};

		// The state switches to LogIning before the send, so a second call made before the
		// response arrives is rejected by the guard above.
		loginReq.user = new User();
		loginReq.user.setUserName(userName);
		loginReq.user.setFacebookId(facebookId);
		loginReq.user.setPassword(password);
		switchStateTo(UserState.LogIning);
		client.getConnection().send(loginReq);
		Log.d(TAG, "login request sent, userName:" + userName + " facebookId:" + facebookId);
	}//login()



	/**
	 * When the nickname is null or the user is not in LogIn state (getUserId returns null), the
	 * callback receives a null response with a reason text. On success, the local nickname takes
	 * the server's returned value.
	 */
	public void updateNickName(final String nickName, final BiConsumer<Response, String> callBack) {
		if (nickName == null) {
			if (callBack != null) {
				callBack.accept(null, "nickName is null");
			}
			return;
		}

		final String userId = getUserId();
		if (userId == null) {
			if (callBack != null) {
				callBack.accept(null, "userId is null");
			}
			return;//not login yet
		}

		UpdateNickName req = new UpdateNickName() {
			@Override
			public void onResponse(Response response) {
				super.onResponse(response);
				if (response.responseOk()) {
					UpdateNickNameRes res = (UpdateNickNameRes) response;
					UserStateManager.this.user.setNickname(res.user.getNickname());
				}

				if (callBack != null) {
					callBack.accept(response, response.serverMsg);
				}
			}

			@Override
			public void onErrorResponse(UnhandleResponse res) {
				super.onErrorResponse(res);
				if (callBack != null) {
					// The error path passes a fixed text instead of serverMsg.
					callBack.accept(res, "error occured");
				}
			}
		};

		req.nickName = nickName;
		client.getConnection().send(req);
	}//updateNickName()


	/**
	 * A null or empty password is logged and dropped without calling callBack. Otherwise the
	 * password is set on the current user object before the request, so the local copy changes
	 * even if the server rejects it.
	 */
	public void updatePassword(String newPassword, BiConsumer<UserStateManager, Response> callBack) {
		if (Utils.strIsNullOrEmpty(newPassword)) {
			Log.e(TAG, "INVALID PASSWORD:" + newPassword);
			return;
		}
		user.setPassword(newPassword);
		updateUser(user, new BiConsumer<UserStateManager, Response>() {
			@Override
			public void accept(UserStateManager t, Response u) {
				// The cache is rewritten only on success, so the stored digest covers the accepted
				// password.
				if (u.responseOk()) {
					cachLoginInfo(client, user.getUserName(), user.getPassword(), user.getFacebookId(), user.getCountry());
				}
				if (callBack != null) {
					callBack.accept(t, u);
				}
			}
		});
	}
	//=============================================================================================

	public boolean updateUser(final User toBeUpdate, final BiConsumer<UserStateManager, Response> callBack) {
		User.removeInvalidUpdate(toBeUpdate, this.user);

		// true when there is nothing to update
		boolean result = (toBeUpdate != this.user) && User.equal(toBeUpdate, this.user);
		// Passing this.user itself skips the equality check, so in-place editors such as
		// updatePassword and updateAppInstallInfo always send a request. A false return means
		// nothing was sent and callBack never runs.
		if (result) return false;//just not update

		UpdateUserInfo updateReq = new UpdateUserInfo() {
			@Override
			public void onResponse(Response response) {
				super.onResponse(response);
				if (response.responseOk()) {
					// On success, the object passed in becomes the current user.
					UserStateManager.this.user = toBeUpdate;
					Log.d(TAG, "user update succeed,serverMsg:" + response.serverMsg);
				} else {
					Log.d(TAG, "user update FAILED.serverMsg:" + response.serverMsg);
				}

				if (callBack != null) {
					callBack.accept(UserStateManager.this, response);
				}
			}
		};
		updateReq.userToBeUpdate = toBeUpdate;
		client.getConnection().send(updateReq);
		return true;//request sent, success is not guaranteed.
	}
	//=========================================================================================

	public void updateNativeUserAvatar(String avatarFileName) {
		// This is a local change only; no request is sent to the server.
		if (avatarFileName != null && this.user != null) {
			user.setAvatarFileName(avatarFileName);
		}
	}


	public void logOut(Consumer<Response> callBack) {
		// The connection is captured so both response handlers disconnect the same connection that
		// sent the logout.
		final ConnectManager connection = client.getConnection();
		LogOut logout = new LogOut() {
			@Override
			public void onResponse(Response response) {
				super.onResponse(response);
				if (!response.responseOk()) {
					Log.e(TAG, response.serverMsg);
				}

				// The client disconnects and switches to LogOut regardless of the server result.
				// The LogOuting-to-LogOut transition makes switchStateTo call client.onLogOut.
				connection.disConnect();
				switchStateTo(UserState.LogOut);

				if (callBack != null) {
					callBack.accept(response);
				}
			}

			@Override
			public void onErrorResponse(UnhandleResponse response) {
				super.onErrorResponse(response);
				connection.disConnect();
				switchStateTo(UserState.LogOut);
				if (callBack != null) {
					callBack.accept(response);
				}
			}
		};

		logout.user = this.user;
		switchStateTo(UserState.LogOuting);
		// With a closed connection nothing is sent: the state goes LogOuting to LogOut locally,
		// which also triggers onLogOut, and callBack receives null.
		if (connection.connIsOpen()) {
			connection.send(logout);
		} else {
			switchStateTo(UserState.LogOut);
			if (callBack != null) {
				callBack.accept(null);
			}
		}
	}//logout()
	//=========================================================================================================

	public void registe(String userName, String password) {
		// Manual registration only logs the server message; it neither logs in nor caches
		// credentials.
		Registe registe = new Registe() {
			@Override
			public void onResponse(Response response) {
				super.onResponse(response);
				RegisteRes res = (RegisteRes) response;
				Log.d(TAG, "response:" + res.serverMsg);
			}
		};
		registe.user = new User();
		registe.user.setUserName(userName);
		registe.user.setPassword(password);
		registe.user.setCountry(client.getCountry());
		client.getConnection().send(registe);
	}//registe
	//=========================================================================================================

	public User getUser() {
		// Returns null in every state except LogIn, including LogIning and LogOuting.
		return isLogin() ? this.user : null;
	}

	public String getUserId() {
		return (isLogin() && user != null) ? user.getId() : null;
	}
	//=========================================================================================================

	public UserState compareAndSet(UserState oldState, UserState newState) {
		if (oldState == this.state) {
			switchStateTo(newState);
		} else {
			Log.e(TAG, "set user state failed, expected:" + oldState + " but actual state is:" + this.state);
		}
		return this.state;
	}


	/**
	 * Does nothing when the state is unchanged, so listeners never receive equal old and new
	 * states. client.onLogOut runs only for LogOuting to LogOut, so a failed login (LogIning to
	 * LogOut) does not trigger it.
	 */
	public void switchStateTo(UserState state) {
		if (state != this.state) {
			UserState oldState = this.state;
			this.state = state;
			notify(oldState, this.state);
			if (state == UserState.LogOut && oldState == UserState.LogOuting) {
				client.onLogOut(user);
			}
		}
	}
	//=========================================================================================================

	public void updateAppInstallInfo(ArrayList<String> installedApps) {
		if (!isLogin()) {
			Log.e(TAG, "user has not login, can not update app install info....");
			return;
		}
		// The list is serialized and compared with the stored value; a request goes out only when
		// they differ. The current user is then edited in place and passed to updateUser.
		String newInfo = User.toString(installedApps);
		if (!Utils.strEqual(newInfo, user.getInstalledApps())) {
			user.setInstalledApps(newInfo);
			updateUser(user, new BiConsumer<UserStateManager, Response>() {
				@Override
				public void accept(UserStateManager t, Response u) {
					Log.d(TAG, "after request update install info, server told us : " + u.serverMsg);
				}
			});
		} else {
			Log.d(TAG, "install info not changed......");
		}
	}
	//=========================================================================================================

	private void notify(UserState oldState, UserState newState) {
		Log.d(TAG, "user is change from state " + oldState + " to state " + newState + " threadId:" + Thread.currentThread().getId());
		// The loop reads size on each pass, so a listener added during notification is also called
		// in the same round.
		for (int i = 0; i < listeners.size(); i++) {
			listeners.get(i).handleStateChanged(oldState, newState);
		}
	}
	//=============================================================================================

	public void addUserStateChangeListener(UserStateListener lis) {
		listeners.add(lis);
	}

	public void removeStateChangeListener(UserStateListener lis) {
		listeners.remove(lis);
	}
	//=============================================================================================

	public static class UserStateListeners implements UserStateListener {
		private ArrayList<UserStateListener> listeners = new ArrayList<>();
		@Override
		public void handleStateChanged(UserState oldState, UserState newState) {
			for (UserStateListener lis: listeners) {
				lis.handleStateChanged(oldState, newState);
			}
		}
		public void addListener(UserStateListener lis) {
			listeners.add(lis);
		}
		public void removeListener(UserStateListener lis) {
			listeners.remove(lis);
		}
		public void clear() {
			listeners.clear();
		}
	}//listeners
	//=============================================================================================

	public interface UserStateListener {
		void handleStateChanged(UserState oldState, UserState newState);
	}
	//=========================================================================================================

	public void bindFacebookId(long facebookId, final Consumer<Response> callBack) {
		BindFacebookId req = new BindFacebookId() {
			@Override
			public void onResponse(Response response) {
				super.onResponse(response);
				callBack.accept(response);
			}

			@Override
			public void onErrorResponse(UnhandleResponse res) {
				super.onErrorResponse(res);
				callBack.accept(res);
			}
		};

		req.facebookId = facebookId;
		this.client.getConnection().send(req);
	}
	//=========================================================================================================

	public void getUserByFBID(long fbId, final Consumer<Response> callBack) {
		GetUserByFB getUserByFBID = new GetUserByFB() {
			@Override
			public void onResponse(Response response) {
				super.onResponse(response);
				if (callBack != null) {
					callBack.accept(response);
				}
			}
		};

		getUserByFBID.facebookId = fbId;
		client.getConnection().send(getUserByFBID);
	}
	//=============================================================================================

	static private String cachedUserName;
	static private String cachedPassword;
	static private long cachedFacebookId;
	static private String cachedCountry;

	/**
	 * Reloads from persistence only while the cached value is null.
	 */
	public static String getCachedUserName(Client client) {
		if (cachedUserName == null) {
			readLoginInfoFromCach(client);
		}
		return cachedUserName;
	}
	public static String getCachedPassword(Client client) {
		if (cachedPassword == null) {
			readLoginInfoFromCach(client);
		}
		return cachedPassword;
	}

	/**
	 * Never reloads; returns null until one of the loaders has run.
	 */
	public static String getCachedCountry() {
		return cachedCountry;
	}


	/**
	 * Clears the fields first, so a failed check leaves the cache empty. Values are accepted only
	 * when a userName and a verify code are both stored and the digest check passes.
	 */
	public static void readLoginInfoFromCach(Client client) {
		cachedUserName = null;
		cachedPassword = null;
		cachedFacebookId = 0;
		cachedCountry = null;

		KVPersistences.KVPersistence p = client.getPersistence();
		String userName = p.getString(USER_NAME_KEY, null);
		String password = p.getString(PASSWORD_KEY, null);
		long facebookId = p.getLong(FACEBOOK_KEY, 0);
		String country = p.getString(COUNTRY_KEY, null);

		String verifyCode = p.getString(VERIFY_KEY, null);
		Log.d(TAG, "verifyCode:" + verifyCode);
		if (userName != null && verifyCode != null) {
			// The concatenation must match cachLoginInfo exactly; Java writes null as "null" and
			// facebookId in decimal. For example, "user1", "pw", 0 and "US" give "user1pw0US".
			String data = userName + password + facebookId + country;
			boolean verfyOK = Utils.checkUseEncDigest(data, verifyCode);
			if (verfyOK) {
				cachedUserName = userName;
				cachedPassword = password;
				cachedFacebookId = facebookId;
				cachedCountry = country;

				Log.d(TAG, "load user info from preference success. userName:" + userName + " facebookId:" + facebookId);
			} else {
				Log.e(TAG, "data modified by unkown reason." +  "userName:" + userName + " facebookId:" + facebookId);
			}
		} else {
			Log.e(TAG, "userName or verifyCode is null." + "userName :" + userName + " verifyCode:" + verifyCode);
		}
	}


	private static void clearCachedLoginInfo(Client client) {
		cachedUserName = null;
		cachedPassword = null;
		cachedFacebookId = 0;
		cachedCountry = null;

		KVPersistences.KVPersistence p = client.getPersistence();
		// Writes null or 0 under every key, including the verify key, then flushes, so the next
		// read finds no verify code and fails verification.
		p.putString(USER_NAME_KEY, null);
		p.putString(PASSWORD_KEY, null);
		p.putLong(FACEBOOK_KEY, 0);
		p.putString(COUNTRY_KEY, null);
		p.putString(VERIFY_KEY, null);
		p.flush();
		Log.d(TAG, "LoginInfo cache cleared.....");
	}//clearCachedLoginInfo()



	/**
	 * The static fields are updated even when userName is null, but persistence is written only
	 * for a non-null userName.
	 */
	private static void cachLoginInfo(Client client, String userName, String password, long facebookId, String country) {
		cachedUserName = userName;
		cachedPassword = password;
		cachedFacebookId = facebookId;
		cachedCountry = country;
		if (userName == null) {
			Log.e(TAG, "userName is null, can not write to preference.");
			return;
		}

		// data which will be stored.
		String data = userName + password + facebookId + country;

		// The digest uses the same concatenation that readLoginInfoFromCach checks.
		String verifyCode = Utils.genEncryptedMsgDigest(data);

		KVPersistences.KVPersistence p = client.getPersistence();
		p.putString(USER_NAME_KEY, userName);
		p.putString(PASSWORD_KEY, password);
		p.putLong(FACEBOOK_KEY, facebookId);
		p.putString(COUNTRY_KEY, country);
		p.putString(VERIFY_KEY, verifyCode);
		p.flush();
		Log.d(TAG, "write to preference success, UserName:" + userName + " facebookId:" + facebookId);
	}
	//=============================================================================================
}//class UserStateManager
