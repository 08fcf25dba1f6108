/*
 * Shows the signed-in user's profile screen: nickname, email, avatar, a strip of installed-game
 * icons, a strip of recent-chat partner avatars, and a logout button. onCreate fetches the
 * chat-client managers from the app, and fillData reads the current user from the user-state
 * manager to rebuild both strips. fillData runs after a login completes (through the state
 * listener), when page 1 is selected, and after the modify-user screen returns OK. The state
 * listener is added in onCreate and removed in onDestroy, so those two calls must stay paired.
 */
package com.belvizo.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import chat.data.GameInfo;
import chat.data.User;
import chat.util.function.Consumer;
import chat.utils.Utils;
import chat.webSocketObject.Response;

import chatClient.client.ChatLogManager;
import chatClient.client.GameInfoManager;
import chatClient.client.PersonalChats;
import chatClient.client.UserStateManager;
import chatClient.client.UserStateManager.UserState;
import chatClient.client.UserStateManager.UserStateListener;
import chatClient.client.friendManager.FriendManager;
import chatClient.client.friendManager.FriendManager.Friend;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.belvizo.avatar.R;
import com.belvizo.customeViews.CustomeLoadingDia;
import com.belvizo.doodlechat.App;
import com.belvizo.doodlechat.App_;
import com.belvizo.doodlechat.BaseActivity;
import com.belvizo.doodlechat.U;
import com.belvizo.doodlechat.activitys.FriendInfoActivity;
import com.belvizo.doodlechat.activitys.LoginActivity_;
import com.belvizo.doodlechat.activitys.ModifyUserActivity_;

import java.util.ArrayList;

import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * The annotation binds layout fragment_setting; field injection and click wiring are done by the
 * SettingFragment_ subclass.
 */
@EFragment(R.layout.fragment_setting)
public class SettingFragment extends BaseFragment {

	public static final String TAG = "SettingFragment";
	/**
	 * Request code passed to startForResult in userInfoClicked and matched in onActivityResult, so
	 * both uses must stay equal.
	 */
	private static final int fromModifyUser = 1102;

	@ViewById(R.id.button_logout)
	Button logOutButton;

	@ViewById(R.id.group_logout)
	ViewGroup logoutGroup;

	@ViewById(R.id.title_text)
	protected TextView title;

	@ViewById(R.id.title_next)
	protected View nextButton;

	@ViewById(R.id.title_back)
	protected View backButton;

	@ViewById(R.id.user_avatar)
	ImageView userAvatar;

	@ViewById(R.id.NickName)
	TextView nickNameTextView;

	@ViewById(R.id.EMail)
	TextView emailTextView;

	@ViewById(R.id.recent_chat_banner)
	ViewGroup recentChatBanner;

	@ViewById(R.id.game_installed_banner)
	ViewGroup gameInstalledBanner;

	@ViewById(R.id.chat_history_container)
	View chatHistoryContainer;

	@ViewById(R.id.game_installed_container)
	View gameContainer;

	/**
	 * Arrow icons beside each banner: a rotation of 90 marks the section as expanded and 0 marks
	 * it as collapsed, as set by the banner clicks and by fillData.
	 */
	@ViewById(R.id.game_history_state)
	ImageView gameState;

	@ViewById(R.id.recent_state)
	ImageView recentState;

	@ViewById(R.id.game_installed_text)
	TextView gameInstalledText;

	@ViewById(R.id.recent_chat_text)
	TextView recentChatText;

	@ViewById(R.id.chat_history_list)
	LinearLayout chat_history_list;

	@ViewById(R.id.game_installed_list)
	LinearLayout gameIntalledList;

	/**
	 * Loading dialog shown during logout and hidden again in handleLogOut.
	 */
	CustomeLoadingDia dia;

	/**
	 * Chat-client managers cached in onCreate; fillData and the state listener read them, so they
	 * are null until onCreate has run.
	 */
	FriendManager friendManager;
	UserStateManager userStateManager;
	GameInfoManager gameInfoManager;
	ChatLogManager chatLogManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		userStateManager = App_.getInstance().getChatClient().getUserStateManager();
		// Registered before the view exists; from here on a login can trigger fillData, until
		// onDestroy removes the listener.
		userStateManager.addUserStateChangeListener(lis);

		gameInfoManager = App_.getInstance().getChatClient().getGameInfoManager();

		chatLogManager = App_.getInstance().getChatClient().getChatLogManager();
		friendManager = App_.getInstance().getChatClient().getFriendManager();

