/*
 * Shows one incoming friend request, found by the user id carried in the intent, and accepts it
 * when the verify button is clicked. open passes only the id; onCreate resolves the Friend through
 * FriendManager and finishes early if the id is unknown or the relation was made by this user. On
 * accept the relation goes to FriendManager, the notify is marked handled and RESULT_OK is
 * returned, which NotifiesActivity uses to refresh its list.
 */
package com.belvizo.doodlechat.activitys;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import chat.data.User;
import chat.data.UserRelation;

import chatClient.client.ChatLogManager;
import chatClient.client.Client;
import chatClient.client.NotifyManager;
import chatClient.client.friendManager.FriendManager;
import chatClient.client.friendManager.FriendManager.Friend;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.belvizo.avatar.R;
import com.belvizo.doodlechat.App;
import com.belvizo.doodlechat.App_;
import com.belvizo.doodlechat.ChatBaseActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.WindowFeature;

@EActivity(R.layout.activity_notify)
@WindowFeature({ Window.FEATURE_NO_TITLE })
public class NotifyActivity extends ChatBaseActivity {
	public static final String TAG = "NotifyActivity";

	// Intent extra key holding the friend's user id.
	private static final String FRIEND_ID = "FRIEND_ID";

	public static void open(Context context, Friend friend, int requestCode) {
		// Only the id crosses the intent; the Friend is looked up again in onCreate.
		NotifyActivity_.intent(context).extra(FRIEND_ID, friend.user.getId()).startForResult(requestCode);
	}

	@ViewById(R.id.title_text)
	TextView title;

	@ViewById(R.id.title_detail)
	View titleDetail;

	@ViewById(R.id.avatar)
	ImageView userAvatar;

	@ViewById(R.id.nick_name)
	TextView nickName;

	@ViewById(R.id.vertify_words)
	TextView verifyWords;

	@ViewById(R.id.vertify_button)
	ImageView verifyButton;

	Friend friend;

	NotifyManager notifyManager;
	ChatLogManager chatLogManager;
	FriendManager fm;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Client chatClient = App_.getInstance().getChatClient();
		notifyManager = chatClient.getNotifyHandleManager();
		chatLogManager = chatClient.getChatLogManager();
		fm = chatClient.getFriendManager();

		String friendId = getIntent().getStringExtra(FRIEND_ID);
		// Null for an unknown id, which ends the activity before any view is filled.
		friend = fm.findFriend(friendId);
		if (friend == null) {
			showToast("can find friend by id:" + friendId);
			this.finish();
			return;
		}
		// Only requests made by the other user belong on this screen; a request of my own ends the
		// activity.
		if (friend.relation.makeByMe()) {
			showToast(friend.user.getNickname() + " does not related to a notify.");
			this.finish();
			return;
		}
	}

	@AfterViews
	public void afterViews() {
		// views are still bound after finish() when no friend was found
		if (friend == null) {
			return;
		}
		User user = friend.user;
		// The verify text shown here comes from userRelMsgGo.
		UserRelation rel = friend.relation.userRelMsgGo;
		ImageLoader.getInstance().displayImage(user.getAvatarUrl(), userAvatar, App.userDisOption);
		nickName.setText(user.getNickname());
		nickName.setTypeface(App_.getInstance().getTypeFace());
		verifyWords.setText(rel.getVerifyMessage());
		verifyWords.setTypeface(App_.getInstance().getTypeFace());

		titleDetail.setVisibility(View.GONE);
		title.setText("ADD FRIEND");
	}

	@Click(R.id.vertify_button)
	protected void passVerify() {
		// The relation goes to FriendManager with 0 as its second argument, and the notify is
		// marked handled before RESULT_OK so the caller refreshes.
		fm.handleMakeFriendReq(friend.relation, 0);
		notifyManager.markNotifyHandled(friend);
		setResult(RESULT_OK);
		finish();
	}
}
