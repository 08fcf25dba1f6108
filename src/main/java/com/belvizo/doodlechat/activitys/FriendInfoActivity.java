/*
 * Shows one user's profile: nickname, email, avatar and a collapsible row of icons for installed
 * games. The caller passes a user id and a send action through open, and onCreate resolves the id
 * against the chat client's friend list. afterViews either shows that local friend at once or asks
 * the friend manager to look the user up, filling the views from its callback through putInfoToUI.
 * The title button opens a friend request, and the send button, shown only for acknowledged
 * friends when the action is not FINISH_ACTIVITY, either finishes or opens a personal chat.
 */
package com.belvizo.doodlechat.activitys;

import android.animation.LayoutTransition;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import chat.data.GameInfo;
import chat.data.User;
import chat.util.function.BiConsumer;

import chatClient.client.Client;
import chatClient.client.GameInfoManager;
import chatClient.client.friendManager.FriendManager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.belvizo.avatar.R;
import com.belvizo.doodlechat.App;
import com.belvizo.doodlechat.App_;
import com.belvizo.doodlechat.ChatBaseActivity;
import com.belvizo.doodlechat.U;

import java.util.ArrayList;

import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.WindowFeature;

@WindowFeature({ Window.FEATURE_NO_TITLE })
@EActivity(R.layout.activity_friend_info)
public class FriendInfoActivity extends ChatBaseActivity {

	protected String userId;
	protected User userInfoFromServer;
	protected FriendManager.Friend friend;
	@ViewById(R.id.user_avatar)
	ImageView userAvatar;
	@ViewById(R.id.friend_nick_name)
	TextView nickNameTextView;
	@ViewById(R.id.friend_info_container)
	ViewGroup friendInfoContainer;
	@ViewById(R.id.game_installed_list)
	LinearLayout gameInstalledList;

	@ViewById(R.id.friend_email)
	TextView emailTextView;

	@ViewById(R.id.button_send_msg)
	Button sendMsgButton;
	@ViewById(R.id.title_text)
	TextView title;
	@ViewById(R.id.title_detail)
	ImageView title_add;
	@ViewById(R.id.game_installed_banner)
	TextView gameInstalledBanner;
	@ViewById(R.id.state_indicate)
	ImageView stateIndicate;
	@ViewById(R.id.game_installed_container)
	View gameInstalledContainer;
	@ViewById
	View company_line;

	public static final String TAG = "FriendInfoActivity";
	// Chosen by the caller: FINISH_ACTIVITY closes this screen on send, and OPEN_NEW_ACTIVITY
	// opens a chat.
	private int send_action = FINISH_ACTIVITY;
	public static final String SEND_ACTION_KEY = "SEND_ACTION_KEY";
	public static final String USER_ID_PARA = "USER_ID_PARA";
	public static final int FINISH_ACTIVITY = 0;
	public static final int OPEN_NEW_ACTIVITY = 1;