		dia = new CustomeLoadingDia();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful return from the modify-user screen refreshes; a cancelled result or a
		// different request code leaves the shown data as it is.
		if (resultCode == Activity.RESULT_OK && requestCode == fromModifyUser) {
			fillData();
		}
	}

	@Override
	@AfterViews
	public void afterViews() {
		// Runs once the views are bound; both helpers touch view fields that are null before that.
		super.afterViews();
		afterViews_title();
		afterViews_logout();
	}

	@Override
	public void onPageSelected(int position) {
		super.onPageSelected(position);
		// Refreshes only when page position 1 is selected; other positions leave the data as last
		// filled.
		if (position == 1) {
			fillData();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removes the same listener instance added in onCreate, so the manager stops calling
		// fillData on a destroyed fragment.
		userStateManager.removeStateChangeListener(lis);
	}

	private void afterViews_title() {
		backButton.setVisibility(View.INVISIBLE);
		nextButton.setVisibility(View.INVISIBLE);
		title.setText("ME");
	}

	private void afterViews_logout() {
		// Each banner toggles its container between VISIBLE and GONE and turns its arrow over 500
		// ms: collapsing goes from 90 to 0 degrees, expanding from 0 to 90.
		recentChatBanner.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				float startAngle, endAngle;

				if (chatHistoryContainer.getVisibility() == View.VISIBLE) {
					chatHistoryContainer.setVisibility(View.GONE);
					startAngle = 90;
					endAngle = 0;
				}
				else {
					chatHistoryContainer.setVisibility(View.VISIBLE);
					startAngle = 0;
					endAngle = 90;
				}
				// The animation starts from the fixed start angle, not the current one, so a click
				// during a running animation makes the arrow jump to that angle.
				ObjectAnimator ani = ObjectAnimator.ofFloat(recentState, "rotation", new float[] { startAngle, endAngle });
				ani.setDuration(500);
				ani.start();

			}
		});

		// Same toggle as the recent-chat banner, applied to the installed-games container and its
		// arrow.
		gameInstalledBanner.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				float startAngle, endAngle;

				if (gameContainer.getVisibility() == View.VISIBLE) {
					gameContainer.setVisibility(View.GONE);
					startAngle = 90;
					endAngle = 0;
				}
				else {
					gameContainer.setVisibility(View.VISIBLE);
					startAngle = 0;
					endAngle = 90;
				}
				ObjectAnimator ani = ObjectAnimator.ofFloat(gameState, "rotation", new float[] { startAngle, endAngle });
				ani.setDuration(500);
				ani.start();
			}
		});

		nickNameTextView.setTypeface(App_.getInstance().getTypeFace());
		emailTextView.setTypeface(App_.getInstance().getTypeFace());
		recentChatText.setTypeface(App_.getInstance().getTypeFace());
		gameInstalledText.setTypeface(App_.getInstance().getTypeFace());
		logOutButton.setTypeface(App_.getInstance().getTypeFace());

		// Both arrows start at the expanded angle of 90 until fillData sets each one to match its
		// list.
		ViewHelper.setRotation(recentState, 90);
		ViewHelper.setRotation(gameState, 90);
	}

	/**
	 * Called on every state change but refreshes only on the move from LogIning to LogIn;
	 * runOnUiThread puts the refresh on the UI thread whichever thread delivered the change.
	 */
	UserStateListener lis = new UserStateListener() {

		@Override
		public void handleStateChanged(UserState oldState, UserState newState) {
			if (oldState == UserState.LogIning && newState == UserState.LogIn) {
				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						fillData();
					}
				});
			}
		}
	};

	/**
	 * Rebuilds the whole profile and does nothing when no user is set. SettingFragment_ overrides
	 * this to post the body to the main looper, so callers on any thread reach the views on the UI
	 * thread.
	 */
	@UiThread
	protected void fillData() {
		User user = userStateManager.getUser();
		if (user != null) {
			String nickname = user.getNickname();
			String email = user.getEmail();
			// Nickname and email are cut by Utils.getShortString with a limit of 16; a null or
			// empty email shows the placeholder EMAIL instead.
			nickNameTextView.setText(Utils.getShortString(nickname, 16));
			if (Utils.strIsNullOrEmpty(email)) {
				emailTextView.setText("EMAIL");
			}
			else {
				emailTextView.setText(Utils.getShortString(email, 16));
			}

			String avatarUrl = user.getAvatarUrl();
			// An invalid avatar URL leaves whatever image the view already shows.
			if (User.isValidAvatarUrl(avatarUrl)) {
				ImageLoader.getInstance().displayImage(avatarUrl, userAvatar, App.userDisOption);
			}

			// Old icons are removed first, so repeated calls do not stack duplicates.
			gameIntalledList.removeAllViews();
			String[] installedAppsArray = user.getInstalledAppsArray();
			ArrayList<GameInfo> gameInstalled = gameInfoManager.getUserInstalledGame(installedAppsArray, false);
			for (GameInfo gameInfo : gameInstalled) {
				addViewToInstalledList(gameInfo);
			}

			// An empty game list collapses its section and sets the arrow to 0; otherwise the
			// section is expanded with the arrow at 90, overriding any manual toggle.
			if (gameInstalled.size() == 0) {
				gameContainer.setVisibility(View.GONE);
				ViewHelper.setRotation(gameState, 0);
			}
			else {
				gameContainer.setVisibility(View.VISIBLE);
				ViewHelper.setRotation(gameState, 90);
			}

			ArrayList<PersonalChats> recentChats = chatLogManager.getRecentChats(null);

			// A null result leaves the old avatars in place, but the section is still collapsed
			// below. Chats whose partner is not found as a friend, or has no user, add no avatar,
			// so the strip can be empty while the section stays expanded.
			if (recentChats != null) {
				chat_history_list.removeAllViews();
				for (PersonalChats chat : recentChats) {
					Friend friend = friendManager.findFriend(chat.involedUserId);
					if (friend != null && friend.user != null) {
						addViewToRecentChat(friend.user);
					}
				}
			}
			if (recentChats == null || recentChats.size() == 0) {
				chatHistoryContainer.setVisibility(View.GONE);
				ViewHelper.setRotation(recentState, 0);
			}
			else {
				chatHistoryContainer.setVisibility(View.VISIBLE);
				ViewHelper.setRotation(recentState, 90);
			}
		}
	}

	/**
	 * Adds one avatar, 50 dp wide and full height with 5 dp side margins, to the recent-chat
	 * strip; tapping it opens FriendInfoActivity from this fragment for that user id, passing 1.
	 */
	private void addViewToRecentChat(final User user) {
		Activity activity = getActivity();
		ImageView userAvatar = new ImageView(activity);
		userAvatar.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Fragment f = SettingFragment.this;
				FriendInfoActivity.open(f, user.getId(), 1);
			}
		});

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) U.i.getByDp(50), LinearLayout.LayoutParams.MATCH_PARENT);
		lp.gravity = Gravity.CENTER_VERTICAL;
		lp.leftMargin = lp.rightMargin = Math.round(U.i.getByDp(5));
		userAvatar.setLayoutParams(lp);
		chat_history_list.addView(userAvatar);

		// The image is loaded asynchronously after the view is added, using App.userDisOption.
		ImageLoader.getInstance().displayImage(user.getAvatarUrl(), userAvatar, App.userDisOption);
	}

	/**
	 * Uses the same sizing as addViewToRecentChat; tapping an icon passes the game's package name
	 * to U.openOrGotoMarket with the activity captured when the icon was built.
	 */
	private void addViewToInstalledList(final GameInfo gameInfo) {
		Activity activity = getActivity();
		ImageView game = new ImageView(activity);
		game.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				U.openOrGotoMarket(activity, gameInfo.getPackageName());
			}
		});

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) U.i.getByDp(50), LinearLayout.LayoutParams.MATCH_PARENT);
		lp.gravity = Gravity.CENTER_VERTICAL;
		lp.leftMargin = lp.rightMargin = Math.round(U.i.getByDp(5));
		game.setLayoutParams(lp);
		gameIntalledList.addView(game);

		ImageLoader.getInstance().displayImage(gameInfo.getIconUrl(), game, App.gameDisOption);
	}

	/**
	 * Shows the loading dialog, then asks the user-state manager to log out; the callback passes
	 * the response to handleLogOut, which the subclass posts to the main looper.
	 */
	@Click(R.id.button_logout)
	protected void logoutClicked() {
		dia.showLoadingDialog((BaseActivity) getActivity());
		userStateManager.logOut(new Consumer<Response>() {
			@Override
			public void accept(Response t) {
				handleLogOut(t);
			}
		});
	}

	@UiThread
	protected void handleLogOut(Response res) {
		dia.hideLoadingDialog();
		if (res != null) {
			if (res.responseOk()) {
				LoginActivity_.intent(getActivity()).start();
			}
			else if(res != null) {
				U.i.showToast("logout failed, error info:" + res.serverMsg);
			}
		}
	}

	@Click(R.id.user_info)
	protected void userInfoClicked() {

		ModifyUserActivity_.intent(this).startForResult(fromModifyUser);
	}
}