	// Accepts a Context or a support Fragment and starts the generated activity from it; any other
	// object starts nothing.
	public static void open(Object c, String userId, int action) {
		if (c instanceof Context) {
			FriendInfoActivity_.intent((Context) c)
					.extra(SEND_ACTION_KEY, action).extra(USER_ID_PARA, userId)
					.start();
		}
		if (c instanceof Fragment) {
			FriendInfoActivity_.intent((Fragment) c)
					.extra(SEND_ACTION_KEY, action).extra(USER_ID_PARA, userId)
					.start();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without SEND_ACTION_KEY, getInt yields 0, which is FINISH_ACTIVITY.
		send_action = getIntent().getExtras().getInt(SEND_ACTION_KEY);
		userId = getIntent().getExtras().getString(USER_ID_PARA);
		Client cc = App_.getInstance().getChatClient();
		// Without a chat client, the managers and friend stay null and afterViews leaves the
		// profile empty.
		if(cc != null){
			gameInfoManager = cc.getGameInfoManager();
			friendManager = cc.getFriendManager();
			friend = friendManager.findFriend(userId);
		}
	}

	FriendManager friendManager;
	GameInfoManager gameInfoManager;

	// Prefers the server lookup result, then the local friend's user; null means nothing is known
	// yet.
	private User getProfileUser() {
		if (userInfoFromServer != null) {
			return userInfoFromServer;
		}
		if (friend == null) {
			return null;
		}
		return friend.user;
	}

	@AfterViews
	protected void afterViews() {
		title.setText("PROFILE");
		// The arrow starts at 90 degrees, the expanded position; fillGameInstalledList later sets
		// the real state.
		ViewHelper.setRotation(stateIndicate, 90);
		nickNameTextView.setTypeface(App_.getInstance().getTypeFace());
		emailTextView.setTypeface(App_.getInstance().getTypeFace());
		title_add.setImageResource(R.drawable.friend_add);
		title_add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The lookup may not have answered yet, so this click can find no user.
				User u = getProfileUser();
				if (u != null) {
					FriendReqActivity.open(FriendInfoActivity.this, u, 1000);
				} else {
					showToast("wait for a moment!");
				}
			}
		});
		boolean alreadyFriend = false;
		if (friend != null && friend.relation != null
				&& friend.relation.isAcked()) {
			alreadyFriend = true;
		}

		// After this inversion the flag is true when the user is not an acknowledged friend, so
		// the add button shows only then.
		alreadyFriend = !alreadyFriend;

		if (alreadyFriend) {
			title_add.setVisibility(View.VISIBLE);
		} else {
			title_add.setVisibility(View.GONE);
		}

		// Hidden by default; only the local-friend branch below can make it visible.
		sendMsgButton.setVisibility(View.GONE);
		if (friend == null) {
			// No manager means there was no chat client, so there is nothing to look up.
			if (friendManager == null) {
				return;
			}
			// putInfoToUI is marked @UiThread, so views are filled on the UI thread even if this
			// callback arrives on another thread.
			friendManager.findUser(userId,
					new BiConsumer<User, String>() {

						@Override
						public void accept(User t, String tip) {
							userInfoFromServer = t;
							if (t != null) {
								putInfoToUI(t);
							} else {
								Log.e(TAG,
										"can not find user by id " + userId
												+ " reason is:" + tip);
							}

						}
					});
		} else {
			if (send_action != FINISH_ACTIVITY && friend.relation != null
					&& friend.relation.isAcked()) {
				sendMsgButton.setVisibility(View.VISIBLE);
			}
			putInfoToUI(friend.user);

			gameInstalledBanner.setTypeface(App_.getInstance().getTypeFace());
			sendMsgButton.setTypeface(App_.getInstance().getTypeFace());
		}
	}

	@SuppressLint("NewApi")
	private void disableLayoutAnimationFor(final ViewGroup viewGroup,
			long milleSeconds) {
		// Layout transitions exist from API level 11. The container's transition is removed now
		// and a fresh default one is set after the delay unless one was set meanwhile, so filling
		// the list and changing its visibility do not animate.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			viewGroup.setLayoutTransition(null);
			this.handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					LayoutTransition viewGroupTransition = viewGroup
							.getLayoutTransition();
					if (viewGroupTransition == null) {
						viewGroup.setLayoutTransition(new LayoutTransition());
					}

				}
			}, milleSeconds);
		}
	}

	// A null user still gets the banner listener but leaves the text fields and the avatar
	// unchanged.
	@UiThread
	protected void putInfoToUI(final User t) {
		if (t != null) {
			nickNameTextView.setText(t.getNickname());
			fillGameInstalledList(t);
			emailTextView.setText(t.getEmail());
			final ImageLoader il = ImageLoader.getInstance();
			il.displayImage(t.getAvatarUrl(), userAvatar, App.userDisOption);
		}

		gameInstalledBanner.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each tap flips the list's visibility and animates the arrow.
				setGameInstallVisible(
						gameInstalledContainer.getVisibility() != View.VISIBLE,
						true);

			}

			
		});
	}

	private void setGameInstallVisible(boolean visible, boolean animation) {
		float start;
		float end;
		// Rotation 90 marks the expanded list and 0 the collapsed one; the arrow either animates
		// over 500 ms or jumps straight to the end angle.
		if (visible) {
			gameInstalledContainer.setVisibility(View.VISIBLE);
			company_line.setVisibility(View.VISIBLE);
			start = 0;
			end = 90;
		} else {
			gameInstalledContainer.setVisibility(View.GONE);
			company_line.setVisibility(View.GONE);
			start = 90;
			end = 0;
		}
		if (animation) {
			ObjectAnimator ani = ObjectAnimator
					.ofFloat(stateIndicate, "rotation", start, end)
					.setDuration(500);
			ani.start();
		} else {
			ViewHelper.setRotation(stateIndicate, end);
		}
	}

	protected void fillGameInstalledList(User friend) {
		// Old icons are cleared first, so filling the list again does not stack icons.
		gameInstalledList.removeAllViews();
		String[] gameList = friend.getInstalledAppsArray();
		// gameInfoManager is set here, because both callers run only when the chat client existed
		// in onCreate.
		ArrayList<GameInfo> userInstalledGame = gameInfoManager
				.getUserInstalledGame(gameList, false);
		for (GameInfo gameInfo : userInstalledGame) {
			addViewToInstalledList(gameInfo);
		}

		disableLayoutAnimationFor(friendInfoContainer, 500);
		// The list starts expanded only when the lookup returned at least one game.
		setGameInstallVisible(userInstalledGame.size() != 0, false);
	}

	private void addViewToInstalledList(final GameInfo gameInfo) {
		ImageView game = new ImageView(this);
		game.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				U.openOrGotoMarket(FriendInfoActivity.this,
						gameInfo.getPackageName());

			}
		});
		gameInstalledList.addView(game);
		// Each icon is 40 dp wide and fills the row height, centered vertically, with 3 dp of
		// margin on both sides.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) U.i
				.getByDp(40), LinearLayout.LayoutParams.MATCH_PARENT);
		lp.gravity = Gravity.CENTER_VERTICAL;
		int gap = Math
				.round(U.i.getByDp(3));
		lp.leftMargin = lp.rightMargin = gap;
		game.setLayoutParams(lp);
		ImageLoader il = ImageLoader.getInstance();
		il.displayImage(gameInfo.getIconUrl(), game, App.gameDisOption);
	}

	@Click(R.id.button_send_msg)
	protected void send_clicked() {
		User friend = getProfileUser();
		// FINISH_ACTIVITY simply closes the screen; OPEN_NEW_ACTIVITY needs a known user to supply
		// the chat id.
		switch (send_action) {
		case FINISH_ACTIVITY:
			this.finish();
			break;
		case OPEN_NEW_ACTIVITY:
			if (friend != null) {
				PersonalChatActivity.open(this, friend.getId());
			} else {
				Log.e(TAG, "friend is null. can not chat....");
			}
			break;
		default:
			break;
		}
	}

}
